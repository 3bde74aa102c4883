/*
 * Plain holder for one list row: an icon resource id and four strings, a name, the value as text,
 * its unit and a kind. It has no logic, and every field stays 0 or null until its setter runs.
 */
package com.example.unique.phr.bean;

/**
 * One row of the main screen's body-index list.
 */
public class HealthReportItem {
    private int iconId;
    private String name;
    private String unit;
    private String index;
    private String kind;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
