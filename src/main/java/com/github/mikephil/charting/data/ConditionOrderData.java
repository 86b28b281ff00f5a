/*
 * Holds the fields of one order line as plain values, each with a getter and a setter; nothing is
 * checked, converted or derived.
 */
package com.github.mikephil.charting.data;

/**
 * One order drawn on a chart as a price line: a condition order (at its stop price) or a working
 * order (at its limit price). Direction 1 is buy and 2 is sell.
 */
public class ConditionOrderData {

    /**
     * Until set, the strings stay null and the numbers stay 0, so an object that was never filled
     * reads price 0 and direction 0, which is neither buy nor sell.
     */
    private String exchangeNo;
    private String commodityNo;
    private String contractNo;
    /**
     * The price is kept exactly as given, and no rounding to the tick size happens here.
     */
    private double price;
    private int volume;
    /**
     * This string is the only identifier, but the class defines no equals or hashCode, so two
     * objects with the same local order number still count as different in lists and maps.
     */
    private String localOrderNo;
    private int direction;
    private int orderType;
    private int commodityType;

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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getOrderType() {
        return orderType;
    }

    /**
     * The setter takes any int without checking it against known order types.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(int commodityType) {
        this.commodityType = commodityType;
    }
}
