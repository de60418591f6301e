package com.bradenex.xbus.bean;

/**
 * A distance as display text: the value and its unit (米 or 公里).
 */
public class Distance {
    private String value;
    private String unit;

    public String getValue() {
        return value;
    }

    /**
     * Setters return this, so a Distance can be built in one chained expression.
     */
    public Distance setValue(String value) {
        this.value = value;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public Distance setUnit(String unit) {
        this.unit = unit;
        return this;
    }
}
