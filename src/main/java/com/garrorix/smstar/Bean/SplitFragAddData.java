/*
 * A mutable holder, filled field by field through setters, for one split stop order before it is
 * sent. Order type, time in force and commodity type are held as strings rather than EnumList
 * enums, so turning them into an order means matching that text. The holder is Serializable, so a
 * filled entry can be passed or stored as a whole.
 */
package com.garrorix.smstar.Bean;

import java.io.Serializable;

/**
 * One split stop order of the split stop-profit/stop-loss screens: one lot of a position with its
 * trigger price, over-price points, order type and time in force, ready to send as a
 * stop-profit/stop-loss order.
 */
public class SplitFragAddData implements Serializable {

    /**
     * Fixed so that serialized entries still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Identity fields start as null, not empty strings, until their setters run.
     */
    private String commdity;
    private String commodityType;
    private String contractno;
    private String exchangeno;
    /**
     * number and volume are separate ints that both default to 0, so a value never set cannot be
     * told apart from a real 0.
     */
    private int number;
    private int volume;
    /**
     * Text, not an enum, so a value outside the expected set is only caught when it is converted.
     */
    private String ordertype;
    private String timeInForceType;
    /**
     * Both trigger prices are doubles that default to 0.0, so an unset price reads as 0.0 and must
     * be checked before it is used as a trigger.
     */
    private double stopSurplusTriggerPrice;
    private double stoplosstrigger;
    /**
     * The two over-price point counts have setters only. Their values are still serialized with
     * the object.
     */
    private int levelover;
    private int stoplossover;
    /**
     * A string kept as the name stands, with no parsing here.
     */
    private String fudongzhisun;

    public String getCommdity() {
        return commdity;
    }

    public void setCommdity(String commdity) {
        this.commdity = commdity;
    }

    public String getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(String commodityType) {
        this.commodityType = commodityType;
    }

    public String getContractno() {
        return contractno;
    }

    public void setContractno(String contractno) {
        this.contractno = contractno;
    }

    public String getExchangeno() {
        return exchangeno;
    }

    public void setExchangeno(String exchangeno) {
        this.exchangeno = exchangeno;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getTimeInForceType() {
        return timeInForceType;
    }

    public void setTimeInForceType(String timeInForceType) {
        this.timeInForceType = timeInForceType;
    }

    public double getStopSurplusTriggerPrice() {
        return stopSurplusTriggerPrice;
    }

    /**
     * Plain assignment with no check against the stop-loss price.
     */
    public void setStopSurplusTriggerPrice(double stopSurplusTriggerPrice) {
        this.stopSurplusTriggerPrice = stopSurplusTriggerPrice;
    }

    public double getStoplosstrigger() {
        return stoplosstrigger;
    }

    public void setStoplosstrigger(double stoplosstrigger) {
        this.stoplosstrigger = stoplosstrigger;
    }

    public void setLevelover(int levelover) {
        this.levelover = levelover;
    }

    public void setStoplossover(int stoplossover) {
        this.stoplossover = stoplossover;
    }

    public String getFudongzhisun() {
        return fudongzhisun;
    }

    public void setFudongzhisun(String fudongzhisun) {
        this.fudongzhisun = fudongzhisun;
    }

}
