/*
 * Holds one stop order of a position as plain values, each with a getter and a setter, and none of
 * them is checked or derived from another.
 */
package com.github.mikephil.charting.data;

/**
 * One cloud stop order of a position, drawn as a price line at its trigger price. stopLoss 1 is
 * a stop-profit and 2 a stop-loss; orderType "0" is a market and "1" a limit order.
 */
public class StopLossProfit {

    /**
     * Three prices are kept apart: price, the stop-loss trigger price and the stop-surplus trigger
     * price. No setter copies one into another, so each stays 0 until it is set on its own.
     */
    private double price;
    /**
     * The field starts at 0, which is neither stop-profit (1) nor stop-loss (2), so an unfilled
     * object matches neither case.
     */
    private int stopLoss;
    /**
     * Unlike the int order types of the other order classes, this one is a String, so compare it
     * with equals: a value built at run time, such as String.valueOf(1), equals "1" but need not
     * be the same object.
     */
    private String orderType;
    private int volume;
    /**
     * The class defines no equals or hashCode, so two objects with the same ID still count as
     * different in collections.
     */
    private String stopSurplusAndLossID;
    private double stopLossTriggerPrice;
    private double stopSurplusTriggerPrice;
    /**
     * The point offsets are unchecked ints, so a negative or zero value is stored as given.
     */
    private int stopLossOverPricePoints;
    private int levelOverPricePoints;
    private double floss;
    private int timeInForceType;
    private int commodityType;
    /**
     * This direction is stored on the stop order itself, and nothing ties it to the direction of a
     * PositionData that lists the order, so the two can differ if they are set separately.
     */
    private int positionDirection;
    private int mlTriggerControlType;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getStopLoss() {
        return stopLoss;
    }

    public void setStopLoss(int stopLoss) {
        this.stopLoss = stopLoss;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getStopSurplusAndLossID() {
        return stopSurplusAndLossID;
    }

    public void setStopSurplusAndLossID(String stopSurplusAndLossID) {
        this.stopSurplusAndLossID = stopSurplusAndLossID;
    }

    public double getStopLossTriggerPrice() {
        return stopLossTriggerPrice;
    }

    public void setStopLossTriggerPrice(double stopLossTriggerPrice) {
        this.stopLossTriggerPrice = stopLossTriggerPrice;
    }

    public double getStopSurplusTriggerPrice() {
        return stopSurplusTriggerPrice;
    }

    public void setStopSurplusTriggerPrice(double stopSurplusTriggerPrice) {
        this.stopSurplusTriggerPrice = stopSurplusTriggerPrice;
    }

    public int getStopLossOverPricePoints() {
        return stopLossOverPricePoints;
    }

    public void setStopLossOverPricePoints(int stopLossOverPricePoints) {
        this.stopLossOverPricePoints = stopLossOverPricePoints;
    }

    public int getLevelOverPricePoints() {
        return levelOverPricePoints;
    }

    public void setLevelOverPricePoints(int levelOverPricePoints) {
        this.levelOverPricePoints = levelOverPricePoints;
    }

    public double getFloss() {
        return floss;
    }

    public void setFloss(double floss) {
        this.floss = floss;
    }

    public int getTimeInForceType() {
        return timeInForceType;
    }

    public void setTimeInForceType(int timeInForceType) {
        this.timeInForceType = timeInForceType;
    }

    public int getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(int commodityType) {
        this.commodityType = commodityType;
    }

    public int getPositionDirection() {
        return positionDirection;
    }

    public void setPositionDirection(int positionDirection) {
        this.positionDirection = positionDirection;
    }

    /**
     * The setter accepts any int, and no value range is enforced here.
     */
    public int getMlTriggerControlType() {
        return mlTriggerControlType;
    }

    public void setMlTriggerControlType(int mlTriggerControlType) {
        this.mlTriggerControlType = mlTriggerControlType;
    }
}
