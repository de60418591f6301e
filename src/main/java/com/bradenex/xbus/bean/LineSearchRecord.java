/*
 * Row of the line_search_record table mapped through the afinal annotations: an id plus lineName
 * stored in column line_name. Setters return this so a record can be filled in one chained
 * expression.
 */
package com.bradenex.xbus.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "line_search_record")
public class LineSearchRecord {
	private int id;
	@Property(column = "line_name")
	private String lineName;
	
	public int getId() {
		return id;
	}
	public LineSearchRecord setId(int id) {
		this.id = id;
		return this;
	}
	public String getLineName() {
		return lineName;
	}
	public LineSearchRecord setLineName(String lineName) {
		this.lineName = lineName;
		return this;
	}
}
