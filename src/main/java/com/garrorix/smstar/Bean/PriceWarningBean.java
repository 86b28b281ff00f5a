/*
 * Stores one warning's settings and trigger state in mutable fields. Every string field starts as
 * an empty string rather than null, so callers can test thresholds with isEmpty without a null
 * check, as long as no setter is passed null. The bean is Serializable, so it is kept in the cache
 * as a whole, including the selection flag.
 */
package com.garrorix.smstar.Bean;

import java.io.Serializable;

/**
 * A price warning on one contract, kept in MarketCache under "PriceWarning". The four thresholds
 * are texts and empty when unset: price above/below, and rise % above/below against the previous
 * settlement. A warning that fired is marked triggered with the time and the reason.
 */
public class PriceWarningBean implements Serializable {

    /**
     * Fixed so that stored warnings still deserialize after compatible changes to the class;
     * changing it makes earlier stored copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String exchangeNo = "";
    private String commodityNo = "";
    private String contractNo = "";
    private String contractName = "";
    /**
     * The thresholds are kept as text, so any comparison must parse them first, e.g. "3500" to
     * 3500.0. An empty string means that bound is off, and parsing it would throw
     * NumberFormatException.
     */
    private String priceTop = "";
    private String priceBottom = "";
    /**
     * The rise bounds are percentages, unlike the price bounds, so they are compared against a
     * computed percentage rather than the raw price.
     */
    private String increaseTop = "";
    private String increaseBottom = "";
    private String mark = "";
    /**
     * The triggered flag, triggerTime and triggerReason are independent fields that nothing keeps
     * in step. Code that marks a warning triggered must set the time and the reason as well, and
     * clear all three when re-arming it.
     */
    private boolean triggered;
    private String triggerTime = "";
    private String triggerReason = "";
    // Selection in the warning lists.
    private boolean selected;

    public String getExchangeNo() {
        return exchangeNo;
    }

    public void setExchangeNo(String exchangeNo) {
        this.exchangeNo = exchangeNo;
    }

    public String getCommodityNo() {
        return commodityNo;
    }

    public void setCommodityNo(String commodityNo) {
        this.commodityNo = commodityNo;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getPriceTop() {
        return priceTop;
    }

    public void setPriceTop(String priceTop) {
        this.priceTop = priceTop;
    }

    public String getPriceBottom() {
        return priceBottom;
    }

    public void setPriceBottom(String priceBottom) {
        this.priceBottom = priceBottom;
    }

    public String getIncreaseTop() {
        return increaseTop;
    }

    public void setIncreaseTop(String increaseTop) {
        this.increaseTop = increaseTop;
    }

    public String getIncreaseBottom() {
        return increaseBottom;
    }

    public void setIncreaseBottom(String increaseBottom) {
        this.increaseBottom = increaseBottom;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isTriggered() {
        return triggered;
    }

    /**
     * Only flips the flag; the trigger time and reason keep their old values.
     */
    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public String getTriggerReason() {
        return triggerReason;
    }

    public void setTriggerReason(String triggerReason) {
        this.triggerReason = triggerReason;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
