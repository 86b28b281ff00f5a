// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BubbleEntry;

/**
 * A bubble data set.
 */
public interface IBubbleDataSet extends IDataSet<BubbleEntry> {
}
