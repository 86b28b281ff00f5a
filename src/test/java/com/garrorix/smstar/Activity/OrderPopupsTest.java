/*
 * Robolectric tests cover the order popups that MarketActivity opens: quick order, opening with
 * stops, the chart's draw-line order and stops, plus the condition-order list. Each test logs in,
 * opens the board or chart for its own contract and triggers a popup. It then reaches that popup
 * through TestEnv.lastWindow and polls the server's demo books until the result shows up. The
 * ticker is paused for the whole class, so a price read before a click is the price the server
 * fills at.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ML.Models.EnumList;
import ML.Models.Trade.RspOrderOuterClass.RspOrder;

/** Jobs 40, 41, 48, 49, 55: the order popups of MarketActivity (quick order, open with stops, draw-line order and stops) and the condition-order list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrderPopupsTest extends TestEnv.WithServer {

    /**
     * Each test sets this itself, because each one opens a different contract or screen.
     */
    private MarketActivity market;

    @BeforeClass
    public static void pauseTicker() throws Exception {
        server.setTickerPaused(true);
    }

    @Before
    public void loggedIn() throws Exception {
        TestEnv.tradeLogin();
    }

    /**
     * Orders match when commodity number plus contract number equals the key, for example "GC" +
     * "2508" = "GC2508". The wait ends only at exactly count matches, so an extra order keeps it
     * polling until it times out.
     */
    private static List<RspOrder> ordersOn(final String contractNo, final int count) throws Exception {
        return TestEnv.waitFor(new Callable<List<RspOrder>>() {
            @Override
            public List<RspOrder> call() {
                List<RspOrder> found = new java.util.ArrayList<>();
                for (RspOrder order : server.getOrders("demo")) {
                    if ((order.getCommodityNo() + order.getContractNo()).equals(contractNo)) {
                        found.add(order);
                    }
                }
                return found.size() == count ? found : null;
            }
        }, 15);
    }

    /**
     * Returns the first stop record whose joined commodity and contract number equals the key, and
     * keeps polling while there is none.
     */
    private static ML.Models.Trade.RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss stopOn(final String contractNo) throws Exception {
        return TestEnv.waitFor(new Callable<ML.Models.Trade.RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss>() {
            @Override
            public ML.Models.Trade.RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss call() {
                for (ML.Models.Trade.RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss stop : server.getStops("demo")) {
                    if ((stop.getCommodityNo() + stop.getContractNo()).equals(contractNo)) {
                        return stop;
                    }
                }
                return null;
            }
        }, 15);
    }

    @Test
    public void quickOrderPopupSellsAtTheMarket() throws Exception {
        market = TestEnv.openOrderBoard("au2512");
        // light_order opens the quick-order popup. Its tell_ll button sells, and 下单 confirms.
        market.findViewById(R.id.light_order).performClick();
        View popup = TestEnv.lastWindow();
        popup.findViewById(R.id.tell_ll).performClick();
        TestEnv.tapInDialog("下单");
        RspOrder order = ordersOn("au2512", 1).get(0);
        assertEquals(EnumList.MLSideType.ML_SIDE_SELL, order.getDirection());
        assertEquals(EnumList.MLOrderStateType.ML_ORDER_STATE_FINISHED, order.getOrderState());
    }

    @Test
    public void quickOrderPopupClosesAShortOneTickAboveTheAsk() throws Exception {
        // The short is opened first through the same popup's sell button, so that the later buy
        // has a position to close.
        market = TestEnv.openOrderBoard("GC2508");
        TestEnv.quoteAgain(server, market);
        market.findViewById(R.id.light_order).performClick();
        TestEnv.lastWindow().findViewById(R.id.tell_ll).performClick();
        TestEnv.tapInDialog("下单");
        assertNotNull("short", PositionTabTest.positionsOn(server, "GC2508", EnumList.MLSideType.ML_SIDE_SELL, 1));
        // The server holding the short is not enough. The test also waits until the activity's own
        // list carries a GC2508 entry with number 2, and only then closes.
        assertNotNull("held on the board", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (com.garrorix.smstar.Bean.AgreementInfoBean held : market.getAgreementList()) {
                    if ((held.getCommodityNo1() + held.getContractNo1()).equals("GC2508") && held.getNumber() == 2) {
                        return true;
                    }
                }
                return null;
            }
        }, 15));
        TestEnv.quoteAgain(server, market);
        market.findViewById(R.id.light_order).performClick();
        View popup = TestEnv.lastWindow();
        // 快速 buys one tick (0.1) above the ask, so the close of the short fills at once.
        ((TextView) popup.findViewById(R.id.for_price)).setText("快速");
        // The ask is read right after the fresh quote and before the close. For example, an ask of
        // 2300.0 must give a limit price of 2300.1.
        double ask = market.getSendMarketRespose().getAskPrice1();
        popup.findViewById(R.id.ping_ll).performClick();
        TestEnv.tapInDialog("下单");
        // The close is the second GC2508 order, so ordersOn must see exactly two.
        RspOrder close = ordersOn("GC2508", 2).get(1);
        assertEquals(EnumList.MLSideType.ML_SIDE_BUY, close.getDirection());
        assertEquals(ask + 0.1, close.getLimitPrice(), 0.001);
    }

    @Test
    public void openingWithStopPointsPlacesTheOrderAndItsStops() throws Exception {
        market = TestEnv.openOrderBoard("au2508");
        TestEnv.quoteAgain(server, market);
        // stop_profit_loss opens the popup that places an order together with stop-loss and
        // stop-profit points.
        market.findViewById(R.id.stop_profit_loss).performClick();
        View popup = TestEnv.lastWindow();
        ((TextView) popup.findViewById(R.id.et_shoushu)).setText("1");
        ((TextView) popup.findViewById(R.id.et_price)).setText("760.00");
        ((TextView) popup.findViewById(R.id.et_stop_loss)).setText("10");
        ((TextView) popup.findViewById(R.id.et_stop_profit)).setText("20");
        popup.findViewById(R.id.bt_sure).performClick();
        RspOrder order = ordersOn("au2508", 1).get(0);
        assertTrue(order.getHasSetStopSurplusAndLoss());
        // The points are sent on the order itself, and the stop record then holds the trigger
        // prices.
        assertEquals(10, order.getStopLossPoints());
        assertEquals(20, order.getStopSurplusPoints());
        // Filled at 760.00: the stop-loss 10 ticks below, the stop-profit 20 ticks above.
        ML.Models.Trade.RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss stop = stopOn("au2508");
        // au2508's tick is 0.02. That gives 760.00 − 10 × 0.02 = 759.80 for the stop-loss and
        // 760.00 + 20 × 0.02 = 760.40 for the stop-profit.
        assertEquals(759.80, stop.getStopLossTriggerPrice(), 0.001);
        assertEquals(760.40, stop.getStopSurplusTriggerPrice(), 0.001);
    }

    /** Opens the contract's detail on the minute chart, as a tap in the quote list does (flag 1), once its data is in. */
    private MarketActivity openMinuteChart(String contractNo) throws Exception {
        // Flag 1 opens the minute chart.
        final MarketActivity market = TestEnv.openMarket(contractNo, 1);
        assertNotNull("minute data", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The minute fragment is a private field and is read by reflection. Renaming the
                // field makes this fail with NoSuchFieldException.
                java.lang.reflect.Field minute = MarketActivity.class.getDeclaredField("minuteFragment");
                minute.setAccessible(true);
                return ((app.position.MinuteFragment) minute.get(market)).dataLoaded ? true : null;
            }
        }, 20));
        return market;
    }

    @Test
    public void lineDrawnOnTheChartIsSavedAsAConditionOrderAndListed() throws Exception {
        market = openMinuteChart("rb2510");
        // iv_order_start opens the draw-line order popup. Lines can only be drawn once the minute
        // data has loaded.
        market.findViewById(R.id.iv_order_start).performClick();
        View popup = TestEnv.lastWindow();
        // A new line starts at the previous settlement price; the user picks the side and saves it.
        ((android.widget.RadioGroup) popup.findViewById(R.id.rg_direction)).check(R.id.bt_buy);
        popup.findViewById(R.id.bt_save).performClick();
        ML.Models.Trade.RspQryConditionOrderOuterClass.RspQryConditionOrder condition = TestEnv.waitFor(
                new Callable<ML.Models.Trade.RspQryConditionOrderOuterClass.RspQryConditionOrder>() {
                    @Override
                    public ML.Models.Trade.RspQryConditionOrderOuterClass.RspQryConditionOrder call() {
                        return server.getConditionOrders("demo").isEmpty() ? null : server.getConditionOrders("demo").get(0);
                    }
                }, 15);
        assertNotNull("saved", condition);
        assertEquals(EnumList.MLSideType.ML_SIDE_BUY, condition.getDirection());
        assertEquals(1, condition.getVolume());
        // One lot on the buy side at 3250.0 is what a new, unmoved line saves.
        assertEquals(3250.0, condition.getStopPrice(), 0.001);
        // The board has the pushed order once its badge counts it.
        assertNotNull("counted", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition_number badge reads 1 only after the board has the pushed condition
                // order.
                return "1".equals(((TextView) market.findViewById(R.id.condition_number)).getText().toString()) ? true : null;
            }
        }, 15));

        market.findViewById(R.id.condition).performClick();
        // CloudStopTest.next gets the ListConditionActivity that the tap on condition started.
        ListConditionActivity list = CloudStopTest.next(market, ListConditionActivity.class);
        String shown = TestEnv.shownTexts(list.getWindow().getDecorView());
        // A list row joins name, state, side, trigger and lots, in the form 名称|待触发|买|>=price,N手.
        assertTrue(shown, shown.contains("螺纹钢2510|待触发|买|>=3250.0,1手"));
    }

    @Test
    public void stopLossDrawnFromThePositionLineIsPlacedOnTheServer() throws Exception {
        market = TestEnv.openOrderBoard("rb2601");
        // PositionTabTest.boughtRow buys one lot and waits for its position row, so the chart has
        // a position line to drag.
        PositionTabTest.boughtRow(market, server, "rb2601", 1);
        ((android.widget.RadioButton) market.findViewById(R.id.rb_more)).setChecked(true);
        assertNotNull("minute data", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                java.lang.reflect.Field minute = MarketActivity.class.getDeclaredField("minuteFragment");
                minute.setAccessible(true);
                return market.getCurrentPage() == 1 && ((app.position.MinuteFragment) minute.get(market)).dataLoaded ? true : null;
            }
        }, 20));
        // rl_stop_loss opens a popup that holds a DrawLineView with the position's line.
        market.findViewById(R.id.rl_stop_loss).performClick();
        View popup = TestEnv.lastWindow();
        com.garrorix.smstar.Weight.DrawLineView lines = TestEnv.find(popup, com.garrorix.smstar.Weight.DrawLineView.class);
        // The view's private lines list is read by reflection. The first entry's y is where the
        // position line is drawn, and the test waits until it exists.
        final java.lang.reflect.Field drawn = com.garrorix.smstar.Weight.DrawLineView.class.getDeclaredField("lines");
        drawn.setAccessible(true);
        float y = TestEnv.waitFor(new Callable<Float>() {
            @Override
            public Float call() throws Exception {
                List<?> shown = (List<?>) drawn.get(lines);
                return shown.isEmpty() ? null : ((com.garrorix.smstar.Bean.LineEntity) shown.get(0)).getY();
            }
        }, 10);
        // Dragging the position line downwards pulls out a stop-loss line below the price.
        long now = android.os.SystemClock.uptimeMillis();
        // Down, move and up share one down time and are 50 ms apart. The move and up events end 60
        // px lower, which drags the line below the position price.
        lines.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
        lines.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 100, y + 60, 0));
        lines.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 100, y + 60, 0));
        // A one-second pause lets the drag take effect before saving.
        TestEnv.waitFor(TestEnv.never(), 1);
        popup.findViewById(R.id.bt_save).performClick();
        ML.Models.Trade.RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss stop = stopOn("rb2601");
        assertNotNull("placed", stop);
        // Only a range is checked, because the price depends on the chart's scale. It must be
        // above 0 and below 3286, and the failure message shows the price.
        assertTrue(String.valueOf(stop.getStopLossTriggerPrice()), stop.getStopLossTriggerPrice() > 0 && stop.getStopLossTriggerPrice() < 3286);
        // Only a stop-loss was drawn, so the stop-profit trigger stays 0.
        assertEquals(0.0, stop.getStopSurplusTriggerPrice(), 0.001);
    }
}
