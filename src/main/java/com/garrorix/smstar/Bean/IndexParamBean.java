package com.garrorix.smstar.Bean;

import java.io.Serializable;

/**
 * One parameter of a technical index, e.g. MACD's short period 12 with its valid range 2-200.
 * A max value of 0 means there is no upper bound.
 */
public class IndexParamBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int value;
    private int minValue;
    private int maxValue;

    public IndexParamBean(String name, int value, int minValue, int maxValue) {
        this.name = name;
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /** The valid range as shown to the user, e.g. "2-200" or "≥1". */
    public String getLimit() {
        return maxValue > 0 ? minValue + "-" + maxValue : "≥" + minValue;
    }

    /** Digits the input field accepts: those of the largest valid value. */
    public int getMaxLength() {
        return String.valueOf(maxValue > 0 ? maxValue : Integer.MAX_VALUE).length();
    }
}
