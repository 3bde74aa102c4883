/*
 * Reads a starting weight from the caller, lets the user adjust it on a ruler and returns the
 * chosen weight. onCreate reads the WEIGHT and NEW_AIM extras before initView, because the ruler
 * setup and the save handler both depend on those fields. The ruler callback keeps the weight
 * field and its label in step with the scale, and the save button sends whatever that field holds.
 * Outside target mode, saving also writes a timestamped row for the current profile into the
 * record table before the result is returned.
 */
package com.example.unique.phr.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.unique.phr.R;
import com.example.unique.phr.bao.SPUtils;
import com.example.unique.phr.bean.PersonInfo;
import com.example.unique.phr.db.DbHelper;
import com.example.unique.phr.utils.BodyIndex;
import com.example.unique.phr.utils.PersonInfoUtil;

import java.util.Calendar;
import java.util.Locale;

import yanzhikai.ruler.BooheeRuler;
import yanzhikai.ruler.RulerCallback;
import yanzhikai.ruler.Utils.RulerStringUtil;

/**
 * Picks a weight on a ruler. In normal mode it records the current weight; with NEW_AIM it only
 * returns a target weight. Either way the caller gets the value in the WEIGHT extra.
 */
public class AddRecordActivity extends CustomAppBarActivity {

    private BooheeRuler ruler;
    /**
     * Stays false until the posted setup has waited, so scale changes reported before then leave
     * weight and the label untouched.
     */
    private boolean initOK;
    private TextView textView;
    private Button saveButton;
    /**
     * Starts from the caller's WEIGHT extra, or 50 if there is none, and then follows the ruler.
     */
    private float weight;
    private String title="更新体重";
    private boolean isNewAim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addrecord);
        // The incoming value goes through keep2decimal and back to float, which is the same form
        // the ruler callback produces.
        weight=getIntent().getFloatExtra(MainActivity.WEIGHT,50f);
        weight=Float.parseFloat(BodyIndex.keep2decimal(weight));
        isNewAim = getIntent().getBooleanExtra(MainActivity.NEW_AIM,false);
        if (isNewAim)
            title="目标体重";
        initAppBar(true,false,false,false, R.color.colorPrimarybg,-1);
        initView();
    }

    private void initView() {
        ruler = findViewById(R.id.boohee_ruler);
        textView= findViewById(R.id.weight_tv);
        saveButton= findViewById(R.id.save_bt);
        // Runs on the UI thread after layout and sleeps 100 ms there before placing the ruler. The
        // scale is ten times the weight, so 62.5 kg sets 625.
        ruler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    initOK=false;
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                initOK=true;
                ruler.setCurrentScale(weight*10);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isNewAim) {
                    // The current profile comes from the comma-joined preference string that
                    // MainActivity writes.
                    String personInfoNow = (String) SPUtils.get(AddRecordActivity.this, "personInfoNow", "");
                    if (personInfoNow.length() == 0 || personInfoNow.equals(""))
                        startActivity(new Intent(AddRecordActivity.this, MainActivity.class));

                    PersonInfo personInfo = PersonInfoUtil.getPersonInfo(personInfoNow);
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar months count from zero, so one is added to get 1 to 12.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    // The date is not zero-padded, as the history screen asks for it; the time is, so
                    // that the history's text order is time order: hour 9 and minute 5 give "09:05".
                    String date = year + "-" + month + "-" + day;
                    String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                    SQLiteDatabase database = DbHelper.getInstance(AddRecordActivity.this).getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("name", personInfo.getName());
                    cv.put("sex", personInfo.getSex());
                    cv.put("date", date);
                    cv.put("time", time);
                    cv.put("weight", weight);

                    try {
                        // replaceOrThrow inserts the row, or replaces any existing row it clashes
                        // with on a unique constraint of the record table.
                        database.replaceOrThrow("record", null, cv);
                    } catch (Exception e) {
                        e.printStackTrace();
                        database.close();
                    }
                    database.close();
                }


                // Both modes return the weight. In NEW_AIM mode nothing is stored here, and
                // MainActivity saves the target itself.
                Intent intent = new Intent();
                intent.putExtra(MainActivity.WEIGHT, weight);
                // MainActivity applies the returned weight only for RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ruler.setCallback(new RulerCallback() {

            @Override
            public void onScaleChanging(float currentScale) {
                if (initOK) {
                    // Converts the scale back to kilograms with the ruler's factor and shows the
                    // result, so 62.5 is labelled "62.5kg".
                    weight = Float.parseFloat(RulerStringUtil.resultValueOf(currentScale, ruler.getFactor()));
                    textView.setText(weight + "kg");
                }
            }
        });
    }

    @Override
    protected String setAppBarTitle() {
        return title;
    }

    @Override
    protected int[] setAppBarDrawableRes() {
        // The single icon is index 0, which is the only index onAppBarClick handles.
        return new int[]{R.drawable.left_arrow};
    }

    @Override
    protected void onAppBarClick(int index) {
        if (index==0){
            // Leaving this way sets no result, so the caller receives RESULT_CANCELED and keeps
            // its values.
            finish();
        }
    }
}
