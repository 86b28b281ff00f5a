/*
 * Robolectric tests for the dataset screen reached from settings, run against the test server from
 * TestEnv.WithServer. Each commodity row shows a tick size and an editable over-price tick count.
 * The first test saves 5 ticks for 沪金 and reopens the screen to see the value kept. It then places
 * a 超价 buy and checks that the confirm text and the server's limit price both equal the bid plus 5
 * ticks. The second test saves a count on another exchange's list and checks it after reopening.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 69: over-price ticks per commodity (DatasetActivity, from SystemSetting dataset). */
@RunWith(RobolectricTestRunner.class)
public class DatasetActivityTest extends TestEnv.WithServer {

    /**
     * The first test pauses the shared server's ticker to freeze the bid, so restarting it after
     * every test keeps later tests from running against a still quote.
     */
    @After
    public void resumeTicker() throws Exception {
        server.setTickerPaused(false);
    }

    /**
     * Finds a commodity's row in the right-hand list by its name, through TestEnv.row.
     */
    private static ViewGroup row(ActivityController<DatasetActivity> screen, String commodityName) {
        return (ViewGroup) TestEnv.row((ViewGroup) screen.get().findViewById(R.id.right_list), commodityName);
    }

    /**
     * tv_item4 is the editable tick count, while tv_item3 in the same row holds the commodity's
     * tick size.
     */
    private static TextView ticks(ActivityController<DatasetActivity> screen, String commodityName) {
        return row(screen, commodityName).findViewById(R.id.tv_item4);
    }

    @Test
    public void overPriceTicksMoveTheOrderBoardsOverPrice() throws Exception {
        TestEnv.logIn();
        ActivityController<MarketActivity> market = TestEnv.openOrderBoard("SHFE", "au", "2508");
        ActivityController<SystemSetting> settings = SystemSettingTest.openSettings(market);
        settings.get().findViewById(R.id.dataset).performClick();
        ActivityController<DatasetActivity> dataset = TestEnv.openNext(settings);
        // The tick size of 沪金 is 0.02, which the over-price sum below depends on.
        assertEquals("0.02", ((TextView) row(dataset, "沪金").findViewById(R.id.tv_item3)).getText().toString());
        // Setting the text and going back is enough to save it, as reopening the screen shows.
        ticks(dataset, "沪金").setText("5");
        TestEnv.back(dataset, settings);

        settings.get().findViewById(R.id.dataset).performClick();
        dataset = TestEnv.openNext(settings);
        assertEquals("5", ticks(dataset, "沪金").getText().toString());
        TestEnv.back(dataset, settings);
        TestEnv.back(settings, market);

        TextView bidView = TestEnv.orderBoard(market).getView().findViewById(R.id.buy_price);
        // The bid reads "--" until the first quote arrives, so prices are read only after that, up
        // to 30.
        TestEnv.waitFor(() -> !"--".contentEquals(bidView.getText()), 30);
        // A still price, so the bid shown is the one the order board prices from.
        server.setTickerPaused(true);
        // The predicate is never true, so this only lets time pass for a quote already in flight
        // to land before the bid is read.
        TestEnv.waitFor(() -> false, 2);
        ((TextView) market.get().findViewById(R.id.edt_for_price)).setText("超价");
        // Five ticks of 0.02 add 0.10, so a bid of 500.00 must give an order at 500.10.
        BigDecimal overPrice = new BigDecimal(bidView.getText().toString()).add(new BigDecimal("0.10"));
        // Counting orders first lets the new order be found at index placed, whatever orders came
        // before it.
        int placed = server.getOrders("demo").size();
        market.get().findViewById(R.id.llyt_buy_more).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("沪金2508 , " + overPrice.toPlainString() + " , 买入 , 1",
                ((TextView) confirm.findViewById(R.id.txt_msg)).getText().toString());
        confirm.findViewById(R.id.btn_pos).performClick();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> server.getOrders("demo").size() == placed + 1, 30));
        // The limit price comes back as a double, so it is compared within 1e-9 rather than
        // exactly.
        assertEquals(overPrice.doubleValue(), server.getOrders("demo").get(placed).getLimitPrice(), 1e-9);
    }

    @Test
    public void ticksOfAnotherExchangeAreSavedFromTheLeftList() throws Exception {
        TestEnv.logIn();
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        settings.get().findViewById(R.id.dataset).performClick();
        ActivityController<DatasetActivity> dataset = TestEnv.openNext(settings);
        TestEnv.row((ViewGroup) dataset.get().findViewById(R.id.exchange_list), "纽约商品交易所").performClick();
        // Waits a moment so the right list can refill with the chosen exchange's commodities.
        TestEnv.waitFor(() -> false, 1);
        // COMEX白银 has a tick size of 0.005 on this list.
        assertEquals("0.005", ((TextView) row(dataset, "COMEX白银").findViewById(R.id.tv_item3)).getText().toString());
        ticks(dataset, "COMEX白银").setText("7");
        TestEnv.back(dataset, settings);

        settings.get().findViewById(R.id.dataset).performClick();
        dataset = TestEnv.openNext(settings);
        // The reopened screen starts on the exchange that lists 沪金, so the saved COMEX value is
        // checked only after switching exchanges again.
        assertTrue(row(dataset, "沪金") != null);
        TestEnv.row((ViewGroup) dataset.get().findViewById(R.id.exchange_list), "纽约商品交易所").performClick();
        TestEnv.waitFor(() -> false, 1);
        assertEquals("7", ticks(dataset, "COMEX白银").getText().toString());
    }
}
