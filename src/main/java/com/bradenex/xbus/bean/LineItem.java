/*
 * Pairs a line name with an alive flag that starts false. MostUseAddItem extends it with a station
 * name, and setters return this for chaining.
 */
package com.bradenex.xbus.bean;

public class LineItem {
	private String lineName;// 线路名称
	private boolean alive = false;// 是否激活
	
	public String getLineName() {
		return lineName;
	}
	public LineItem setLineName(String lineName) {
		this.lineName = lineName;
		return this;
	}
	public boolean isAlive() {
		return alive;
	}
	public LineItem setAlive(boolean alive) {
		this.alive = alive;
		return this;
	}
}
