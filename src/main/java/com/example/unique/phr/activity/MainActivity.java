/*
 * Shows the current user's body indices in a list under a gauge of current against target weight.
 * The active profile lives in preferences as a comma-joined string under personInfoNow, with the
 * weights under personAim and personCurrent. If there is no profile, onCreate first sends the user
 * to PersonInfoActivity. Edits come back through onActivityResult, keyed by request code: CHANGE
 * recreates the screen, while AIM and SAVE_REQ_CODE store the new weight in preferences and in the
 * personInfo row for personName, then refresh the gauge and the list. A long press on the title
 * switches between profiles stored in the personInfo table.
 */
package com.example.unique.phr.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.unique.phr.R;
import com.example.unique.phr.bao.SPUtils;
import com.example.unique.phr.bean.HealthReportItem;
import com.example.unique.phr.bean.PersonInfo;
import com.example.unique.phr.db.DbHelper;
import com.example.unique.phr.utils.BodyIndex;
import com.example.unique.phr.utils.Constant;
import com.example.unique.phr.utils.PersonInfoUtil;
import com.example.unique.phr.utils.PhotoUtil;
import com.example.unique.phr.view.MyAdapter;
import com.example.unique.phr.view.RoundIndicatorView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends CustomAppBarActivity implements View.OnClickListener{

    private static final String TAG = "MainActivity";
    /**
     * Extra key used in both directions with AddRecordActivity: the starting weight goes in, and
     * the chosen weight comes back.
     */
    public static final String WEIGHT = "WEIGHT";
    /**
     * Boolean extra that puts AddRecordActivity into target-only mode, where it records nothing
     * itself.
     */
    public static final String NEW_AIM="newArm";

    private RecyclerView recyclerView;
    private RoundIndicatorView indicatorView;
    private MyAdapter adapter;

    /**
     * Loaded from preferences with a default of 50. Whenever it changes, it is written back both
     * to preferences and to the personInfo table.
     */
    private float aimWeight;
    private float nowWeight;
    /**
     * Shown as the app bar title. It is also the key that selects which personInfo row the weight
     * updates change.
     */
    private String personName="未输入";
    /**
     * Gates refreshBodyIndexData in initView. It is set when the profile key exists, and again
     * after a CHANGE result, before the screen is recreated.
     */
    private boolean havePersoninfo=false;
    /**
     * Request codes for startActivityForResult. Current-weight edits use Constant.SAVE_REQ_CODE,
     * which is also the permission request code in goToPersonInfo.
     */
    public static final int AIM=9,CHANGE=11,CHANGED=12;
    private ImageView navHeadImageView;
    /**
     * Parsed from the personInfoNow string. refreshBodyIndexData parses it itself when it is still
     * null.
     */
    private PersonInfo personInfo;
    /**
     * The isNew of the last goToPersonInfo call, kept for the profile screen opened once the
     * permission is granted.
     */
    private boolean isNewPerson;
    /**
     * indexName, indexicon and indexUnit are parallel arrays: position i in each describes the
     * same item. refreshBodyIndexData addresses items by these positions.
     */
    String[] indexName={"体重","体质指数","脂肪率","脂肪量","去脂体重","标准体重","体重控制"};
    int[] indexicon={R.drawable.tizhong,R.drawable.tizhizhishu,R.drawable.zhifanglv,R.drawable.zhifang,R.drawable.quzhitizhong,R.drawable.biaozhuntizhong,R.drawable.tizhongkongzhi};
    String[] indexUnit={"kg","","%","kg","kg","kg","kg"};
    /**
     * The list is built from map.values(); a LinkedHashMap keeps the array order.
     */
    Map<String,HealthReportItem> map=new LinkedHashMap<>();
    List<HealthReportItem> bodyIndex=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_main_layout);

        // An absent key means a first run, so the profile screen opens in new mode. A present but
        // empty key opens it without that extra. Both use CHANGE, so either result recreates this
        // screen.
        if (!SPUtils.contains(this,"personInfoNow")){
            Intent intent = new Intent(this, PersonInfoActivity.class);
            Log.e(TAG, "onCreate:1 personInfoNow" );
            intent.putExtra("new",true);
            startActivityForResult(intent,CHANGE );
        }else{
            havePersoninfo=true;
            String personInfoNow = (String) SPUtils.get(this, "personInfoNow", "");
            if (personInfoNow.length()==0||personInfoNow.equals("")) {
                Log.e(TAG, "onCreate:2 "+ personInfoNow);
                startActivityForResult(new Intent(this, PersonInfoActivity.class), CHANGE);
            }
            Log.e(TAG, "onCreate:3 "+ personInfoNow );
            personInfo = PersonInfoUtil.getPersonInfo(personInfoNow);
            personName=personInfo.getName();
        }
        // Defaults of 50 kg apply when nothing has been stored yet.
        aimWeight = (float) SPUtils.get(this, "personAim", (float) 50);
        nowWeight = (float) SPUtils.get(this, "personCurrent", (float) 50);

        initAppBar(true,false,true,true, R.color.colorPrimarybg,-1);
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.list_rv);
        // The adapter starts with bodyIndex; refreshBodyIndexData later hands it each rebuilt list
        // through refreshDatas.
        adapter=new MyAdapter(this,R.layout.kind_rv_item,bodyIndex);


        // Without a profile the list stays empty, and only the header gauge shows.
        if (havePersoninfo)
            refreshBodyIndexData();
        // The gauge becomes the adapter's header view, so it sits above the index rows.
        indicatorView = new RoundIndicatorView(this);
        indicatorView.setUnit("kg");
        // The title joins the label and the float, so a target of 60 reads as "目标体重60.0".
        indicatorView.setTitle("目标体重"+aimWeight);
        indicatorView.setAimWeight(aimWeight);
        indicatorView.setCurrentNumAnim(nowWeight);
        // Tapping the gauge edits the current weight; the result comes back under request code
        // SAVE_REQ_CODE.
        indicatorView.setOnClickListener((view)->{
            Intent intent = new Intent(this, AddRecordActivity.class);
            // The number the gauge currently shows becomes the ruler's starting weight.
            intent.putExtra(WEIGHT,indicatorView.getShowNum());
            startActivityForResult(intent, Constant.SAVE_REQ_CODE);
        });
        adapter.setHeaderView(indicatorView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();



        // long press on the title switches between stored users or adds a new one
        getTitleTV().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                SQLiteDatabase database = DbHelper.getInstance(MainActivity.this).getReadableDatabase();
                Cursor cursor = database.query("personInfo",new String[]{"name"},null,null,null,null,null);
                // One extra slot holds the add entry, so 3 stored names give 4 items, with the add
                // entry at index 3.
                String[] items = new String[cursor.getCount()+1];
                int j=0;
                while (cursor.moveToNext()){
                    items[j++]=cursor.getString(0);
                }
                cursor.close();
                items[j]="添加+";

                new AlertDialog.Builder(MainActivity.this).setTitle("选择用户").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the last index is the add entry; every other index is a stored
                        // name.
                        if (which==items.length-1){
                            database.close();
                            MainActivity.this.goToPersonInfo(true);
                        }else {
                            // The name selects the row, and only the first matching row is read.
                            Cursor cursor = database.query("personInfo",new String[]{"name","sex","hight","birthday","aim_weight","current_weight"},"name=?",new String[]{items[which]},null,null,null);
                            cursor.moveToNext();
                            // Rebuilds the same comma-joined form, in the order name, sex, height,
                            // birthday, that is stored under personInfoNow.
                            String personInfo=   cursor.getString(cursor.getColumnIndex("name")) + "," +
                                    cursor.getString(cursor.getColumnIndex("sex")) + "," +
                                    Integer.parseInt(cursor.getString(cursor.getColumnIndex("hight"))) + "," +
                                    cursor.getString(cursor.getColumnIndex("birthday"));
                            double aim=(float)cursor.getDouble(cursor.getColumnIndex("aim_weight"));
                            double current=(float)cursor.getDouble(cursor.getColumnIndex("current_weight"));
                            // A stored weight of 0 or less counts as unset and falls back to 50;
                            // for example, aim_weight 0 gives 50.
                            aimWeight=aim>0?(float)aim:50;
                            nowWeight=current>0?(float)current:50;

                            SPUtils.put(MainActivity.this,"personInfoNow",personInfo);

                            SPUtils.put(MainActivity.this,"personAim",aimWeight);
                            SPUtils.put(MainActivity.this,"personCurrent",nowWeight);
                            cursor.close();
                            database.close();
                            // Recreating runs onCreate again, which reloads the profile and both
                            // weights from the preferences just written.
                            MainActivity.this.recreate();
                        }
                    }
                }).create().show();
                return true;
            }
        });
    }

    private void refreshBodyIndexData() {

        // The items are rebuilt on each call. Re-putting a name replaces its old item, and the
        // LinkedHashMap keeps that name's first position, so the order always follows indexName.
        for (int i=0;i<indexName.length;i++) {
            HealthReportItem item = new HealthReportItem();
            item.setIconId(indexicon[i]);
            item.setName(indexName[i]);
            item.setUnit(indexUnit[i]);
            map.put(indexName[i],item);
        }
        if (personInfo==null) {
            String personInfoNow = (String) SPUtils.get(this, "personInfoNow", "");
            Log.e(TAG, "refreshBodyIndexData1 "+personInfoNow );
            if (personInfoNow.length()==0||personInfoNow.equals(""))
                startActivityForResult(new Intent(this,PersonInfoActivity.class),CHANGE);
            Log.e(TAG, "refreshBodyIndexData "+personInfoNow );
            personInfo = PersonInfoUtil.getPersonInfo(personInfoNow);
            personName=personInfo.getName();
        }
        // Both values use the current weight and the stored height. The sex text "男" selects MALE,
        // and any other value selects FEMALE.
        double BMI =   BodyIndex.getBMI(nowWeight, personInfo.getHight());
        double standardW = BodyIndex.standardWeight(nowWeight, personInfo.getHight(),personInfo.getSex().equals("男")?BodyIndex.MALE:BodyIndex.FEMALE);
        // Age stays 0 when the birthday cannot be turned into an age.
        int age=0;
        try {
            age = BodyIndex.getAge(personInfo.getBirthday());
        } catch (Exception e) {
            e.printStackTrace();
        }
        double fatRate = BodyIndex.getFatRate(BMI, age, personInfo.getSex().equals("男")?BodyIndex.MALE:BodyIndex.FEMALE);
        map.get(indexName[0]).setIndex(nowWeight+"");
        map.get(indexName[1]).setIndex(BodyIndex.keep2decimal(BMI)+"");
        map.get(indexName[2]).setIndex(BodyIndex.keep2decimal(fatRate)+"");
        // Fat mass is weight times fatRate over 100, and lean weight is the rest: 60 kg at 25 %
        // gives 15 kg of fat and 45 kg lean.
        map.get(indexName[3]).setIndex(BodyIndex.keep2decimal(nowWeight*fatRate/100)+"");
        map.get(indexName[4]).setIndex(BodyIndex.keep2decimal(nowWeight-(nowWeight*fatRate)/100)+"");
        map.get(indexName[5]).setIndex(BodyIndex.keep2decimal(standardW)+"");
        // Weight control is current minus standard weight, so 55 kg against a standard of 60 kg
        // shows -5, meaning below standard.
        map.get(indexName[6]).setIndex(BodyIndex.keep2decimal(nowWeight-standardW)+"");
        // Only the weight and BMI rows get a kind; the other rows carry just a value.
        map.get(indexName[0]).setKind(BodyIndex.getWeightKind(standardW,nowWeight));
        map.get(indexName[1]).setKind(BodyIndex.getBMIKind(BMI));
        bodyIndex.clear();
        // A fresh list in map order replaces the old one and is passed to the adapter.
        bodyIndex=new ArrayList<>(map.values());
        adapter.refreshDatas(bodyIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Recreates regardless of the result code, so even a cancelled profile screen reloads
            // everything from preferences.
            case CHANGE:
                havePersoninfo=true;
                this.recreate();
                break;
            case AIM:
                // A cancelled pick leaves all values unchanged.
                if (resultCode==RESULT_OK){
                    // Falls back to 50 if the WEIGHT extra is missing.
                    aimWeight=data.getFloatExtra(WEIGHT, 50);
                    SPUtils.put(this,"personAim",aimWeight);
                    SQLiteDatabase database = DbHelper.getInstance(this).getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("aim_weight",aimWeight);
                    try {
                        // Only the row whose name matches personName changes; other users' rows
                        // keep their values.
                        database.update("personInfo",cv,"name=?",new String[]{personName});
                    } catch (Exception e) {
                        e.printStackTrace();
                        database.close();
                    }
                    database.close();
                    // The current weight is re-read from preferences so that the gauge and the
                    // indices use the stored value.
                    nowWeight = (float) SPUtils.get(this, "personCurrent", (float) 50);
                    indicatorView.setAimWeight(aimWeight);
                    indicatorView.setCurrentNumAnim(nowWeight);
                    indicatorView.setTitle("目标体重"+aimWeight);
                    refreshBodyIndexData();
                }
                break;
            case Constant.SAVE_REQ_CODE:
                if (resultCode==RESULT_OK){
                    // The new current weight is stored before the gauge and the list are redrawn
                    // from it.
                    nowWeight=data.getFloatExtra(WEIGHT, 50);
                    SPUtils.put(this,"personCurrent",nowWeight);
                    Log.e(TAG, "onActivityResult: "+nowWeight );
                    SQLiteDatabase database = DbHelper.getInstance(this).getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("current_weight",nowWeight);
                    try {
                        database.update("personInfo",cv,"name=?",new String[]{personName});
                    } catch (Exception e) {
                        e.printStackTrace();
                        database.close();
                    }
                    database.close();
                    indicatorView.setAimWeight(aimWeight);
                    indicatorView.setCurrentNumAnim(nowWeight);
                    refreshBodyIndexData();
                }
                break;
        }
    }

    @Override
    protected String setAppBarTitle() {
        return personName;
    }

    @Override
    protected int[] setAppBarDrawableRes() {
        // Positions match the indices in onAppBarClick. The -1 at index 1 has no case there.
        return new int[]{R.drawable.set,-1,R.drawable.edit,R.drawable.calendar_w};
    }

    @Override
    protected void onAppBarClick(int index) {

        switch (index){
            case 0:
                // Index 0 edits the existing profile, index 2 picks a target weight in NEW_AIM
                // mode, and index 3 opens the history.
                goToPersonInfo(false);
                break;
            case 2:
                Intent intent = new Intent(this, AddRecordActivity.class);
                // Passes the gauge's shown number as the ruler's starting point. The target is
                // saved only if the AIM result returns RESULT_OK.
                intent.putExtra(WEIGHT,indicatorView.getShowNum());
                intent.putExtra(NEW_AIM,true);
                startActivityForResult(intent, AIM);
                break;
            case 3:
                startActivity(new Intent(this,RecordHistoryActivity.class));
        }
    }

    private void goToPersonInfo(boolean isNew) {
        isNewPerson=isNew;
        // The profile screen opens only once PhotoUtil.permissions[2] is granted; otherwise that
        // permission is requested with code SAVE_REQ_CODE.
        if (ContextCompat.checkSelfPermission(this, PhotoUtil.permissions[2]) != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is false on a first request or after the user
            // has refused for good, and in that case a toast asks the user to enable the
            // permission manually.
            ActivityCompat.requestPermissions(this, new String[]{PhotoUtil.permissions[2]}, Constant.SAVE_REQ_CODE);
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,PhotoUtil.permissions[2]))
                Toast.makeText(this,"请手动开启权限",Toast.LENGTH_SHORT).show();
        }else {
            Intent intent = new Intent(this, PersonInfoActivity.class);
            intent.putExtra("new", isNew);
            startActivityForResult(intent, CHANGE);
        }
    }



    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is ever requested under this code, so only the first entry of each
        // array is checked.
        if(requestCode==Constant.SAVE_REQ_CODE){
            // On grant, the profile screen opens in the mode that goToPersonInfo was asked for.
            if (PhotoUtil.permissions[2].equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startActivityForResult(new Intent(this,PersonInfoActivity.class).putExtra("new",isNewPerson),CHANGE);
            }
        }

    }
}
