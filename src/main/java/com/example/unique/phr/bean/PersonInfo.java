/*
 * Plain holder for a profile with two ways to fill it: the empty constructor followed by setters,
 * or the four-argument one setting every field at once. The height is the only number; the
 * birthday stays text and is not checked here.
 */
package com.example.unique.phr.bean;

/**
 * One person's profile: name, sex (男/女), height in cm and birthday as year-month-day.
 */
public class PersonInfo {
    private String name;
    private String sex;
    private int hight;
    private String birthday;

    public PersonInfo() {
    }

    public PersonInfo(String name, String sex, int hight, String birthday) {
        this.name = name;
        this.sex = sex;
        this.hight = hight;
        this.birthday = birthday;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getHight() {
        return hight;
    }

    public void setHight(int hight) {
        this.hight = hight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
