/*
 * Shared string keys, including the one under which DbHelper reads the current person, and one
 * integer request code.
 */
package com.example.unique.phr.utils;

public class Constant {
    public static final String PERSON_ICON = "personNowIcon";//存储在Sp中的icon路径静态变量
    public static final String PERSON_CURRENT = "personCurrent";
    public static final String PERSON_AIM = "personAim";
    public static final String PERSON_INFO_NOW = "personInfoNow";
    public static final int SAVE_REQ_CODE = 123;
}
