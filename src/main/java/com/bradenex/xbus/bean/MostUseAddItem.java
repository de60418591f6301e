/*
 * Extends LineItem with a station name. setStationName returns MostUseAddItem, but the inherited
 * setters return LineItem, so call it first in a chain.
 */
package com.bradenex.xbus.bean;

/**
 * 常用线路添加
 */
public class MostUseAddItem extends LineItem{
	private String stationName;

	public String getStationName() {
		return stationName;
	}

	public MostUseAddItem setStationName(String stationName) {
		this.stationName = stationName;
		return this;
	}
}
