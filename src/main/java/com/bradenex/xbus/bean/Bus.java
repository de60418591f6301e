/*
 * Holds the live state of one bus: its id, current station, map position, arrival time text and a
 * station count. Setters return this for chaining, and LineOverlayItem carries one Bus per map
 * marker.
 */
package com.bradenex.xbus.bean;

/**
 * 公交车
 */
public class Bus {

	private String busId;//车牌号
	private String currentStation;//当前所在站
	/**
	 * The position is stored as doubles here, while TransferSearchItem and
	 * TransferSearchHistoryItem keep their coordinates as ints, so a value from one side needs
	 * converting before use on the other.
	 */
	private double longitude;//经度
	private double latitude;//纬度
	private String reachTime;// 到达时间
	private int stationNum;// 距离站点数
	public String getReachTime() {
		return reachTime;
	}
	public Bus setReachTime(String reachTime) {
		this.reachTime = reachTime;
		return this;
	}
	public int getStationNum() {
		return stationNum;
	}
	public Bus setStationNum(int stationNum) {
		this.stationNum = stationNum;
		return this;
	}
	public String getCurrentStation() {
		return currentStation;
	}
	public Bus setCurrentStation(String currentStation) {
		this.currentStation = currentStation;
		return this;
	}
	public String getBusId() {
		return busId;
	}
	public Bus setBusId(String busId) {
		this.busId = busId;
		return this;
	}
	public double getLongitude() {
		return longitude;
	}
	public Bus setLongitude(double longitude) {
		this.longitude = longitude;
		return this;
	}
	public double getLatitude() {
		return latitude;
	}
	public Bus setLatitude(double latitude) {
		this.latitude = latitude;
		return this;
	}

}
