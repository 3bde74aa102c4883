/*
 * Edits the current person's profile (name, sex, height, birthday, avatar) and saves it both to
 * shared preferences and to the personInfo table. Unless the intent extra "new" is true, the
 * profile is built from the "personInfoNow" preference and shown. The avatar path then comes from
 * "personNowIcon" when its name part matches that person, or otherwise from the person's database
 * row. Tapping the avatar starts a camera or album pick whose result is cropped and then shown
 * through onActivityResult, with the iconPath field carrying the crop target between those
 * callbacks and into the save. The confirm button writes the preferences and replaces the database
 * row, keeping the stored weights for an existing user.
 */
package com.example.unique.phr.activity;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.unique.phr.R;
import com.example.unique.phr.bao.SPUtils;
import com.example.unique.phr.bean.PersonInfo;
import com.example.unique.phr.db.DbHelper;
import com.example.unique.phr.utils.PersonInfoUtil;
import com.example.unique.phr.utils.PhotoUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;

public class PersonInfoActivity extends CustomAppBarActivity implements View.OnClickListener {
    private static final String TAG = "PersonInfoActivity";
    private CircleImageView iconIv;
    private EditText nameEdit;
    private EditText hightEdit;
    private EditText birthdayEdit;
    private RadioGroup group;

    /**
     * Set when the avatar is loaded, overwritten with the crop output path before cropping starts,
     * and written to both the "personNowIcon" preference and the icon_path column on save.
     */
    private String iconPath;    // 头像的地址
    /**
     * Stays null for a new user, so initView and the birthday picker skip prefilling. On save it
     * is replaced with the entered values.
     */
    private PersonInfo personInfo;  // 从sp中获取的个人信息
    /**
     * Kept in step with the radio group by its listener. A save without touching the group stores
     * the value held here, either this default or the stored sex.
     */
    private String sex="男";
    /**
     * Read from the intent extra "new", which defaults to false, so an intent without the extra
     * edits the existing profile.
     */
    private  boolean isNewUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // 从SP中读取个人信息
        String personInfoNow = (String)SPUtils.get(this,"personInfoNow","");
        isNewUser = getIntent().getBooleanExtra("new",false);
        // Only an existing user gets a prefilled profile; for a new user personInfo stays null and
        // the form starts empty.
        if (!isNewUser)
        {
            personInfo = PersonInfoUtil.getPersonInfo(personInfoNow);
        }
        //初始化AppBar
        initAppBar(true,false,false,true,R.color.colorPrimarybg,-1);

        // Must run after personInfo is set above, because initView uses it to fill the fields.
        initView();
    }

    private void initView() {
        birthdayEdit = findViewById(R.id.person_Birthday_ev);
        nameEdit = findViewById(R.id.person_name_ev);
        hightEdit = findViewById(R.id.person_hight_ev);
        RadioButton rMale = findViewById(R.id.male);
        RadioButton rFemale = findViewById(R.id.female);
        iconIv= findViewById(R.id.person_icon);
        iconIv.setOnClickListener(this);
        group = findViewById(R.id.sex_rg);
        // 给单选按钮做一个监听
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the male button counts as female.
                if (checkedId == R.id.male)
                {
                    sex="男";
                }
                else
                {
                    sex="女";
                }
                Log.e(TAG, "onCheckedChanged: "+sex );
            }
        });
        // 显示个人信息
        if (personInfo!=null)
        {
            nameEdit.setText(personInfo.getName());
            hightEdit.setText(""+personInfo.getHight());
            birthdayEdit.setText(personInfo.getBirthday());
            // The stored sex replaces the default. Only the female case flips the buttons;
            // otherwise the layout's initial check state is left as it is.
            sex = personInfo.getSex();
            if (sex.equals("女"))
            {
                rFemale.setChecked(true);
                rMale.setChecked(false);
            }

            // 在ImageView加载完成后加载头像
            iconIv.post(new Runnable() {
                @Override
                public void run() {
                    if(isNewUser)
                    {
                        return;
                    }
                    // 从SP中获取头像地址
                    iconPath = (String)SPUtils.get(PersonInfoActivity.this, "personNowIcon","");
                    // The preference holds "path|name" as written at save, so "p.jpg|A" gives temp
                    // "A". A value without "|" gives "", which never matches a name, so the
                    // database is searched.
                    String temp = iconPath.split("\\|").length>1?iconPath.split("\\|")[1]:"";
                    if (!temp.equals(personInfo.getName()))
                    {
                        // 如果该头像地址不是当前的，就到数据库中寻找这个人的
                        SQLiteDatabase db = DbHelper.getInstance(PersonInfoActivity.this).getReadableDatabase();
                        // If several rows share the name, the loop keeps the icon_path of the last
                        // one returned.
                        Cursor cursor = db.query("personInfo",new String[]{"icon_path"},"name=?",new String[]{personInfo.getName()},null,null,null);
                        while (cursor.moveToNext())
                        {
                            iconPath = cursor.getString(cursor.getColumnIndex("icon_path"));
                        }
                        cursor.close();
                    }
                    else {
                        // The stored name matches this person, so the path part before "|" is used
                        // directly.
                        iconPath = ((String) SPUtils.get(PersonInfoActivity.this, "personNowIcon", "")).split("\\|")[0];
                    }

                    //加载图片
                    if (!TextUtils.isEmpty(iconPath))
                    {
                        // Decoded with 500 by 500 limits. A null result, such as a missing file,
                        // leaves the view's current image.
                        Bitmap bitmap = PhotoUtil.convertToBitmap(iconPath, 500, 500);
                        if (bitmap!=null)
                        {
                            iconIv.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
        // Without focus the field never raises the keyboard, so a tap reaches onClick and opens
        // the date picker instead.
        birthdayEdit.setFocusable(false);
        birthdayEdit.setOnClickListener(this);
    }

    @Override
    protected int[] setAppBarDrawableRes() {
        // Slot positions match onAppBarClick: 0 is the back arrow and 3 the confirm icon, with the
        // two middle slots set to -1.
        return new int[]{R.drawable.left_arrow,-1,-1,R.drawable.ok_w};
    }

    @Override
    protected void onAppBarClick(int position) {
        switch (position)
        {
            case 0: {
                finish();
                break;
            }
            case 3:
            {
                // All three text fields must be non-empty; otherwise only a toast is shown and the
                // screen stays open.
                if (nameEdit.length()>0 && hightEdit.length()>0 && birthdayEdit.length()>0) {
                    personInfo = new PersonInfo(nameEdit.getText().toString(), sex, Integer.parseInt(hightEdit.getText().toString()), birthdayEdit.getText().toString());
                    // 存放个人信息到sp中
                    String temp = nameEdit.getText().toString() + "," + sex + "," + hightEdit.getText().toString() + "," + birthdayEdit.getText().toString();
                    Log.e(TAG, "onAppBarClick: " + temp);
                    // Comma-separated as name,sex,height,birthday, for example "A,男,170,1990-3-7",
                    // under the same key onCreate reads.
                    SPUtils.put(this,"personInfoNow",temp);
                    // 保存头像信息到sp中
                    SPUtils.put(this,"personNowIcon",iconPath+"|"+personInfo.getName());

                    // 保存到数据库中，方便下次查询头像使用
                    SQLiteDatabase db = DbHelper.getInstance(this).getWritableDatabase();
                    ContentValues values = new ContentValues();
                    // For an existing user the stored aim and current weights are copied into the
                    // values written below and mirrored as floats into preferences. If several
                    // rows match, the last one wins.
                    if (!isNewUser)
                    {
                        // 从数据库中读取目标体重和当前体重到sp
                        Cursor cursor = db.query("personInfo",new String[]{"aim_weight","current_weight"}
                                ,"name=?",new String[]{personInfo.getName()},null,null,null);
                        while (cursor.moveToNext())
                        {
                            double aimWeight = cursor.getDouble(cursor.getColumnIndex("aim_weight"));
                            double currentWeight = cursor.getDouble(cursor.getColumnIndex("current_weight"));
                            values.put("aim_weight",aimWeight);
                            values.put("current_weight",currentWeight);
                            SPUtils.put(this, "personAim",(float)aimWeight);
                            SPUtils.put(this, "personCurrent",(float)currentWeight);
                        }
                        cursor.close();
                    }
                    else
                    {
                        // 如果是新用户，将sp中的信息删除就好了
                        SPUtils.remove(this,"personAim");
                        SPUtils.remove(this,"personCurrent");
                    }
                    values.put("name",personInfo.getName());
                    values.put("sex",personInfo.getSex());
                    values.put("hight",personInfo.getHight());
                    values.put("birthday",personInfo.getBirthday());
                    values.put("icon_path",iconPath);
                    try {
                        // Throws SQLException on failure instead of returning -1; the screen then
                        // stays open and shows the failure.
                        db.replaceOrThrow("personInfo", null, values);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // The database is closed on the failure path too, before returning with
                        // the screen still open.
                        db.close();
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 关闭数据库
                    db.close();
                    // RESULT_OK tells the caller that the profile was saved, and only then does
                    // the screen close.
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.person_Birthday_ev:
            {
                // 显示一个日历对话框，并将选择的数据显示到EditText上面
                String birthday = "";
                if (personInfo!=null)
                {
                    // 先将保存的日期显示出来
                    birthday = personInfo.getBirthday();
                }
                Calendar c = Calendar.getInstance();//获取系统当前时间
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // The saved birthday uses the year-month-day form built below, with a 1-based
                // month. "1990-3-7" gives year 1990, month 2 (Calendar counts from 0) and day 7.
                // With no saved birthday, today's date is the start.
                if (!TextUtils.isEmpty(birthday)) {
                    String[] date = birthday.split("-");
                    year = Integer.parseInt(date[0]);
                    month = Integer.parseInt(date[1])-1;
                    day = Integer.parseInt(date[2]);
                }
                DatePickerDialog dateDialog = new DatePickerDialog(PersonInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Converts back to a 1-based month without zero padding: month 2, day 7
                        // gives "1990-3-7".
                        String birthdayStr = year+"-"+(month+1)+"-"+dayOfMonth;
                        birthdayEdit.setText(birthdayStr);
                    }
                }, year, month, day);
                dateDialog.show();
                break;
            }
            case R.id.person_icon:
            {
                // 开启一个对话框，选择拍照、相册
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(new String[]{"拍照","相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item index follows the array order: 0 takes a photo, 1 picks from
                        // the album.
                        switch (which)
                        {
                            case 0: {
                                PhotoUtil.photograph(PersonInfoActivity.this);
                                break;
                            }
                            case 1: {
                                PhotoUtil.selectPictureFromAlbum(PersonInfoActivity.this);
                                break;
                            }
                        }
                    }
                });
                builder.create().show();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
         * 接收到其他activity传递过来的信息
         */

        /*
         * 1.拍照成功后
         * */
        if (resultCode==RESULT_CANCELED) return;
        // Cancelled results have already returned above. For a photo, the file at
        // PhotoUtil.mCurrentPhotoPath is the crop source and the new iconPath is the crop target.
        if (requestCode==PhotoUtil.TAKE_PHOTO)
        {
            File file = new File(PhotoUtil.mCurrentPhotoPath);
            iconPath = PhotoUtil.getPath(PersonInfoActivity.this);// 得到拉伸之后图片的地址
            if (TextUtils.isEmpty(iconPath))
            {
                Log.e(TAG, "onActivityResult  随机生成的用于存放剪辑后的图片的地址失败");
                return;
            }
            Uri osrc = Uri.fromFile(new File(iconPath));   // 得到这个地址
            Uri imageContentUri = PhotoUtil.getImageContentUri(PersonInfoActivity.this,file);
            Log.e(TAG, "onActivityResult: 1 ca|  "+imageContentUri+","+osrc );
            // Starts cropping with 500 by 500 arguments; the result comes back here with
            // PhotoUtil.ZOOM_PHOTO.
            PhotoUtil.startPhotoZoom(PersonInfoActivity.this,imageContentUri,500,500,osrc); // 开启一个拉伸activity
        }
        // The album and crop branches below need the intent. A null intent ends handling here,
        // which also skips the call to super.
        if (data==null)
        {
            return;
        }
        /*
         * 2.相册选取图片后，也是开启一个拉伸activity
         * */
        if (requestCode==PhotoUtil.SELECT_PHOTO)
        {
            // The album branch uses the same scheme as the camera, except that the picked image's
            // Uri from the intent is the crop source.
            iconPath = PhotoUtil.getPath(this);// 得到拉伸之后图片的地址
            if (TextUtils.isEmpty(iconPath))
            {
                Log.e(TAG, "随机生成的用于存放剪辑后的图片的地址失败");
                return;
            }
            Uri osrc = Uri.fromFile(new File(iconPath));   // 得到这个地址
            Log.e(TAG, "onActivityResult: 2 ph| "+" "+data.getData()+","+osrc);
            PhotoUtil.startPhotoZoom(PersonInfoActivity.this,data.getData(),500,500,osrc); // 开启一个拉伸activity
        }

        /*
         * 3.拉伸了图片后
         * */
        if (requestCode==PhotoUtil.ZOOM_PHOTO)
        {

            // iconPath still holds the crop target set in the earlier callback, so the cropped
            // file is decoded from there.
            Bitmap bitmap = PhotoUtil.convertToBitmap(iconPath,500,500);
            if (bitmap!=null)
            {
                iconIv.setImageBitmap(bitmap);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        /*
         * 回调获得到的权限
         */
        PhotoUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // PhotoUtil sees the permission result first, then the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected String setAppBarTitle() {
        return "个人信息";
    }


}
