package com.example.unique.phr.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BodyIndex {
    private static final String TAG = "BodyIndex";
    public static final int MALE = 1;
    public static final int FEMALE = 0;

    /**
     * bmi=体重（kg）/身高的平方（m^2）
     *
     * @param height 身高 单位cm
     * @param weight 体重 单位kg
     * @return
     */
    public static double getBMI(double weight, double height) {
        // Height arrives in cm, e.g. 70 kg at 175 cm gives 70 / 1.75² ≈ 22.9.
        height /= 100.0;
        double bmi = weight / (height * height);
        Log.e(TAG, "getBMI: " + bmi);
        return bmi;
    }

    /**
     * Bands are below 18.5, 18.5 to under 24, 24 to under 28, and 28 and above. NaN fails every
     * test and yields a single space.
     */
    public static String getBMIKind(double bmi) {
        String[] ind = {"偏瘦","正常","较重","肥胖"};
        if (bmi >= 28) {
            return ind[3];
        }
        if (bmi >= 24 && bmi < 28) {
            return ind[2];
        }
        if (bmi >= 18.5 && bmi < 24) {
            return ind[1];
        }
        if (bmi < 18.5) {
            return ind[0];
        }
        return " ";
    }

    /**
     * @param stand 标准体重
     * @param DW    体重
     * @return 超标
     * 超标-10%-10%：正常
     * 超标10%-20%为较重
     * 超标大于20%为肥胖
     */
    public static String getWeightKind(double stand, double DW) {
        String[] Gind= {"肥胖","较重","正常","较轻","过轻"};
        // Relative deviation from the standard weight, e.g. stand 63 and DW 70 give 0.111, the
        // second band.
        double a = (DW - stand) / stand;
        if (a >= 0.2) {
            return Gind[0];  //"肥胖";
        }
        if (a >= 0.1 && a < 0.2) {
            return  Gind[1];   //"较重";
        }
        if (a >= -0.1 && a < 0.1) {
            return Gind[2];  //"正常";
        }
        if (a >= -0.2 && a < -0.1) {
            return  Gind[3];  //"较轻";
        }
        if (a < -0.2) {
            return  Gind[4];  //"过轻";
        }
        return " ";
    }

    /**
     * 　计算公式：（1.20×BMI）+（0.23×年龄）－ 5.4 －（10.8×性别）
     * gender : male is 1; female is 0
     * 男性为 1 ，女性为 0
     *
     * @param weight
     * @param height
     * @param age
     * @param gender
     * @return
     */
    public static double getFatRate(double weight, double height, int age, int gender) {
        // e.g. BMI 22.9, age 30, male: 27.48 + 6.9 − 5.4 − 10.8 ≈ 18.2.
        double a = 1.2 * getBMI(weight, height);
        double b = 0.23 * age;
        double c = 10.8 * gender;
        double g = a + b - 5.4 - c;
        Log.e(TAG, "getFatRate: " + g);
        return g;
    }

    /**
     * Same formula, for when the BMI is already known.
     */
    public static double getFatRate(double BMI, int age, int gender) {
        double a = 1.2 * BMI;
        double b = 0.23 * age;
        double c = 10.8 * gender;
        double g = a + b - 5.4 - c;
        Log.e(TAG, "getFatRate: " + g);
        return g;
    }

    /**
     * 返回年龄
     * @param pattern  yyyy-MM-dd
     * @return
     * @throws Exception
     */
    public static int getAge(String pattern) throws Exception {
        // Throws ParseException when the text does not start with a yyyy-MM-dd date.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date birthDate = formatter.parse(pattern);
        Calendar cal = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        cal.setTime(new Date());
        dob.setTime(birthDate);
        if (dob.after(cal)) {
            throw new IllegalArgumentException(
                    "Can't be born in the future");
        }
        int year1 = cal.get(Calendar.YEAR);
        int year2 = dob.get(Calendar.YEAR);
        int age = year1 - year2;
        // Compares month and day to decide whether this year's birthday has passed. If today comes
        // earlier in the year, one year is taken off.
        int monthDay1 = cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        int monthDay2 = dob.get(Calendar.MONTH) * 100 + dob.get(Calendar.DAY_OF_MONTH);
        if (monthDay1 < monthDay2) {
            age--;
        }
        return age;
    }

    /**
     * 保留一位小数
     * @param f 浮点数
     * @return
     */
    public static String keep2decimal(double f){
        // Always one decimal, e.g. 62 gives "62.0". The separator follows the default locale.
        DecimalFormat decimalFormat=new DecimalFormat("0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
        return decimalFormat.format(f);//format 返回的是字符串
    }

    /**
     * standard weight
     * Male standard weight: (height -80)*0.7
     * female standard weight: (height-70)*0.6
     * @param weight
     * @param male is 1; female is 0
     * @return
     */
    public  static double standardWeight(double weight,double hight,int male){
        // e.g. 175 cm gives (175−80)×0.7 = 66.5 for male and (175−70)×0.6 = 63 for female.
        double stand=0.0;
        if(male==MALE)
            stand=(hight-80)*0.7;
        else
            stand=(hight-70)*0.6;
        return stand;
    }
}
