/*
 * A place found by a transfer search: name, address, int longitude and latitude, and an
 * isInAddressBook flag. Unlike TransferSearchHistoryItem it has no id and no table annotations.
 * Setters return this for chaining.
 */
package com.bradenex.xbus.bean;

/**
 * 换乘地点搜索类
 */
public class TransferSearchItem {
	private String name;
	private String address;
	private int longitude;
	private int latitude;
	/**
	 * isInAddressBook starts false, and nothing in this class sets it from the address book.
	 */
	private boolean isInAddressBook = false;

	public String getAddress() {
		return address;
	}

	public TransferSearchItem setAddress(String address) {
		this.address = address;
		return this;
	}

	public int getLongitude() {
		return longitude;
	}

	public TransferSearchItem setLongitude(int longitude) {
		this.longitude = longitude;
		return this;
	}

	public int getLatitude() {
		return latitude;
	}

	public TransferSearchItem setLatitude(int latitude) {
		this.latitude = latitude;
		return this;
	}

	public boolean isInAddressBook() {
		return isInAddressBook;
	}

	public TransferSearchItem setInAddressBook(boolean isInAddressBook) {
		this.isInAddressBook = isInAddressBook;
		return this;
	}

	public String getName() {
		return name;
	}

	public TransferSearchItem setName(String name) {
		this.name = name;
		return this;
	}
	
}
