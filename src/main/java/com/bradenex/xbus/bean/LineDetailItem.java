/*
 * One row in a line's detail list, which stands for either a station or a bus as told by
 * isStation. Every boolean starts false and busCount and roadCondition start at 0, so a new item
 * describes nothing until its setters run. Setters return this so a row is built in one chain, and
 * no setter checks its value against the other fields, so isStartStation and isEndStation, for
 * example, can both be true at once.
 */
package com.bradenex.xbus.bean;

/**
 * 线路详情
 */
public class LineDetailItem {
	
	private String stationName;
	private boolean isWaitingStation = false; // 是否等候站
	private boolean isFrontStation = false; // 是否近乡站
	private int busCount = 0; // 可用公交车数
	private boolean isStation = false; // 是否站（非公交车）
	/**
	 * stationNum is a String rather than an int, unlike Bus.stationNum, so it can hold either a
	 * count or a label as text.
	 */
	private String stationNum; // 站编号/距等候站数，如果是当前站或者起始站或者终点站，显示当前站或者起始站或终点站
	private String busId; // 公交车牌号
	private boolean isStartStation = false; // 是否起始站
	private boolean isEndStation = false; // 是否终点站
	/**
	 * setRoadCondition stores any int it is given; values outside 0 to 3 are not rejected here.
	 */
	private int roadCondition = 0; // 0不显示，1拥堵，2缓行，3畅通
	/**
	 * reachTime is kept only as text, so no time arithmetic happens in this class.
	 */
	private String reachTime; // 到达时间,对于公交车上方表示到达等候站需要时间，对于站显示该站运行时间
	/**
	 * The two notify flags are set separately, so one row may ask for both alerts.
	 */
	private boolean isNotifyPreStation = false; // 是否到近乡站时通知我
	private boolean isNotifyWaitingStation = false; // 是否到等候站时通知我
	public boolean isNotifyWaitingStation() {
		return isNotifyWaitingStation;
	}
	public LineDetailItem setNotifyWaitingStation(boolean isNotifyWaitingStation) {
		this.isNotifyWaitingStation = isNotifyWaitingStation;
		return this;
	}
	public LineDetailItem setNotifyPreStation(boolean isNotifyPreStation) {
		this.isNotifyPreStation = isNotifyPreStation;
		return this;
	}
	public boolean isNotifyPreStation() {
		return isNotifyPreStation;
	}
	public int getRoadCondition() {
		return roadCondition;
	}
	public LineDetailItem setRoadCondition(int roadCondition) {
		this.roadCondition = roadCondition;
		return this;
	}
	public String getBusId() {
		return busId;
	}
	public LineDetailItem setBusId(String busId) {
		this.busId = busId;
		return this;
	}
	public String getStationNum() {
		return stationNum;
	}
	public LineDetailItem setStationNum(String stationNum) {
		this.stationNum = stationNum;
		return this;
	}
	public boolean isStartStation() {
		return isStartStation;
	}
	public LineDetailItem setStartStation(boolean isStartStation) {
		this.isStartStation = isStartStation;
		return this;
	}
	public boolean isEndStation() {
		return isEndStation;
	}
	public LineDetailItem setEndStation(boolean isEndStation) {
		this.isEndStation = isEndStation;
		return this;
	}
	public boolean isStation() {
		return isStation;
	}
	public LineDetailItem setStation(boolean isStation) {
		this.isStation = isStation;
		return this;
	}
	public String getStationName() {
		return stationName;
	}
	public LineDetailItem setStationName(String stationName) {
		this.stationName = stationName;
		return this;
	}
	public boolean isWaitingStation() {
		return isWaitingStation;
	}
	public LineDetailItem setWaitingStation(boolean isWaitingStation) {
		this.isWaitingStation = isWaitingStation;
		return this;
	}
	public boolean isFrontStation() {
		return isFrontStation;
	}
	public LineDetailItem setFrontStation(boolean isFrontStation) {
		this.isFrontStation = isFrontStation;
		return this;
	}
	public int getBusCount() {
		return busCount;
	}
	public LineDetailItem setBusCount(int busCount) {
		this.busCount = busCount;
		return this;
	}
	public String getReachTime() {
		return reachTime;
	}
	public LineDetailItem setReachTime(String reachTime) {
		this.reachTime = reachTime;
		return this;
	}
	
}
