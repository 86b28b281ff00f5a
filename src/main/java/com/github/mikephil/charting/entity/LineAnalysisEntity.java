package com.github.mikephil.charting.entity;

import java.io.Serializable;

/**
 * Tool and style of an analysis line. analysisType: -1 none, 0 horizontal, 1 trend, 2 channel,
 * 3 broken, 4 golden section. lineCategory: 0 straight line, 1 ray, 2 segment. lineColor: 0 white,
 * 1 yellow, 2 green, 3 blue, 4 red. lineType: 0 solid, 1 long dash, 2 short dash, 3 dash-dot,
 * 4 dash-dot-dot. lineWidth: 0 to 4 for 1 to 5 dp. flag names the style popup that posted it.
 */
public class LineAnalysisEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int analysisType = -1;
    private int lineCategory;
    private int lineColor;
    private int lineType;
    private int lineWidth;
    private int flag;
    private LineSettingEntity lineSettingEntity = new LineSettingEntity();

    public LineAnalysisEntity() {
    }

    public LineAnalysisEntity(LineAnalysisEntity other) {
        analysisType = other.analysisType;
        lineCategory = other.lineCategory;
        lineColor = other.lineColor;
        lineType = other.lineType;
        lineWidth = other.lineWidth;
        flag = other.flag;
        if (other.lineSettingEntity != null) {
            lineSettingEntity = new LineSettingEntity(other.lineSettingEntity);
        }
    }

    public int getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(int analysisType) {
        this.analysisType = analysisType;
    }

    public int getLineCategory() {
        return lineCategory;
    }

    public void setLineCategory(int lineCategory) {
        this.lineCategory = lineCategory;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public LineSettingEntity getLineSettingEntity() {
        return lineSettingEntity;
    }
}
