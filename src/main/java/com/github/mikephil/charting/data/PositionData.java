/*
 * Holds one position line as plain values, each with a getter and a setter, plus a list of its
 * stop orders; nothing here computes or checks a value.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * One position drawn on a chart as a price line at its open price, with the stop-profit and
 * stop-loss orders attached to it. Direction 1 is long and 2 is short.
 */
public class PositionData {

    private String exchangeNo;
    private String commodityNo;
    private String contractNo;
    private double price;
    private int volume;
    /**
     * The direction starts at 0, which is neither long nor short, until setDirection is called.
     */
    private int direction;
    /**
     * This string is the position's only identifier, but the class defines no equals or hashCode,
     * so two objects with the same number stay distinct in collections.
     */
    private String localPositionNo;
    /**
     * The floating profit is stored as given and never recomputed from price or volume here, so it
     * keeps its last set value while the market moves.
     */
    private double floatProfit;
    private String currencyNo;
    private int commodityType;
    private List<StopLossProfit> list;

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

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getLocalPositionNo() {
        return localPositionNo;
    }

    public void setLocalPositionNo(String localPositionNo) {
        this.localPositionNo = localPositionNo;
    }

    public double getFloatProfit() {
        return floatProfit;
    }

    public void setFloatProfit(double floatProfit) {
        this.floatProfit = floatProfit;
    }

    public String getCurrencyNo() {
        return currencyNo;
    }

    public void setCurrencyNo(String currencyNo) {
        this.currencyNo = currencyNo;
    }

    public int getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(int commodityType) {
        this.commodityType = commodityType;
    }

    /**
     * The stop orders of this position; null when none were attached.
     */
    public List<StopLossProfit> getList() {
        return list;
    }

    /**
     * The setter keeps the caller's list object itself, not a copy, so adding to or removing from
     * that list later also changes what getList returns.
     */
    public void setList(List<StopLossProfit> list) {
        this.list = list;
    }
}
