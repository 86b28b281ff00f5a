/*
 * Mutable state of one chart line, holding its drawing coordinates and the trading values it
 * stands for side by side. Each accessor reads or writes a single field with no checks or
 * conversions. Nothing here converts between y and price, so code that moves a line must set both.
 * Which order, condition or stop fields carry meaning depends on lineType; the others keep their
 * defaults of 0, 0.0, false or null.
 */
package com.garrorix.smstar.Bean;

/**
 * One horizontal line the user places on a chart to order, set stop-profit/stop-loss or a price
 * warning: where it is drawn (x of its label, y in the view's pixels), its label and what the
 * line stands for (price, volume, direction, the order or stop it belongs to). The original
 * trigger prices keep the stop's prices as loaded, before the user moves the line.
 */
public class LineEntity {

    /**
     * Stored as a plain int; values outside the five listed on getLineType are kept without
     * complaint.
     */
    private int lineType;
    /**
     * x, y and pointerX are independent pixel values; none is computed from another or from price.
     */
    private float x;
    private float y;
    private float pointerX;
    private String text;
    private String positionText;
    /**
     * false by default, so a new line starts unselected until setSelect(true).
     */
    private boolean select;
    /**
     * Independent of y: a line whose y changes keeps its old price until setPrice is called.
     */
    private double price;
    /**
     * The line's own lots; posiVolume below is stored separately, and nothing here caps volume at
     * posiVolume.
     */
    private int volume;
    private int direction;
    private int posiVolume;
    /**
     * An int here, while AgreementInfoBean keeps commodityType as a String, so copying between the
     * two needs a conversion.
     */
    private int commodityType;
    private String orderType;
    private int timeInForceType;
    private int triggerConditionType;
    private int mlTriggerControlType;
    /**
     * Links to the order, position, condition order or stop this line belongs to; all are null on
     * a new line, so it is tied to none until set.
     */
    private String localOrderNo;
    private String localPositionNo;
    private String conditionOrderID;
    private String stopSurplusAndLossID;
    private int stopLoss;
    /**
     * Current trigger prices, the ones that follow the user's edits.
     */
    private double stopLossTriggerPrice;
    private double stopSurplusTriggerPrice;
    /**
     * Nothing here copies the current trigger prices into these, so they change only through their
     * own setters; comparing them with the current pair shows a move, e.g. original 98.0 against
     * current 97.5 is a shift of 0.5.
     */
    private double originalStopLossTriggerPrice;
    private double originalStopSurplusTriggerPrice;
    /**
     * Over-price points are whole counts of ticks and default to 0.
     */
    private int stopLossOverPricePoints;
    private int levelOverPricePoints;
    /**
     * Set on its own; no code here derives it from price, volume or the trigger prices.
     */
    private double floss;

    /** 1 position line, 2 stop-profit line, 3 stop-loss line, 4 condition order, 5 price warning. */
    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getPointerX() {
        return pointerX;
    }

    public void setPointerX(float pointerX) {
        this.pointerX = pointerX;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Extra label of a position line (e.g. its floating profit). */
    public String getPositionText() {
        return positionText;
    }

    public void setPositionText(String positionText) {
        this.positionText = positionText;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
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

    public int getPosiVolume() {
        return posiVolume;
    }

    public void setPosiVolume(int posiVolume) {
        this.posiVolume = posiVolume;
    }

    public int getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(int commodityType) {
        this.commodityType = commodityType;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int getTimeInForceType() {
        return timeInForceType;
    }

    public void setTimeInForceType(int timeInForceType) {
        this.timeInForceType = timeInForceType;
    }

    public int getTriggerConditionType() {
        return triggerConditionType;
    }

    public void setTriggerConditionType(int triggerConditionType) {
        this.triggerConditionType = triggerConditionType;
    }

    public int getMlTriggerControlType() {
        return mlTriggerControlType;
    }

    public void setMlTriggerControlType(int mlTriggerControlType) {
        this.mlTriggerControlType = mlTriggerControlType;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getLocalPositionNo() {
        return localPositionNo;
    }

    public void setLocalPositionNo(String localPositionNo) {
        this.localPositionNo = localPositionNo;
    }

    public String getConditionOrderID() {
        return conditionOrderID;
    }

    public void setConditionOrderID(String conditionOrderID) {
        this.conditionOrderID = conditionOrderID;
    }

    public String getStopSurplusAndLossID() {
        return stopSurplusAndLossID;
    }

    public void setStopSurplusAndLossID(String stopSurplusAndLossID) {
        this.stopSurplusAndLossID = stopSurplusAndLossID;
    }

    public int getStopLoss() {
        return stopLoss;
    }

    public void setStopLoss(int stopLoss) {
        this.stopLoss = stopLoss;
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

    public double getOriginalStopLossTriggerPrice() {
        return originalStopLossTriggerPrice;
    }

    public void setOriginalStopLossTriggerPrice(double originalStopLossTriggerPrice) {
        this.originalStopLossTriggerPrice = originalStopLossTriggerPrice;
    }

    public double getOriginalStopSurplusTriggerPrice() {
        return originalStopSurplusTriggerPrice;
    }

    public void setOriginalStopSurplusTriggerPrice(double originalStopSurplusTriggerPrice) {
        this.originalStopSurplusTriggerPrice = originalStopSurplusTriggerPrice;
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
}
