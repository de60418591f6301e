/*
 * Row of the station_search_record table mapped through afinal annotations: an id plus stationName
 * in column station_name. Setters return this so a record can be filled in one chained expression.
 */
package com.bradenex.xbus.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "station_search_record")
public class StationSearchRecord {
	private int id;
	@Property(column = "station_name")
	private String stationName;
	
	public int getId() {
		return id;
	}
	public StationSearchRecord setId(int id) {
		this.id = id;
		return this;
	}
	public String getStationName() {
		return stationName;
	}
	public StationSearchRecord setStationName(String stationName) {
		this.stationName = stationName;
		return this;
	}
}
