/*
 * Display data for one transfer plan in a list: the walk and total distances, each as a value
 * string with a separate unit string, the transfer route name, and two flags marking the
 * least-walk and least-transfer plans. Both flags start false and are set on their own, so one
 * item may carry both. Setters return this for chaining.
 */
package com.bradenex.xbus.bean;

/**
 * 换乘方案列表项
 */
public class TransferListItem {

	/**
	 * Distances and their units are kept as separate strings, and nothing here converts between
	 * units. Comparing two items' distances therefore needs both the value and the unit, not just
	 * the value text.
	 */
	private String walkDistance;// 步行距离
	private String totalDistance;// 总距离
	private String walkDistanceUnit;// 步行距离单位
	private String totalDistanceUnit;// 总距离单位
	private String transferName; // 转车路线名称
	private boolean isLessWalk = false; // 是否步行最少
	private boolean isLessTransfer = false; // 是否转车最少
	
	public String getWalkDistanceUnit() {
		return walkDistanceUnit;
	}

	public TransferListItem setWalkDistanceUnit(String walkDistanceUnit) {
		this.walkDistanceUnit = walkDistanceUnit;
		return this;
	}

	public String getTotalDistanceUnit() {
		return totalDistanceUnit;
	}

	public TransferListItem setTotalDistanceUnit(String totalDistanceUnit) {
		this.totalDistanceUnit = totalDistanceUnit;
		return this;
	}

	public String getTransferName() {
		return transferName;
	}

	public TransferListItem setTransferName(String transferName) {
		this.transferName = transferName;
		return this;
	}

	public boolean isLessWalk() {
		return isLessWalk;
	}

	public TransferListItem setLessWalk(boolean isLessWalk) {
		this.isLessWalk = isLessWalk;
		return this;
	}

	public boolean isLessTransfer() {
		return isLessTransfer;
	}

	public TransferListItem setLessTransfer(boolean isLessTransfer) {
		this.isLessTransfer = isLessTransfer;
		return this;
	}

	public String getWalkDistance() {
		return walkDistance;
	}

	public TransferListItem setWalkDistance(String walkDistance) {
		this.walkDistance = walkDistance;
		return this;
	}

	public String getTotalDistance() {
		return totalDistance;
	}

	public TransferListItem setTotalDistance(String totalDistance) {
		this.totalDistance = totalDistance;
		return this;
	}
	
}
