/*
 * Row of the notification table mapped through afinal annotations, describing one line to notify
 * about. It holds the line name, a direction, a waiting station, a pre-notify count and station,
 * and a start-end station text. preNotifyNum starts at 0 and direction at 1, so a record saved
 * without setting them stores those values. Every setter returns this for chaining.
 */
package com.bradenex.xbus.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "notification")
public class NotificationLine {
    private int id;// id
    @Property(column = "line_name")
    private String lineName;
    @Property(column = "pre_notify_num")
    private int preNotifyNum = 0;// 提前指定站数推
    /**
     * direction is a bare int with no constants or range check here, so the code that writes it
     * and the code that reads it must use the same values.
     */
    private int direction = 1;// 方向
    @Property(column = "waiting_station")
    private String waitingStation;// 等候站
    /**
     * preNotifyStation and preNotifyNum are set on their own, and nothing here keeps the station
     * name in line with the count.
     */
    @Property(column = "pre_notify_station")
    private String preNotifyStation;
    /**
     * startEndStation is a single string column, so whatever it describes is stored as one text
     * value.
     */
    @Property(column = "start_end_station")
    private String startEndStation;

    public String getPreNotifyStation() {
        return preNotifyStation;
    }

    public NotificationLine setPreNotifyStation(String preNotifyStation) {
        this.preNotifyStation = preNotifyStation;
        return this;
    }

    public String getStartEndStation() {
        return startEndStation;
    }

    public NotificationLine setStartEndStation(String startEndStation) {
        this.startEndStation = startEndStation;
        return this;
    }

    public int getId() {
        return id;
    }

    public NotificationLine setId(int id) {
        this.id = id;
        return this;
    }

    public int getPreNotifyNum() {
        return preNotifyNum;
    }

    public NotificationLine setPreNotifyNum(int preNotifyNum) {
        this.preNotifyNum = preNotifyNum;
        return this;
    }

    public int getDirection() {
        return direction;
    }

    public NotificationLine setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public String getLineName() {
        return lineName;
    }

    public NotificationLine setLineName(String lineName) {
        this.lineName = lineName;
        return this;
    }

    public String getWaitingStation() {
        return waitingStation;
    }

    public NotificationLine setWaitingStation(String waitingStation) {
        this.waitingStation = waitingStation;
        return this;
    }
}
