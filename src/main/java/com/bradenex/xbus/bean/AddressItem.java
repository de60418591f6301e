/*
 * Holds one named address entry with two UI flags, editing and selected, that both start false.
 * Every setter returns this so calls can be chained, and NotificationLineItem builds on it by
 * adding line fields.
 */
package com.bradenex.xbus.bean;

public class AddressItem {
	private String name;
	private String address;
	private boolean isEditing = false;
	private boolean isSelected = false;
	
	public String getName() {
		return name;
	}
	public AddressItem setName(String name) {
		this.name = name;
		return this;
	}
	public String getAddress() {
		return address;
	}
	public AddressItem setAddress(String address) {
		this.address = address;
		return this;
	}
	public boolean isEditing() {
		return isEditing;
	}
	public AddressItem setEditing(boolean isEditing) {
		this.isEditing = isEditing;
		return this;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public AddressItem setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		return this;
	}
	
}
