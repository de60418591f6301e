/*
 * Extends the stored MostUseLine with display text: the current station, previous and next station
 * in Up and Down variants, the shortest reach time per variant, and an expanded flag that starts
 * false. Each text field starts with fixed text, so its getter returns a non-null string until a
 * setter is given null.
 */
package com.bradenex.xbus.bean;

/**
 * 
 * 最常用
 */
public class MostUseItem extends MostUseLine {
		private String current = "当前站";// 当前站
		private String previousUp = "前一站";// 前一站
		private String nextUp = "下一站";// 下一站
		private String previousDown = "前一站";// 前一站
		private String nextDown = "下一站";// 下一站
		private String minReachTimeUp = "正在获取到站时间...";// 最小到站时间
		private String minReachTimeDown = "正在获取到站时间...";// 最小到站时间
		private boolean expanded = false;

	public boolean isExpanded() {
        return expanded;
    }

    /**
     * These setters return MostUseItem, while those inherited from MostUseLine return MostUseLine.
     * A chain that starts with an inherited setter therefore loses access to the setters declared
     * here.
     */
    public MostUseItem setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public String getCurrent() {
		return current;
	}
	public MostUseItem setCurrent(String current) {
		this.current = current;
		return this;
	}
	public String getPreviousUp() {
		return previousUp;
	}
	public MostUseItem setPreviousUp(String previousUp) {
		this.previousUp = previousUp;
		return this;
	}
	public String getNextUp() {
		return nextUp;
	}
	public MostUseItem setNextUp(String nextUp) {
		this.nextUp = nextUp;
		return this;
	}
	public String getPreviousDown() {
		return previousDown;
	}
	public MostUseItem setPreviousDown(String previousDown) {
		this.previousDown = previousDown;
		return this;
	}
	public String getNextDown() {
		return nextDown;
	}
	public MostUseItem setNextDown(String nextDown) {
		this.nextDown = nextDown;
		return this;
	}
	public String getMinReachTimeUp() {
		return minReachTimeUp;
	}
	public MostUseItem setMinReachTimeUp(String minReachTimeUp) {
		this.minReachTimeUp = minReachTimeUp;
		return this;
	}
	public String getMinReachTimeDown() {
		return minReachTimeDown;
	}
	public MostUseItem setMinReachTimeDown(String minReachTimeDown) {
		this.minReachTimeDown = minReachTimeDown;
		return this;
	}
	
}
