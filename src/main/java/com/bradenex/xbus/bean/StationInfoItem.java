/*
 * Pairs a station name with a distance kept as a String, so any unit or format is already part of
 * the text. Setters return this for chaining.
 */
package com.bradenex.xbus.bean;

public class StationInfoItem {
	private String stationName;
	private String distance;

	public String getStationName() {
		return stationName;
	}

	public StationInfoItem setStationName(String stationName) {
		this.stationName = stationName;
		return this;
	}

	public String getDistance() {
		return distance;
	}

	public StationInfoItem setDistance(String distance) {
		this.distance = distance;
		return this;
	}
}
