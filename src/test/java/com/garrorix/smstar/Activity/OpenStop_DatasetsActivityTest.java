/*
 * Follows the per-commodity default stop points from the order board's settings to the orders the
 * server receives. orderAfterSetting, shared by both tests, edits the 沪金 row's profit and loss
 * fields and ticks its box when asked. It then leaves and reopens the screen to confirm the values
 * were kept, returns to the order board and buys at market. Finally it checks the confirm text's
 * ending and returns the one new order from the server, whose stop fields the tests compare with
 * the box's state.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ML.Models.Trade.RspOrderOuterClass;

/** Job 70: default stop-profit / stop-loss points per commodity (OpenStop_DatasetsActivity, from SystemSetting). */
@RunWith(RobolectricTestRunner.class)
public class OpenStop_DatasetsActivityTest extends TestEnv.WithServer {

    /**
     * From the order board's settings, sets 沪金's stop-profit and stop-loss points and its 是/否
     * box, then returns to the order board and buys at the market; the confirm dialog's text is
     * checked against the given ending and the server's order is returned.
     */
    private static RspOrderOuterClass.RspOrder orderAfterSetting(String profit, String loss, boolean use,
                                                                 String confirmEnding) throws Exception {
        TestEnv.logIn();
        ActivityController<MarketActivity> market = TestEnv.openOrderBoard("SHFE", "au", "2508");
        ActivityController<SystemSetting> settings = SystemSettingTest.openSettings(market);
        settings.get().findViewById(R.id.openstopdataset).performClick();
        ActivityController<OpenStop_DatasetsActivity> stops = TestEnv.openNext(settings);
        // TestEnv.row picks the row matching the commodity name, and that row's third and fourth
        // fields hold the profit and loss points.
        View row = TestEnv.row((ViewGroup) stops.get().findViewById(R.id.right_list), "沪金");
        ((TextView) row.findViewById(R.id.tv_item3)).setText(profit);
        ((TextView) row.findViewById(R.id.tv_item4)).setText(loss);
        // The box is ticked by a click, so its listener runs as it would on a tap. The reopened
        // row must then show both the checked state and the matching 是/否 text.
        if (use) {
            row.findViewById(R.id.cb_item5).performClick();
        }
        // The screen is left and opened again, so the assertions below read values loaded by a new
        // instance rather than the text just typed.
        TestEnv.back(stops, settings);

        settings.get().findViewById(R.id.openstopdataset).performClick();
        stops = TestEnv.openNext(settings);
        row = TestEnv.row((ViewGroup) stops.get().findViewById(R.id.right_list), "沪金");
        assertEquals(profit, ((TextView) row.findViewById(R.id.tv_item3)).getText().toString());
        assertEquals(loss, ((TextView) row.findViewById(R.id.tv_item4)).getText().toString());
        assertEquals(use, ((CheckBox) row.findViewById(R.id.cb_item5)).isChecked());
        assertEquals(use ? "是" : "否", ((CheckBox) row.findViewById(R.id.cb_item5)).getText().toString());
        TestEnv.back(stops, settings);
        TestEnv.back(settings, market);

        // Counts orders placed before this buy, so the new order sits at that index once the count
        // rises by one. For example, with 3 earlier orders it waits for 4 and returns index 3.
        int placed = server.getOrders("demo").size();
        market.get().findViewById(R.id.llyt_buy_more).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Each caller passes the ending it expects. With the box ticked, the ending lists the stop
        // points after the side and lot count.
        assertTrue(((TextView) confirm.findViewById(R.id.txt_msg)).getText().toString().endsWith(confirmEnding));
        confirm.findViewById(R.id.btn_pos).performClick();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> server.getOrders("demo").size() == placed + 1, 30));
        return server.getOrders("demo").get(placed);
    }

    @Test
    public void stopPointsMarkedYesGoWithTheOrder() throws Exception {
        // With the box ticked, the order must carry the flag together with profit points of 20 and
        // loss points of 10.
        RspOrderOuterClass.RspOrder order = orderAfterSetting("20", "10", true, "买入 , 1,止盈点数:20,止损点数:10");
        assertTrue(order.getHasSetStopSurplusAndLoss());
        assertEquals(20, order.getStopSurplusPoints());
        assertEquals(10, order.getStopLossPoints());
    }

    @Test
    public void stopPointsMarkedNoStayOffTheOrder() throws Exception {
        // Unticked, the same points must not reach the order: the flag is false and the profit
        // points stay 0.
        RspOrderOuterClass.RspOrder order = orderAfterSetting("20", "10", false, "买入 , 1");
        assertFalse(order.getHasSetStopSurplusAndLoss());
        assertEquals(0, order.getStopSurplusPoints());
    }
}
