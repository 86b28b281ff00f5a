// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Line, bar, candle and bubble data drawn in one chart. Its data sets are those of all parts.
 */
public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private LineData mLineData;
    private BarData mBarData;
    private CandleData mCandleData;
    private BubbleData mBubbleData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public void setData(CandleData data) {
        mCandleData = data;
        notifyDataChanged();
    }

    public void setData(BubbleData data) {
        mBubbleData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public CandleData getCandleData() {
        return mCandleData;
    }

    public BubbleData getBubbleData() {
        return mBubbleData;
    }

    /** The parts in drawing order: bars, bubbles, lines, candles. */
    public List<ChartData> getAllData() {
        // Parts are listed here as bars, bubbles, lines, candles. MPAndroidChart lists them as
        // line, bar, scatter, candle, bubble, so a part's data index differs between the two.
        List<ChartData> data = new ArrayList<>();
        if (mBarData != null) {
            data.add(mBarData);
        }
        if (mBubbleData != null) {
            data.add(mBubbleData);
        }
        if (mLineData != null) {
            data.add(mLineData);
        }
        if (mCandleData != null) {
            data.add(mCandleData);
        }
        return data;
    }

    public ChartData getDataByIndex(int index) {
        List<ChartData> all = getAllData();
        // An index outside the parts gives null in this stub. MPAndroidChart passes the index
        // straight to the list, which throws.
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    public int getDataIndex(ChartData data) {
        return getAllData().indexOf(data);
    }

    @Override
    public void notifyDataChanged() {
        for (ChartData data : getAllData()) {
            data.notifyDataChanged();
        }
        calcMinMax();
    }

    @Override
    public void calcMinMaxY(float fromX, float toX) {
        for (ChartData data : getAllData()) {
            data.calcMinMaxY(fromX, toX);
        }
        calcMinMax();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void calcMinMax() {
        mDataSets = new ArrayList<>();
        for (ChartData data : getAllData()) {
            mDataSets.addAll(data.getDataSets());
        }
        super.calcMinMax();
    }

    /** The entry a highlight names; a highlight for any part (data index -1) looks in each part. */
    @Override
    public Entry getEntryForHighlight(Highlight highlight) {
        if (highlight == null) {
            return null;
        }
        ChartData data = getDataByIndex(highlight.getDataIndex());
        if (data != null) {
            return data.getEntryForHighlight(highlight);
        }
        for (ChartData part : getAllData()) {
            Entry e = part.getEntryForHighlight(highlight);
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
