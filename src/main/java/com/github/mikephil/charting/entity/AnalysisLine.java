package com.github.mikephil.charting.entity;

import ML.Domain.History.DomainModel.EnumTimeUnitOuterClass;

import java.io.Serializable;

/**
 * One drawn analysis line: its tool and style, the shape of that tool (the other shapes stay
 * null), the contract and K-line period it was drawn on, and the pixel bounds it is drawn within.
 * Lines are saved per contract and period under files/LineAnalysis.
 */
public class AnalysisLine implements Serializable {

    private static final long serialVersionUID = 1L;

    private LineAnalysisEntity lineAnalysisEntity;
    private HorizontalLine horizontalLine;
    private TrendLine trendLine;
    private ChannelLine channelLine;
    private BrokenLine brokenLine;
    private GoldenLine goldenLine;

    private boolean done;
    private boolean locked;
    private boolean select;
    private boolean show = true;

    private String exchangeNo;
    private String commodityNo;
    private String contractNo;
    private EnumTimeUnitOuterClass.EnumTimeUnit timeUnit;
    private int marketDot;

    private float top;
    private float bottom;
    private float left;
    private float right;

    /**
     * A new line with a copy of the given style and an empty shape of its analysis type.
     */
    public AnalysisLine(LineAnalysisEntity entity) {
        setLineAnalysisEntity(entity);
        switch (entity.getAnalysisType()) {
            case 0:
                horizontalLine = new HorizontalLine();
                break;
            case 1:
                trendLine = new TrendLine();
                break;
            case 2:
                channelLine = new ChannelLine();
                break;
            case 3:
                brokenLine = new BrokenLine();
                break;
            case 4:
                goldenLine = new GoldenLine();
                break;
        }
    }

    public LineAnalysisEntity getLineAnalysisEntity() {
        return lineAnalysisEntity;
    }

    /**
     * Takes a copy of the style, so later edits of the toolbar entity do not reach this line.
     */
    public void setLineAnalysisEntity(LineAnalysisEntity entity) {
        this.lineAnalysisEntity = new LineAnalysisEntity(entity);
    }

    public HorizontalLine getHorizontalLine() {
        return horizontalLine;
    }

    public TrendLine getTrendLine() {
        return trendLine;
    }

    public ChannelLine getChannelLine() {
        return channelLine;
    }

    public BrokenLine getBrokenLine() {
        return brokenLine;
    }

    public GoldenLine getGoldenLine() {
        return goldenLine;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getExchangeNo() {
        return exchangeNo;
    }

    public void setExchangeNo(String exchangeNo) {
        this.exchangeNo = exchangeNo;
    }

    public void setCommodityNo(String commodityNo) {
        this.commodityNo = commodityNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public void setTimeUnit(EnumTimeUnitOuterClass.EnumTimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public int getMarketDot() {
        return marketDot;
    }

    public void setMarketDot(int marketDot) {
        this.marketDot = marketDot;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }
}
