/*
 * Splits a "name,sex,height,birthday" string into a PersonInfo, or returns null when there are
 * fewer than four fields.
 */
package com.example.unique.phr.utils;

import com.example.unique.phr.bean.PersonInfo;

public class PersonInfoUtil {
    public static PersonInfo getPersonInfo(String str) {
        String[] pInfo = str.split(",");
        // Fields after the fourth are ignored.
        if (pInfo.length >= 4) {
            PersonInfo p = new PersonInfo();
            p.setName(pInfo[0]);
            p.setSex(pInfo[1]);
            // The height must be integer text, otherwise Integer.parseInt throws
            // NumberFormatException.
            p.setHight(Integer.parseInt(pInfo[2]));
            p.setBirthday(pInfo[3]);
            return p;
        }
        return null;
    }
}
