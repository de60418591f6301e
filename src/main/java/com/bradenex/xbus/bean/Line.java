/*
 * Maps one row of the bundled database's line table onto fields through the afinal table and
 * column annotations. There are no setters or constructor arguments, so the fields are filled only
 * by whatever reads the table.
 */
package com.bradenex.xbus.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One direction of a line in the bundled database. Times are "HH:mm" and the price is text.
 */
@Table(name = "line")
public class Line {
    @Property(column = "name")
    private String lineName;
    @Property(column = "start_station")
    private String startStation;
    @Property(column = "end_station")
    private String endStation;
    private String price;
    @Property(column = "start_time")
    private String startTime;
    @Property(column = "end_time")
    private String endTime;
    private boolean alive;

    public String getLineName() {
        return lineName;
    }

    public String getStartStation() {
        return startStation;
    }

    public String getEndStation() {
        return endStation;
    }

    public String getPrice() {
        return price;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isAlive() {
        return alive;
    }
}
