/*
 * Extends AddressItem with a line name, a waiting station and an int direction, so a notification
 * row also gets the name, address, editing and selected fields. Its own setters return
 * NotificationLineItem, while the inherited ones return AddressItem.
 */
package com.bradenex.xbus.bean;

public class NotificationLineItem extends AddressItem {
	private String waitingStation;// 等候站
	
	private String lineName;
	
	private int direction;
	public String getLineName() {
		return lineName;
	}
	public NotificationLineItem setLineName(String lineName) {
		this.lineName = lineName;
		return this;
	}

	public String getWaitingStation() {
		return waitingStation;
	}
	public NotificationLineItem setWaitingStation(String waitingStation) {
		this.waitingStation = waitingStation;
		return this;
	}
	public int getDirection() {
		return direction;
	}
	public NotificationLineItem setDirection(int direction) {
		this.direction = direction;
		return this;
	}

}
