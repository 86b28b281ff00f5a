// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.garrorix.smstar.Bean.PriceWarningBean;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.github.mikephil.charting.entity.BrokenLine;
import com.github.mikephil.charting.entity.ChannelLine;
import com.github.mikephil.charting.entity.GoldenLine;
import com.github.mikephil.charting.entity.HorizontalLine;
import com.github.mikephil.charting.entity.Node;
import com.github.mikephil.charting.entity.TrendLine;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.AnalysisLineHelper;
import com.github.mikephil.charting.utils.DateUtil;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Candles coloured rising (close above open), falling or neutral. It also carries the trading
 * lines drawn over the K-line: positions, their stop-profit/stop-loss orders, condition orders,
 * pending orders (guadan), the price warning and the user's analysis lines. Each kind shows
 * when both its flag and its "temp" flag (cleared while a drawing popup edits that kind) are set.
 */
public class CandleDataSet extends DataSet<CandleEntry> implements ICandleDataSet {

    /**
     * Fixed at 1 dp in this stub, which declares no setShadowWidth; MPAndroidChart's CandleDataSet
     * has setShadowWidth, which takes a width in dp.
     */
    private float mShadowWidth = Utils.convertDpToPixel(1f);
    /**
     * Fixed at 0.1 in this stub, which declares no setBarSpace; MPAndroidChart's CandleDataSet
     * lets callers change the space with setBarSpace.
     */
    private float mBarSpace = 0.1f;
    private int mIncreasingColor = BarDataSet.COLOR_NONE;
    private int mDecreasingColor = BarDataSet.COLOR_NONE;
    private int mNeutralColor = BarDataSet.COLOR_NONE;
    /**
     * This stub declares no setShadowColor, so this stays COLOR_NONE and getShadowColor returns
     * the body colour from getCandleColor; MPAndroidChart's CandleDataSet lets callers set a
     * separate shadow colour with setShadowColor.
     */
    private int mShadowColor = BarDataSet.COLOR_NONE;
    private boolean mShadowColorSameAsCandle = false;
    private Paint.Style mIncreasingPaintStyle = Paint.Style.STROKE;
    private Paint.Style mDecreasingPaintStyle = Paint.Style.FILL;
    private boolean mCustomCandleColor;

    private List<PositionData> mPositionDataList;
    private boolean mShowPositionLine;
    private boolean mShowPositionTemp = true;
    private boolean mShowStopLossLine;
    private boolean mShowStopLossTemp = true;
    private List<ConditionOrderData> mOrderDataList;
    private boolean mShowOrder;
    private boolean mShowOrderTemp = true;
    private List<ConditionOrderData> mGuadanDataList;
    private boolean mShowGuadan;
    private boolean mShowGuadanTemp = true;
    private PriceWarningBean mPriceWarningBean;
    private boolean mShowWarning;
    private boolean mShowWarningTemp = true;
    private List<AnalysisLine> mAnalysisDataList;
    private boolean mShowAnalysis;
    private boolean mShowAnalysisTemp = true;
    private AnalysisLineHelper mAnalysisLineHelper;

    private Paint mLinePaint;
    private Paint mLabelPaint;
    private final DecimalFormat mProfitFormat = new DecimalFormat("0.00");

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    @Override
    protected float entryLow(CandleEntry e) {
        return e.getLow();
    }

    @Override
    protected float entryHigh(CandleEntry e) {
        return e.getHigh();
    }

    public float getShadowWidth() {
        return mShadowWidth;
    }

    /** The gap left on each side of a body, as a fraction of one x unit. */
    public float getBarSpace() {
        return mBarSpace;
    }

    public void setIncreasingColor(int color) {
        mIncreasingColor = color;
    }

    public void setDecreasingColor(int color) {
        mDecreasingColor = color;
    }

    public void setNeutralColor(int color) {
        mNeutralColor = color;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        mIncreasingPaintStyle = style;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        mDecreasingPaintStyle = style;
    }

    public void setShadowColorSameAsCandle(boolean same) {
        mShadowColorSameAsCandle = same;
    }

    public void setCustomCandleColor(boolean customCandleColor) {
        mCustomCandleColor = customCandleColor;
    }

    /**
     * The body colour of an entry: its own colour (an Integer in its data) with custom colours
     * on, else the rising, falling or neutral colour, else the data set's colour.
     */
    public int getCandleColor(CandleEntry e, int index) {
        if (mCustomCandleColor && e.getData() instanceof Integer) {
            return (Integer) e.getData();
        }
        int color = e.getClose() > e.getOpen() ? mIncreasingColor : (e.getClose() < e.getOpen() ? mDecreasingColor : mNeutralColor);
        return color == BarDataSet.COLOR_NONE ? getColor(index) : color;
    }

    public int getShadowColor(CandleEntry e, int index) {
        if (mShadowColorSameAsCandle || mShadowColor == BarDataSet.COLOR_NONE) {
            return getCandleColor(e, index);
        }
        return mShadowColor;
    }

    public Paint.Style getCandlePaintStyle(CandleEntry e) {
        if (mCustomCandleColor && e.getData() instanceof Integer) {
            return Paint.Style.FILL;
        }
        return e.getClose() > e.getOpen() ? mIncreasingPaintStyle : (e.getClose() < e.getOpen() ? mDecreasingPaintStyle : Paint.Style.STROKE);
    }

    @Override
    public List<PositionData> getPositionDataList() {
        return mPositionDataList;
    }

    public void setPositionDataList(List<PositionData> positionDataList) {
        mPositionDataList = positionDataList;
    }

    public void setShowPositionLine(boolean show) {
        mShowPositionLine = show;
    }

    public void setShowPositionTemp(boolean show) {
        mShowPositionTemp = show;
    }

    public void setShowStopLossLine(boolean show) {
        mShowStopLossLine = show;
    }

    public void setShowStopLossTemp(boolean show) {
        mShowStopLossTemp = show;
    }

    public void setOrderDataList(List<ConditionOrderData> orderDataList) {
        mOrderDataList = orderDataList;
    }

    public void setShowOrder(boolean show) {
        mShowOrder = show;
    }

    public void setShowOrderTemp(boolean show) {
        mShowOrderTemp = show;
    }

    public void setGuadanDataList(List<ConditionOrderData> guadanDataList) {
        mGuadanDataList = guadanDataList;
    }

    public void setShowGuadan(boolean show) {
        mShowGuadan = show;
    }

    public void setShowGuadanTemp(boolean show) {
        mShowGuadanTemp = show;
    }

    public void setPriceWarningBean(PriceWarningBean priceWarningBean) {
        mPriceWarningBean = priceWarningBean;
    }

    public void setShowWarning(boolean show) {
        mShowWarning = show;
    }

    public void setShowWarningTemp(boolean show) {
        mShowWarningTemp = show;
    }

    public void setAnalysisDataList(List<AnalysisLine> analysisDataList) {
        mAnalysisDataList = analysisDataList;
    }

    public void setShowAnalysis(boolean show) {
        mShowAnalysis = show;
    }

    public void setShowAnalysisTemp(boolean show) {
        mShowAnalysisTemp = show;
    }

    public void setAnalysisLineHelper(AnalysisLineHelper analysisLineHelper) {
        mAnalysisLineHelper = analysisLineHelper;
    }

    /**
     * Draws the trading and analysis lines over the candles. Analysis points are placed on the
     * candle whose start to end time holds the point's time, searched among the entries from
     * fromIndex to toIndex; a line with a point outside them is not shown.
     */
    public void drawTradingLines(Canvas c, Transformer trans, ViewPortHandler vph, int fromIndex, int toIndex) {
        if (mLinePaint == null) {
            mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(2f);
            mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLabelPaint.setTextSize(Utils.convertDpToPixel(12f));
        }
        float[] dashDot = new float[]{10f, 5f, 2f, 5f};
        float[] dash = new float[]{5f, 5f};
        if (mPositionDataList != null) {
            float lastY = Float.NaN;
            for (PositionData p : mPositionDataList) {
                if (p == null) {
                    break;
                }
                if (mShowPositionLine && mShowPositionTemp) {
                    float y = Math.max(vph.contentTop(), Math.min(vph.contentBottom(), priceToPixel(trans, (float) p.getPrice())));
                    String label = (p.getDirection() == 1 ? "多" : "空") + p.getVolume() + "手  " + mProfitFormat.format(p.getFloatProfit()) + p.getCurrencyNo();
                    // A label closer than one text height to the previous one goes below its line.
                    boolean above = Float.isNaN(lastY) || Math.abs(y - lastY) > Utils.calcTextHeight(mLabelPaint, label);
                    drawPriceLine(c, vph, y, label, Color.GRAY, dashDot, above);
                    lastY = y;
                }
                List<StopLossProfit> stops = p.getList();
                if (mShowStopLossLine && mShowStopLossTemp && stops != null) {
                    for (StopLossProfit s : stops) {
                        if (s == null) {
                            continue;
                        }
                        String label = s.getPrice() + "  " + (s.getStopLoss() == 1 ? "止盈" : "止损") + s.getVolume() + "手";
                        drawPriceLine(c, vph, priceToPixel(trans, (float) s.getPrice()), label, Color.WHITE, dashDot, true);
                    }
                }
            }
        }
        if (mShowOrder && mShowOrderTemp && mOrderDataList != null) {
            for (ConditionOrderData o : mOrderDataList) {
                if (o == null) {
                    continue;
                }
                String label = o.getDirection() == 1 ? o.getPrice() + ",买开" + o.getVolume() + "手"
                        : (o.getDirection() == 2 ? o.getPrice() + ",卖开" + o.getVolume() + "手" : "");
                drawPriceLine(c, vph, priceToPixel(trans, (float) o.getPrice()), label, Color.WHITE, dash, true);
            }
        }
        if (mShowGuadan && mShowGuadanTemp && mGuadanDataList != null) {
            for (ConditionOrderData o : mGuadanDataList) {
                if (o == null) {
                    continue;
                }
                String label = "挂单" + (o.getDirection() == 1 ? o.getPrice() + ",买" + o.getVolume() + "手"
                        : (o.getDirection() == 2 ? o.getPrice() + ",卖" + o.getVolume() + "手" : ""));
                drawPriceLine(c, vph, priceToPixel(trans, (float) o.getPrice()), label, Color.WHITE, dash, true);
            }
        }
        if (mShowWarning && mShowWarningTemp && mPriceWarningBean != null) {
            drawWarning(c, trans, vph, mPriceWarningBean.getPriceTop(), dash);
            drawWarning(c, trans, vph, mPriceWarningBean.getPriceBottom(), dash);
        }
        if (mShowAnalysis && mShowAnalysisTemp && mAnalysisLineHelper != null && mAnalysisDataList != null) {
            for (AnalysisLine line : new ArrayList<>(mAnalysisDataList)) {
                if (line != null && line.getLineAnalysisEntity() != null) {
                    drawAnalysisLine(c, trans, vph, line, fromIndex, toIndex);
                }
            }
        }
    }

    private void drawWarning(Canvas c, Transformer trans, ViewPortHandler vph, String price, float[] dash) {
        if (TextUtils.isEmpty(price)) {
            return;
        }
        float value;
        try {
            value = Float.parseFloat(price);
        } catch (NumberFormatException e) {
            return;
        }
        float y = priceToPixel(trans, value);
        // A warning price outside the visible prices is not drawn.
        if (y >= vph.contentTop() && y <= vph.contentBottom()) {
            drawPriceLine(c, vph, y, "预警价格：" + price, Color.WHITE, dash, true);
        }
    }

    private void drawAnalysisLine(Canvas c, Transformer trans, ViewPortHandler vph, AnalysisLine line, int fromIndex, int toIndex) {
        line.setLeft(vph.contentLeft());
        line.setRight(vph.contentRight());
        line.setTop(vph.contentTop());
        line.setBottom(vph.contentBottom());
        switch (line.getLineAnalysisEntity().getAnalysisType()) {
            case 0:
                HorizontalLine horizontal = line.getHorizontalLine();
                if (horizontal != null) {
                    horizontal.y = priceToPixel(trans, horizontal.price);
                    line.setShow(true);
                    mAnalysisLineHelper.drawHorizontalLine(c, line);
                }
                break;
            case 1:
                TrendLine trend = line.getTrendLine();
                if (trend != null && placeNodes(trans, fromIndex, toIndex, line, trend.point1, trend.point2)) {
                    mAnalysisLineHelper.drawTrendLine(c, line);
                }
                break;
            case 2:
                ChannelLine channel = line.getChannelLine();
                if (channel != null && placeNodes(trans, fromIndex, toIndex, line, channel.point1, channel.point2, channel.point3)) {
                    mAnalysisLineHelper.drawChannelLine(c, line);
                }
                break;
            case 3:
                BrokenLine broken = line.getBrokenLine();
                if (broken != null && broken.mNodes != null
                        && placeNodes(trans, fromIndex, toIndex, line, broken.mNodes.toArray(new Node[0]))) {
                    mAnalysisLineHelper.drawBrokenLine(c, line);
                }
                break;
            case 4:
                GoldenLine golden = line.getGoldenLine();
                if (golden != null && placeNodes(trans, fromIndex, toIndex, line, golden.point1, golden.point2)) {
                    mAnalysisLineHelper.drawGoldenLine(c, line);
                }
                break;
            default:
                break;
        }
    }

    /** Puts each node on its candle (middle of the candle, at its price); false if one is missing. */
    private boolean placeNodes(Transformer trans, int fromIndex, int toIndex, AnalysisLine line, Node... nodes) {
        boolean found = true;
        float[] pt = new float[2];
        for (Node node : nodes) {
            if (node == null) {
                continue;
            }
            CandleEntry entry = findCandle(node, fromIndex, toIndex);
            if (entry == null) {
                found = false;
                break;
            }
            pt[0] = entry.getX() + CandleData.X_SHIFT;
            pt[1] = node.price;
            trans.pointValuesToPixel(pt);
            node.x = pt[0];
            node.y = pt[1];
        }
        line.setShow(found);
        return found;
    }

    /** The candle whose start to end time (both included) holds the node's time. */
    private CandleEntry findCandle(Node node, int fromIndex, int toIndex) {
        long time = timeOf(node.time);
        if (time < 0) {
            return null;
        }
        int low = Math.max(0, fromIndex);
        int high = Math.min(getEntryCount() - 1, toIndex);
        // Entries are in time order: find the last one starting at or before the node's time.
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            long start = timeOf(getEntryForIndex(mid).getTime());
            if (start >= 0 && start <= time) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        CandleEntry entry = getEntryForIndex(low);
        if (entry == null) {
            return null;
        }
        long start = timeOf(entry.getTime());
        long end = timeOf(entry.getEndTime());
        return start >= 0 && start <= time && time <= end ? entry : null;
    }

    private static long timeOf(String text) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        try {
            Date date = DateUtil.YmdHmsToDate(text);
            return date == null ? -1 : date.getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    private static float priceToPixel(Transformer trans, float price) {
        float[] pt = new float[]{0f, price};
        trans.pointValuesToPixel(pt);
        return pt[1];
    }

    /** A dashed line across the content with its label on a translucent box at the left. */
    private void drawPriceLine(Canvas c, ViewPortHandler vph, float y, String label, int color, float[] dash, boolean above) {
        mLinePaint.setColor(color);
        mLinePaint.setPathEffect(new DashPathEffect(dash, 0f));
        Path path = new Path();
        path.moveTo(vph.contentLeft(), y);
        path.lineTo(vph.contentRight(), y);
        c.drawPath(path, mLinePaint);
        if (TextUtils.isEmpty(label)) {
            return;
        }
        int height = Utils.calcTextHeight(mLabelPaint, label);
        int width = Utils.calcTextWidth(mLabelPaint, label);
        float left = vph.contentLeft() + 4f;
        mLabelPaint.setColor(Color.parseColor("#33ffffff"));
        if (above) {
            c.drawRect(left, y - height - 4f, left + width + 2f, y, mLabelPaint);
        } else {
            c.drawRect(left, y, left + width + 2f, y + height + 4f, mLabelPaint);
        }
        mLabelPaint.setColor(color == Color.GRAY ? Color.WHITE : color);
        c.drawText(label, left + 1f, above ? y - 2f : y + height + 1f, mLabelPaint);
    }
}
