/*
 * A map marker that carries a type code and, optionally, the Bus it stands for. setBus and setType
 * return this for chaining.
 */
package com.bradenex.xbus.bean;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class LineOverlayItem extends OverlayItem {
	public static final int TYPE_BUS = 1;
	public static final int TYPE_STATION = 2;
	
	public static final String STATION = "station";
	public static final String BUS = "bus";
	/**
	 * type starts as TYPE_BUS, so a station marker needs setType(TYPE_STATION) to be told apart.
	 */
	private int type = TYPE_BUS;
	
	private Bus bus;
	public LineOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
	public Bus getBus() {
		return bus;
	}
	public LineOverlayItem setBus(Bus bus) {
		this.bus = bus;
		return this;
	}
	public int getType() {
		return type;
	}
	public LineOverlayItem setType(int type) {
		this.type = type;
		return this;
	}
	

}
