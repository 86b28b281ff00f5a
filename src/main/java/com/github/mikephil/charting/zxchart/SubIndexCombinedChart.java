package com.github.mikephil.charting.zxchart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.utils.Utils;

/**
 * Combined chart of the volume and index panes of the K-line views; it can keep room above its
 * content for the description row.
 */
public class SubIndexCombinedChart extends CandleCombinedChart {

    public SubIndexCombinedChart(Context context) {
        super(context);
    }

    public SubIndexCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubIndexCombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With padding the top offset is the description's text height, so the row sits above the
     * bars; without it the bars start at the top.
     */
    public void setChartSetPadding(boolean padding) {
        float offset = 0;
        if (padding && mDescription != null) {
            offset = Utils.convertPixelsToDp(mDescription.getTextSize()) + 4;
        }
        setExtraTopOffset(offset);
    }
}
