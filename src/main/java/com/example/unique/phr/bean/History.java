/*
 * Plain holder with three text fields. Nothing is parsed or checked, so HistoryAdapter shows them
 * exactly as set, plus any unit suffix.
 */
package com.example.unique.phr.bean;

/**
 * One weight record of a day: time, weight and fat rate, as text.
 */
public class History {
    private String time;
    private String weight;
    private String fat;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getFat() {
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }
}
