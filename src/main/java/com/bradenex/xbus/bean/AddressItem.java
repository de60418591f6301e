package com.bradenex.xbus.bean;

/**
 * Address-list row. The editing and selected flags start false and are only changed through the
 * setters, which return this so calls can be chained.
 */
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
	/**
	 * The parameter is named isSelecte but sets isSelected; the result is the same.
	 */
	public AddressItem setSelected(boolean isSelecte) {
		this.isSelected = isSelecte;
		return this;
	}
	
}
