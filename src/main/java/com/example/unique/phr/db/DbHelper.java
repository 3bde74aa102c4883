/*
 * Creates and opens a SQLite database with two tables, one of weight records and one of person
 * details, and shares a single helper instance through getInstance. getHistoryByDate reads the
 * current person from shared preferences as a "name,sex,height,birthday" string and parses it with
 * PersonInfoUtil. It then queries that person's records for one date, newest time first, and turns
 * each row into a History whose weight is formatted to one decimal place. Last, it fills in each
 * entry's body fat rate from that weight, the stored height, the age and the sex.
 */
package com.example.unique.phr.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.unique.phr.bao.SPUtils;
import com.example.unique.phr.bean.History;
import com.example.unique.phr.bean.PersonInfo;
import com.example.unique.phr.utils.BodyIndex;
import com.example.unique.phr.utils.Constant;
import com.example.unique.phr.utils.PersonInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * data base
 */

public class DbHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper calls onUpgrade when a device holds a lower stored version, and onUpgrade
     * here changes no tables.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String TABLE_RECORD = "record", TABLE_PERSON_INFO = "personInfo";
    public static final String RECORDER_NAME = "name";
    public static final String RECORDER_SEX = "sex";
    public static final String RECORDER_DATE = "date";
    public static final String RECORDER_TIME = "time";
    public static final String RECORDER_WEIGHT = "weight";
    public static final String RECORDER_BIRTHDAY = "birthday";
    public static final String PERSON_CURRENT_WEIGHT = "current_weight";
    public static final String PERSON_AIM_WEIGHT = "aim_weight";
    /**
     * Holds an integer height that BodyIndex divides by 100, so it is read as centimeters.
     */
    public static final String RECORDER_HIGHT = "hight";
    public static final String ICON_PATH = "icon_path";
    private static final String TAG = "DbHelper";
    public static final String DATABASE_NAME = "test.db";
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static DbHelper mDbhelper;

    public DbHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The lock is taken only while no instance exists, and the second null check inside it stops
     * two racing threads from each creating one; only the first caller's context is used.
     */
    public static DbHelper getInstance(Context context) {
        if (mDbhelper == null) {
            synchronized (DbHelper.class) {
                if (mDbhelper == null)
                    mDbhelper = new DbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

        }
        return mDbhelper;
    }

    public DbHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version, @Nullable DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite treats declared types such as double(4,2) as type affinity only and does not
        // enforce their sizes. The key (date,time,weight) leaves out name, so two people with the
        // same date, time and weight clash.
        db.execSQL("create table " + TABLE_RECORD + "(" +
                RECORDER_NAME + " varchar ," +
                RECORDER_SEX + " varchar," +
                RECORDER_DATE + " varchar ," +
                RECORDER_TIME + " varchar," +
                RECORDER_WEIGHT + " double(4,2) ," +
                "primary key(date,time,weight)" +
                ") ");
        // Keyed by name, so each name can have at most one row of details.
        db.execSQL("create table " + TABLE_PERSON_INFO + "(" +
                RECORDER_NAME + " varchar primary key," +
                RECORDER_SEX + " varchar," +
                RECORDER_BIRTHDAY + " varchar ," +
                ICON_PATH + " varchar(80)," +
                PERSON_AIM_WEIGHT + " double(4,2), " +
                PERSON_CURRENT_WEIGHT + " double(4,2), " +
                RECORDER_HIGHT + " int(5) " +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when no current person is stored; otherwise it clears and refills the given
     * list, or a new one if the list is null, and returns it.
     */
    public static List<History> getHistoryByDate(Context context, String date, List<History> historyList) {
        String name = (String) SPUtils.get(context, Constant.PERSON_INFO_NOW, "");
        if (name.length() == 0 || name.equals("")) return null;
        PersonInfo personInfo = PersonInfoUtil.getPersonInfo(name);
        SQLiteDatabase mDb = DbHelper.getInstance(context).getWritableDatabase();
        // Matches on date, name and sex together. Times are varchar, so "desc" orders them as
        // text.
        Cursor mCursor = mDb.query(false, TABLE_RECORD, new String[]{RECORDER_TIME, RECORDER_WEIGHT}, DbHelper.RECORDER_DATE + "=? and " + DbHelper.RECORDER_NAME + "=? and " + DbHelper.RECORDER_SEX + "=?", new String[]{date, personInfo.getName(), personInfo.getSex()}, null, null, RECORDER_TIME + " desc", null);
        try {
            if (historyList == null)
                historyList = new ArrayList<>();
            // Clears any earlier entries so the list holds only this date's rows.
            historyList.clear();
            while (mCursor.moveToNext()) {
                History history = new History();
                history.setTime(mCursor.getString(mCursor.getColumnIndex(DbHelper.RECORDER_TIME)));
                // Formats the weight to one decimal as a string, so a stored 65.46 becomes "65.5".
                history.setWeight(BodyIndex.keep2decimal(mCursor.getDouble(mCursor.getColumnIndex(DbHelper.RECORDER_WEIGHT))));
                historyList.add(history);
            }
        } catch (SQLException e) {
            Log.e(TAG, "queryData exception", e);
        }
        mCursor.close();
        // Age stays 0 when the birthday does not parse as yyyy-MM-dd or lies in the future, and
        // the fat rate is then computed with age 0.
        int age = 0;
        try {
            age = BodyIndex.getAge(personInfo.getBirthday() + "");
            Log.e(TAG, "getHistoryByDate: " + age);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored sex of "男" maps to BodyIndex.MALE. Anything else maps to BodyIndex.FEMALE.
        int sex = (personInfo.getSex().equals("男")) ? BodyIndex.MALE : BodyIndex.FEMALE;
        for (History his : historyList) {
            // Example for a male (1) of 60 kg, height 170 and age 30: BMI is 60/1.7² ≈ 20.76, and
            // 1.2×20.76 + 0.23×30 − 5.4 − 10.8 ≈ 15.61. The int cast cuts this to "15".
            his.setFat((int) BodyIndex.getFatRate(Double.parseDouble(his.getWeight()), personInfo.getHight(), age, sex) + "");
        }
        return historyList;
    }
}
