/*
 * Carries one stop-profit/stop-loss record as plain fields that the constructor fills and getters
 * read back. Only contractName and the open flag can change afterwards. Because a split record
 * gives two rows with the same ID, the ID alone does not tell rows apart; the pair of ID and
 * modeType does. Every field is a String, a primitive or an EnumList enum, and Java enums are
 * always serializable, so the whole object serializes as one piece.
 */
package com.garrorix.smstar.Bean;

import java.io.Serializable;

import ML.Models.EnumList;

/**
 * App-side copy of one RspQryStopSurplusAndLoss row. A record with both trigger prices becomes two
 * rows that share one ID; modeType ("止盈" or "止损") tells which half a row shows.
 */
public class MyselfRspQryStopSurplusAndLossOuterClass implements Serializable {

    /**
     * Pinned at 1 so serialized copies still deserialize after compatible changes; changing it
     * makes older serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Not unique within a list, since both halves of a split record carry the same value.
     */
    private String stopSurplusAndLossID;
    private EnumList.MLConditionStateType stopSurplusAndLossStatus;
    /**
     * Plain text rather than an enum, so a check on it must match the exact strings named in the
     * class comment.
     */
    private String modeType;
    private EnumList.MLTriggerPriceType triggerPriceType;
    private EnumList.MLTriggerControlType triggerControlType;
    private String exchangeNo;
    private String exchangeName;
    private EnumList.MLCommodityType commodityType;
    private String commodityNo;
    private String commodityName;
    private String contractNo;
    private String contractName;
    private EnumList.MLOrderType orderType;
    private int volume;
    private int triggerVolume;
    /**
     * Both trigger prices are stored on every row, so a row showing one half still carries the
     * other half's price; a display must choose by modeType.
     */
    private double stopLossTriggerPrice;
    private double stopSurplusTriggerPrice;
    /**
     * The two over-price point counts are separate ints, kept apart like the two trigger prices.
     */
    private int stopLossOverPricePoints;
    private int levelOverPricePoints;
    private EnumList.MLTimeInForceType timeCondition;
    private EnumList.MLSideType positionDirection;
    private double prePointPrice;
    private String localOrderNo;
    private String failReason;
    private String triggerDateTime;
    private String insertDateTime;
    private double floss;
    // Whether the row's action bar is expanded in the list.
    private boolean open;

    /**
     * Takes 27 values in field order. Several adjacent parameters share a type (exchangeNo and
     * exchangeName, commodityNo and commodityName, the two trigger prices, the two over-price
     * point counts, the two date-time strings), so swapped arguments compile silently and must be
     * checked by eye.
     */
    public MyselfRspQryStopSurplusAndLossOuterClass(String stopSurplusAndLossID,
                                                    EnumList.MLConditionStateType stopSurplusAndLossStatus,
                                                    String modeType,
                                                    EnumList.MLTriggerPriceType triggerPriceType,
                                                    EnumList.MLTriggerControlType triggerControlType,
                                                    String exchangeNo, String exchangeName,
                                                    EnumList.MLCommodityType commodityType,
                                                    String commodityNo, String commodityName,
                                                    String contractNo, String contractName,
                                                    EnumList.MLOrderType orderType,
                                                    int volume, int triggerVolume,
                                                    double stopLossTriggerPrice, double stopSurplusTriggerPrice,
                                                    int stopLossOverPricePoints, int levelOverPricePoints,
                                                    EnumList.MLTimeInForceType timeCondition,
                                                    EnumList.MLSideType positionDirection,
                                                    double prePointPrice, String localOrderNo, String failReason,
                                                    String triggerDateTime, String insertDateTime, double floss) {
        this.stopSurplusAndLossID = stopSurplusAndLossID;
        this.stopSurplusAndLossStatus = stopSurplusAndLossStatus;
        this.modeType = modeType;
        this.triggerPriceType = triggerPriceType;
        this.triggerControlType = triggerControlType;
        this.exchangeNo = exchangeNo;
        this.exchangeName = exchangeName;
        this.commodityType = commodityType;
        this.commodityNo = commodityNo;
        this.commodityName = commodityName;
        this.contractNo = contractNo;
        this.contractName = contractName;
        this.orderType = orderType;
        this.volume = volume;
        this.triggerVolume = triggerVolume;
        this.stopLossTriggerPrice = stopLossTriggerPrice;
        this.stopSurplusTriggerPrice = stopSurplusTriggerPrice;
        this.stopLossOverPricePoints = stopLossOverPricePoints;
        this.levelOverPricePoints = levelOverPricePoints;
        this.timeCondition = timeCondition;
        this.positionDirection = positionDirection;
        this.prePointPrice = prePointPrice;
        this.localOrderNo = localOrderNo;
        this.failReason = failReason;
        this.triggerDateTime = triggerDateTime;
        this.insertDateTime = insertDateTime;
        this.floss = floss;
    }

    public String getStopSurplusAndLossID() {
        return stopSurplusAndLossID;
    }

    public EnumList.MLConditionStateType getStopSurplusAndLossStatus() {
        return stopSurplusAndLossStatus;
    }

    public String getModeType() {
        return modeType;
    }

    public EnumList.MLTriggerPriceType getTriggerPriceType() {
        return triggerPriceType;
    }

    public EnumList.MLTriggerControlType getTriggerControlType() {
        return triggerControlType;
    }

    public String getExchangeNo() {
        return exchangeNo;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public EnumList.MLCommodityType getCommodityType() {
        return commodityType;
    }

    public String getCommodityNo() {
        return commodityNo;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getContractNo() {
        return contractNo;
    }

    public String getContractName() {
        return contractName;
    }

    /**
     * This is the only data field that can be replaced after construction. Other values need a new
     * instance.
     */
    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public EnumList.MLOrderType getOrderType() {
        return orderType;
    }

    public int getVolume() {
        return volume;
    }

    public int getTriggerVolume() {
        return triggerVolume;
    }

    public double getStopLossTriggerPrice() {
        return stopLossTriggerPrice;
    }

    public double getStopSurplusTriggerPrice() {
        return stopSurplusTriggerPrice;
    }

    public int getStopLossOverPricePoints() {
        return stopLossOverPricePoints;
    }

    public int getLevelOverPricePoints() {
        return levelOverPricePoints;
    }

    public EnumList.MLTimeInForceType getTimeCondition() {
        return timeCondition;
    }

    public EnumList.MLSideType getPositionDirection() {
        return positionDirection;
    }

    public double getPrePointPrice() {
        return prePointPrice;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getTriggerDateTime() {
        return triggerDateTime;
    }

    public String getInsertDateTime() {
        return insertDateTime;
    }

    public double getFloss() {
        return floss;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Toggled by the list to expand or collapse this row; the change is local to this object and
     * does not affect the other row that shares the ID.
     */
    public void setOpen(boolean open) {
        this.open = open;
    }
}
