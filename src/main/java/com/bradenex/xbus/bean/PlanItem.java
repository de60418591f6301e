/*
 * One row of a transfer plan list in which type decides which fields matter. All fields live in
 * one object and none are cleared when type changes, so readers should check type before trusting
 * a field. Setters return this so a row can be built in one chain.
 */
package com.bradenex.xbus.bean;

public class PlanItem{
	// 方案类型
	public static final int TYPE_START = 1;
	public static final int TYPE_END = 2;
	public static final int TYPE_LINE = 3;
	public static final int TYPE_ROUTE = 4;

	private String tsStart;// 起点
	private String teEnd;// 终点
	/**
	 * type defaults to 0, which matches none of the TYPE_ constants until setType is called.
	 */
	private int type; // 方案类型,TYPE_START, TYPE_END, TYPE_LINE, TYPE_ROUTE

	// TYPE_START / TYPE_END
	private String tlOnStop;// 上车站
	private String tlOffStop;// 下车站

	// TYPE_LINE
	private int lineType;//路线类型
	private String tlTitle;

	// TYPE_ROUTE
	private String trRoute;
	
	public int getLineType() {
		return lineType;
	}

	public PlanItem setLineType(int lineType) {
		this.lineType = lineType;
		return this;
	}

	public int getType() {
		return type;
	}

	public PlanItem setType(int type) {
		this.type = type;
		return this;
	}

	public String getTsStart() {
		return tsStart;
	}

	public PlanItem setTsStart(String tsStart) {
		this.tsStart = tsStart;
		return this;
	}

	public String getTeEnd() {
		return teEnd;
	}

	public PlanItem setTeEnd(String teEnd) {
		this.teEnd = teEnd;
		return this;
	}

	public String getTlOnStop() {
		return tlOnStop;
	}

	public PlanItem setTlOnStop(String tlOnStop) {
		this.tlOnStop = tlOnStop;
		return this;
	}

	public String getTlOffStop() {
		return tlOffStop;
	}

	public PlanItem setTlOffStop(String tlOffStop) {
		this.tlOffStop = tlOffStop;
		return this;
	}

	public String getTlTitle() {
		return tlTitle;
	}

	public PlanItem setTlTitle(String tlTitle) {
		this.tlTitle = tlTitle;
		return this;
	}

	public String getTrRoute() {
		return trRoute;
	}

	public PlanItem setTrRoute(String trRoute) {
		this.trRoute = trRoute;
		return this;
	}

}
