/*
 * Pairs a line name with a selected flag that starts false. Setters return this so both can be set
 * in one chained call.
 */
package com.bradenex.xbus.bean;

/**
 * 常用线路编辑
 */
public class MostUseEditItem{
	private String lineName;
	private boolean isSelected = false;// 是否选中
	public boolean isSelected() {
		return isSelected;
	}
	public MostUseEditItem setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		return this;
	}
	public String getLineName() {
		return lineName;
	}
	public MostUseEditItem setLineName(String lineName) {
		this.lineName = lineName;
		return this;
	}
}
