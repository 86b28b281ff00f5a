// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.PositionData;

import java.util.List;

/**
 * A candle data set; it also carries the position lines drawn over the candles.
 */
public interface ICandleDataSet extends IDataSet<CandleEntry> {

    List<PositionData> getPositionDataList();
}
