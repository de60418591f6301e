/*
 * Row of the transfer_search_record table mapped through afinal annotations, holding a searched
 * place's name, address, int longitude and latitude, and an isInAddressBook flag stored in column
 * is_in_address_book. It matches TransferSearchItem field for field and adds an id, so a search
 * result can be copied into a history row with setters alone.
 */
package com.bradenex.xbus.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 换乘地点搜索历史记录类
 */
@Table(name = "transfer_search_record")
public class TransferSearchHistoryItem {
	private int id;
	private String name;
	private String address;
	/**
	 * The coordinates are ints here, unlike the doubles in Bus, so a position taken from one must
	 * be converted before use with the other.
	 */
	private int longitude;
	private int latitude;
	@Property(column = "is_in_address_book")
	private boolean isInAddressBook = false;

	public String getAddress() {
		return address;
	}

	public TransferSearchHistoryItem setAddress(String address) {
		this.address = address;
		return this;
	}

	public int getLongitude() {
		return longitude;
	}

	public TransferSearchHistoryItem setLongitude(int longitude) {
		this.longitude = longitude;
		return this;
	}

	public int getLatitude() {
		return latitude;
	}

	public TransferSearchHistoryItem setLatitude(int latitude) {
		this.latitude = latitude;
		return this;
	}

	public int getId() {
		return id;
	}

	public TransferSearchHistoryItem setId(int id) {
		this.id = id;
		return this;
	}

	public boolean isInAddressBook() {
		return isInAddressBook;
	}

	public TransferSearchHistoryItem setInAddressBook(boolean isInAddressBook) {
		this.isInAddressBook = isInAddressBook;
		return this;
	}

	public String getName() {
		return name;
	}

	public TransferSearchHistoryItem setName(String name) {
		this.name = name;
		return this;
	}
	
}
