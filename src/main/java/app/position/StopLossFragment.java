package app.position;

/**
 * The 止损 tab of the stop-profit/stop-loss screen of a position: the stop-profit tab's form and
 * list in stop-loss mode (the trigger price lies on the losing side of the last price, the order
 * carries the stop-loss trigger and over-price points, the list shows the stop-loss orders).
 */
public class StopLossFragment extends StopOrderFragment {

    @Override
    protected boolean isStopLoss() {
        return true;
    }
}
