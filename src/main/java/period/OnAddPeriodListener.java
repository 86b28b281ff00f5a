package period;

import kline.KLinePeriod;

/**
 * The add-period screen's cells report here: the "+" cell asks for a new period, a cell's delete
 * mark removes its period.
 */
public interface OnAddPeriodListener {

    void onAddPeriod();

    void onDeletePeriod(KLinePeriod period);
}
