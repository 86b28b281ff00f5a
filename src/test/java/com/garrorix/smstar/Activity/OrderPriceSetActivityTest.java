/*
 * Robolectric tests walk through OrderPriceSetActivity, which opens from SystemSetting in two
 * variants: order price and condition-order price. A test taps the options and checks which one
 * carries the yellow chosen background, along with the value saved in SharedPrefs under
 * "order_price" or "condition_price". Two tests also return to the order board and check the price
 * field it shows. Another places a buy to confirm that the latest-price mode prices the order.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.SharedPrefs;

/** Job 72: the order price mode and the condition-order price mode (OrderPriceSetActivity, source=order|condition). */
@RunWith(RobolectricTestRunner.class)
public class OrderPriceSetActivityTest extends TestEnv.WithServer {

    /**
     * The server is shared across tests, and the first test pauses its ticker. Without this
     * resume, later tests would run with frozen quotes.
     */
    @After
    public void resumeTicker() throws Exception {
        server.setTickerPaused(false);
    }

    /** The option the screen marks as chosen (the yellow background). */
    static boolean chosen(View option) {
        // Reads the drawable resource id that the background was built from, through Robolectric's
        // shadow. Any other background counts as not chosen.
        return shadowOf(option.getBackground()).getCreatedFromResId() == R.drawable.button_gray_stroke_yellow_bg;
    }

    @Test
    public void latestPriceModeFillsTheOrderBoardAndPricesTheOrder() throws Exception {
        TestEnv.logIn();
        // The board is opened by exchange, commodity and contract, and settings are opened from
        // it, so that backing out returns to this board.
        ActivityController<MarketActivity> market = TestEnv.openOrderBoard("SHFE", "au", "2508");
        ActivityController<SystemSetting> settings = SystemSettingTest.openSettings(market);
        settings.get().findViewById(R.id.order_price_set).performClick();
        ActivityController<OrderPriceSetActivity> prices = TestEnv.openNext(settings);
        assertEquals("下单价格方式设置", ((TextView) prices.get().findViewById(R.id.title)).getText().toString());
        // In the order variant, layout3 is hidden. The condition variant hides layout1 instead.
        assertEquals(View.GONE, prices.get().findViewById(R.id.layout3).getVisibility());
        prices.get().findViewById(R.id.zuixin).performClick();
        TestEnv.back(prices, settings);

        // Reopening the screen shows whether the choice was saved, not just marked on the open
        // screen.
        settings.get().findViewById(R.id.order_price_set).performClick();
        prices = TestEnv.openNext(settings);
        assertTrue(chosen(prices.get().findViewById(R.id.zuixin)));
        assertFalse(chosen(prices.get().findViewById(R.id.shijia)));
        TestEnv.back(prices, settings);
        TestEnv.back(settings, market);

        assertEquals("最新", ((TextView) market.get().findViewById(R.id.edt_for_price)).getText().toString());
        // A still price, so the latest price shown is the one the order board prices from; it is
        // sent again, as the board's resume may have reset its quote views after the last tick.
        server.setTickerPaused(true);
        // The ticker is paused and a short wait follows, so that a tick already in flight has
        // landed before the quote is sent again.
        TestEnv.waitFor(() -> false, 2);
        TestEnv.quoteAgain(server, market.get());
        TextView lastView = TestEnv.orderBoard(market).getView().findViewById(R.id.last_price);
        // The last price reads "--" until the quote has reached the board.
        TestEnv.waitFor(() -> !"--".contentEquals(lastView.getText()), 30);
        String last = lastView.getText().toString();
        int placed = server.getOrders("demo").size();
        market.get().findViewById(R.id.llyt_buy_more).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog names the contract, the price, the side and the lots, separated by "
        // , ". Its price must be the last price just read.
        assertEquals("沪金2508 , " + last + " , 买入 , 1", ((TextView) confirm.findViewById(R.id.txt_msg)).getText().toString());
        confirm.findViewById(R.id.btn_pos).performClick();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> server.getOrders("demo").size() == placed + 1, 30));
        // The order the server received first after the count taken above is the one checked, and
        // its limit must equal the shown last price.
        assertEquals(Double.parseDouble(last), server.getOrders("demo").get(placed).getLimitPrice(), 1e-9);
    }

    @Test
    public void conditionPriceModeIsSavedAndShownAgain() throws Exception {
        TestEnv.logIn();
        // SystemSetting is built on its own here, because this test only needs the settings
        // screens.
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        settings.get().findViewById(R.id.condition_price_set).performClick();
        ActivityController<OrderPriceSetActivity> prices = TestEnv.openNext(settings);
        assertEquals("条件单价格设置", ((TextView) prices.get().findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, prices.get().findViewById(R.id.layout1).getVisibility());
        // Before any tap, chaojia1 is the chosen condition mode.
        assertTrue(chosen(prices.get().findViewById(R.id.chaojia1)));
        prices.get().findViewById(R.id.shijia1).performClick();
        // Tapping shijia1 stores 8. The 7 is the value get returns when nothing is stored.
        assertEquals(8, SharedPrefs.get("condition_price", 7));
        TestEnv.back(prices, settings);

        settings.get().findViewById(R.id.condition_price_set).performClick();
        prices = TestEnv.openNext(settings);
        assertTrue(chosen(prices.get().findViewById(R.id.shijia1)));
        assertFalse(chosen(prices.get().findViewById(R.id.chaojia1)));
        // Changing the condition mode leaves "order_price" alone, so it still reads as its default
        // of 5.
        assertEquals(5, SharedPrefs.get("order_price", 5));
    }

    @Test
    public void aModeTappedAfterDroppingTheChosenOneIsChosenAndSaved() throws Exception {
        TestEnv.logIn();
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        settings.get().findViewById(R.id.order_price_set).performClick();
        ActivityController<OrderPriceSetActivity> prices = TestEnv.openNext(settings);
        // Tapping shijia and then zuixin must leave zuixin marked and stored as 1.
        prices.get().findViewById(R.id.shijia).performClick();
        prices.get().findViewById(R.id.zuixin).performClick();
        assertTrue(chosen(prices.get().findViewById(R.id.zuixin)));
        assertEquals(1, SharedPrefs.get("order_price", 5));
    }

    @Test
    public void tappingTheChosenModeAgainDropsItAndTheBoardFallsBackToMarket() throws Exception {
        TestEnv.logIn();
        ActivityController<MarketActivity> market = TestEnv.openOrderBoard("SHFE", "au", "2508");
        ActivityController<SystemSetting> settings = SystemSettingTest.openSettings(market);
        settings.get().findViewById(R.id.order_price_set).performClick();
        ActivityController<OrderPriceSetActivity> prices = TestEnv.openNext(settings);
        // The second tap on the chosen duishou unmarks it, which leaves no order mode chosen.
        prices.get().findViewById(R.id.duishou).performClick();
        prices.get().findViewById(R.id.duishou).performClick();
        assertFalse(chosen(prices.get().findViewById(R.id.duishou)));
        TestEnv.back(prices, settings);
        TestEnv.back(settings, market);
        // With no mode chosen, the board's price field falls back to 市价.
        assertEquals("市价", ((TextView) market.get().findViewById(R.id.edt_for_price)).getText().toString());
    }
}
