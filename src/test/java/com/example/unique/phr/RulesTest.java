/*
 * Robolectric tests pin down the body-index rules: BMI and weight labels at their band edges,
 * fat-rate and standard-weight arithmetic, age from a year-month-day string, comma-separated
 * person parsing, and a null history result once the static mDbhelper field is cleared.
 */
package com.example.unique.phr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.example.unique.phr.bean.PersonInfo;
import com.example.unique.phr.db.DbHelper;
import com.example.unique.phr.utils.BodyIndex;
import com.example.unique.phr.utils.PersonInfoUtil;

import java.text.ParseException;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void bmiAndWeightBands() {
        // 18.4 and 18.5 fall on either side of an inclusive edge, and 24 and 28 each get the
        // higher label.
        assertEquals("偏瘦", BodyIndex.getBMIKind(18.4));
        assertEquals("正常", BodyIndex.getBMIKind(18.5));
        assertEquals("较重", BodyIndex.getBMIKind(24));
        assertEquals("肥胖", BodyIndex.getBMIKind(28));
        // With 100 as the first argument, 120, 110, 90 and 80 each get the heavier-side label,
        // while 79.9, just below 80, drops to the last band.
        assertEquals("肥胖", BodyIndex.getWeightKind(100, 120));
        assertEquals("较重", BodyIndex.getWeightKind(100, 110));
        assertEquals("正常", BodyIndex.getWeightKind(100, 90));
        assertEquals("较轻", BodyIndex.getWeightKind(100, 80));
        assertEquals("过轻", BodyIndex.getWeightKind(100, 79.9));
    }

    @Test
    public void fatRateAndStandardWeight() {
        // Height is in centimetres: 70 / 1.75² = 22.857, and the fat rates equal 1.2×BMI +
        // 0.23×age − 5.4, less a further 10.8 for MALE.
        assertEquals(22.857, BodyIndex.getBMI(70, 175), 0.001);
        assertEquals(18.129, BodyIndex.getFatRate(70, 175, 30, BodyIndex.MALE), 0.001);
        assertEquals(28.929, BodyIndex.getFatRate(22.857, 30, BodyIndex.FEMALE), 0.001);
        // The expected weights equal (175 − 80) × 0.7 for MALE and (175 − 70) × 0.6 for FEMALE.
        assertEquals(66.5, BodyIndex.standardWeight(70, 175, BodyIndex.MALE), 0.001);
        assertEquals(63, BodyIndex.standardWeight(70, 175, BodyIndex.FEMALE), 0.001);
        assertEquals("62.0", BodyIndex.keep2decimal(62));
    }

    @Test
    public void ageCountsPassedBirthdays() throws Exception {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        assertEquals(30, BodyIndex.getAge(date(birthday)));
        // One day later, this year's birthday has not yet passed, so the age is 29.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, BodyIndex.getAge(date(birthday)));
        // The birthday is now one year in the future, which must throw.
        birthday.add(Calendar.YEAR, 31);
        String future = date(birthday);
        assertThrows(IllegalArgumentException.class, () -> BodyIndex.getAge(future));
        assertThrows(ParseException.class, () -> BodyIndex.getAge("unknown"));
    }

    @Test
    public void personInfoParsing() {
        PersonInfo person = PersonInfoUtil.getPersonInfo("小红,女,165,1990-5-3");
        assertEquals("小红", person.getName());
        assertEquals("女", person.getSex());
        assertEquals(165, person.getHight());
        assertEquals("1990-5-3", person.getBirthday());
        // Three fields give null, but a non-numeric height throws.
        assertNull(PersonInfoUtil.getPersonInfo("小红,女,165"));
        assertThrows(NumberFormatException.class, () -> PersonInfoUtil.getPersonInfo("小红,女,tall,1990-5-3"));
    }

    @Test
    public void historyNeedsCurrentPerson() {
        // Clears any helper that an earlier test cached.
        ReflectionHelpers.setStaticField(DbHelper.class, "mDbhelper", null);
        assertNull(DbHelper.getHistoryByDate(RuntimeEnvironment.getApplication(), "2026-1-5", null));
    }

    private static String date(Calendar c) {
        // Calendar months count from zero, and the fields are not zero-padded, as in 1990-5-3.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
}
