/*
 * Robolectric tests drive the order board of MarketActivity for au2508 against the test server and
 * check two things: the server's books for account "demo" (orders, positions, trades and accounts)
 * and what the board's tab pages show. The ticker is paused once for the class, so quotes hold
 * still. Before each test, openBoard logs in, opens the board and waits until the price field
 * shows 市价, so that text a test types is not overwritten by the board's resume. The tests locate
 * the tabs by pager page: 0 positions, 1 pending, 2 all orders, 3 trades and 4 trend. The rows,
 * rowsWhen and ordersWhen helpers poll through TestEnv.waitFor until a callable returns something
 * other than null.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ML.Models.EnumList;
import ML.Models.Trade.RspOrderOuterClass.RspOrder;
import app.position.TradeFragment;

/** Jobs 39, 43–47: the order board (MarketActivity's trade page, TradeFragment) and its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrderBoardTest extends TestEnv.WithServer {

    /**
     * Assigned afresh by openBoard before every test.
     */
    private MarketActivity market;

    @BeforeClass
    public static void pauseTicker() throws Exception {
        // The pause holds for the whole class, so a price read from the board, such as the ask,
        // bid or last price, is still the price when the order reaches the server.
        server.setTickerPaused(true);
    }

    @Before
    public void openBoard() throws Exception {
        TestEnv.tradeLogin();
        // Login must come first, because the board is opened for trading on the logged-in demo
        // account.
        market = TestEnv.openOrderBoard("au2508");
        // The board's resume sets the price field to the chosen price mode (市价 by default); typing
        // comes after it.
        TestEnv.waitFor(() -> {
            EditText price = market.findViewById(R.id.edt_for_price);
            return price != null && "市价".contentEquals(price.getText());
        }, 15);
    }

    /**
     * Index 3 of MarketActivity's fragment list is taken to be the trade page, and the cast fails
     * if that order changes.
     */
    private TradeFragment board() {
        return (TradeFragment) MarketActivity.getFragments(market).get(3);
    }

    /** The texts of the rows the tab's list shows (page 0 positions … 3 trades). */
    static List<String> rows(MarketActivity market, int page) {
        // Goes from the trade page through its pager adapter to the fragment for the given page
        // and takes that fragment's root view. The first RecyclerView found under the root is the
        // list that is read.
        View root = ((TradeFragment) MarketActivity.getFragments(market).get(3)).getPagerAdapter().getItem(page).getView();
        List<String> rows = new ArrayList<>();
        RecyclerView list = TestEnv.find(root, RecyclerView.class);
        // If there is no list, the result is an empty row list rather than an exception. Only rows
        // laid out as children are read, so rows scrolled out of view are not included.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(TestEnv.shownTexts(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Static so that other test classes can share it. Returns the rows once their joined text
     * contains the given text, which can sit in any row, for example a header such as 汇总(2).
     */
    static List<String> rowsWhen(final MarketActivity market, final int page, final String text) throws Exception {
        return TestEnv.waitFor(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> rows = rows(market, page);
                // Returning null tells waitFor to keep polling.
                return rows.toString().contains(text) ? rows : null;
            }
        }, 15);
    }

    /**
     * Returns every demo order in the given state once there are at least count of them. Matching
     * orders placed earlier count too, so a caller that needs one particular order must pick it
     * out itself.
     */
    private List<RspOrder> ordersWhen(final EnumList.MLOrderStateType state, final int count) throws Exception {
        return TestEnv.waitFor(new Callable<List<RspOrder>>() {
            @Override
            public List<RspOrder> call() {
                List<RspOrder> found = new ArrayList<>();
                for (RspOrder order : server.getOrders("demo")) {
                    if (order.getOrderState() == state) {
                        found.add(order);
                    }
                }
                return found.size() >= count ? found : null;
            }
        }, 30);
    }

    /** Limit orders are checked against the quote's limit prices, so a quote comes first. */
    private void placeLimitBuy(String price) throws Exception {
        TestEnv.quoteAgain(server, market);
        ((EditText) market.findViewById(R.id.edt_for_price)).setText(price);
        // llyt_buy_more is the buy button. With order confirmation on, it opens a dialog, and 下单
        // in that dialog sends the order.
        market.findViewById(R.id.llyt_buy_more).performClick();
        TestEnv.tapInDialog("下单");
    }

    @Test
    public void marketBuyFillsAndShowsAsPositionTradeAndFunds() throws Exception {
        // The price field still shows the default 市价 mode, so this is a market buy.
        market.findViewById(R.id.llyt_buy_more).performClick();
        TestEnv.tapInDialog("下单");
        assertNotNull("filled", ordersWhen(EnumList.MLOrderStateType.ML_ORDER_STATE_FINISHED, 1));
        assertEquals(1, server.getPositions("demo").size());
        // Position rows live on page 0, and the row for 沪金2508 must name the buy side.
        assertTrue(rowsWhen(market, 0, "沪金2508").get(0).contains("买"));
        // Switches the board to the trades tab, which is page 3, where the fill must show as an
        // opening trade.
        market.findViewById(R.id.frag_order_chengjiao).performClick();
        assertTrue(rowsWhen(market, 3, "沪金2508").get(0).contains("开"));
        // Equity: the CNY account plus the USD one at its rate, as the server books them.
        double equity = server.getAccounts("demo").get(0).getCurrDeposit() + server.getAccounts("demo").get(1).getCurrDeposit() * 7.1;
        // Both sides are formatted with %.2f, and the board's thousands separators are stripped.
        // For example, a CNY deposit of 100000 plus a USD deposit of 1000 gives 100000 + 1000 ×
        // 7.1 = 107100.00.
        assertEquals(String.format("%.2f", equity), TestEnv.waitFor(new Callable<String>() {
            @Override
            public String call() {
                String shown = ((TextView) market.findViewById(R.id.dyn_equity)).getText().toString().replace(",", "");
                return shown.equals(String.format("%.2f", equity)) ? shown : null;
            }
        }, 10));
    }

    @Test
    public void typedPriceOffTheTickIsRefused() throws Exception {
        ((EditText) market.findViewById(R.id.edt_for_price)).setText("750.01");
        market.findViewById(R.id.llyt_buy_more).performClick();
        assertEquals("请输入合法的价格：0.02的倍数", ShadowToast.getTextOfLatestToast());
        // Waits with a condition that never holds, so any order sent by mistake has time to reach
        // the server before the check.
        TestEnv.waitFor(TestEnv.never(), 2);
        // Passes if there are no orders at all, or if no order's text carries the refused price.
        assertTrue(server.getOrders("demo").isEmpty() || !server.getOrders("demo").toString().contains("750.01"));
    }

    @Test
    public void emptyLotsAreRefused() throws Exception {
        // Count taken before the click, because orders from earlier steps may already be on the
        // server.
        int before = server.getOrders("demo").size();
        ((EditText) market.findViewById(R.id.edt_count)).setText("");
        // llyt_sell_empty is the sell-to-open button. An empty lot count must stop it with a
        // toast.
        market.findViewById(R.id.llyt_sell_empty).performClick();
        assertEquals("手数不能为空", ShadowToast.getTextOfLatestToast());
        TestEnv.waitFor(TestEnv.never(), 2);
        assertEquals(before, server.getOrders("demo").size());
    }

    @Test
    public void limitOrderAwayFromThePriceIsPendingAndCanBeCancelled() throws Exception {
        // A limit of 740.00 is far from the quote, so the order queues instead of filling.
        placeLimitBuy("740.00");
        assertNotNull("queued", ordersWhen(EnumList.MLOrderStateType.ML_ORDER_STATE_QUEUED, 1));
        market.findViewById(R.id.frag_order_guadan).performClick();
        List<String> rows = rowsWhen(market, 1, "740");
        // Exactly one pending row is expected, namely the order just queued.
        assertEquals(1, rows.size());
        View root = board().getPagerAdapter().getItem(1).getView();
        // Tapping the row's top area comes first and is followed by a short wait. The test then
        // taps the row's backhand view, and 确定 confirms the cancel.
        TestEnv.find(root, RecyclerView.class).getChildAt(0).findViewById(R.id.layout_top).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        TestEnv.find(root, RecyclerView.class).getChildAt(0).findViewById(R.id.backhand).performClick();
        TestEnv.tapInDialog("确定");
        assertNotNull("cancelled", ordersWhen(EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELED, 1));
    }

    @Test
    public void allOrdersTabShowsTheOrderAndCancelsIt() throws Exception {
        placeLimitBuy("741.00");
        // The local order number pins down this order, so that only its own change to canceled
        // ends the wait below.
        String orderNo = ordersWhen(EnumList.MLOrderStateType.ML_ORDER_STATE_QUEUED, 1).get(0).getLocalOrderNo();
        market.findViewById(R.id.frag_order_weituo).performClick();
        assertTrue(rowsWhen(market, 2, "741").get(0).contains("沪金2508"));
        View root = board().getPagerAdapter().getItem(2).getView();
        // Rows on the all-orders page use their own top view id, weituo_layout_top, not
        // layout_top.
        TestEnv.find(root, RecyclerView.class).getChildAt(0).findViewById(R.id.weituo_layout_top).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        TestEnv.find(root, RecyclerView.class).getChildAt(0).findViewById(R.id.backhand).performClick();
        TestEnv.tapInDialog("确定");
        // Returns null until the order with that number shows as canceled, which keeps waitFor
        // polling.
        assertNotNull("cancelled", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RspOrder order : server.getOrders("demo")) {
                    if (order.getLocalOrderNo().equals(orderNo) && order.getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_CANCELED) {
                        return true;
                    }
                }
                return null;
            }
        }, 15));
    }

    @Test
    public void tradesTabTogglesDetailAndTotal() throws Exception {
        // Two separate sell-to-open market orders are placed, with a pause after each. They should
        // make at least two trades that share one contract, one side and one open/close effect.
        for (int i = 0; i < 2; i++) {
            market.findViewById(R.id.llyt_sell_empty).performClick();
            TestEnv.tapInDialog("下单");
            TestEnv.waitFor(TestEnv.never(), 2);
        }
        // Every trade of the day in the detail; one row per contract, side and open/close in the total.
        java.util.Set<String> groups = new java.util.HashSet<>();
        for (ML.Models.Trade.RspTradeOuterClass.RspTrade trade : server.getTrades("demo")) {
            // The grouping key joins contract, direction and position effect. Two sells that both
            // open au2508 therefore give one key, and the total view should show one row per key.
            groups.add(trade.getContractNo() + trade.getDirection() + trade.getPositionEffect());
        }
        TextView tab = market.findViewById(R.id.frag_order_chengjiao);
        tab.performClick();
        // The first tap on the trades tab shows the detail view, whose header count equals the
        // server's number of trades.
        assertEquals("成交(明细)", tab.getText().toString());
        // The current rows are passed as the failure message, to show what the board had instead.
        assertNotNull(rows(market, 3).toString(), rowsWhen(market, 3, "汇总(" + server.getTrades("demo").size() + ")"));
        tab.performClick();
        assertEquals("成交(合计)", tab.getText().toString());
        List<String> total = rowsWhen(market, 3, "汇总(" + groups.size() + ")");
        // Both 1-lot sells filled at 760.00, so the total row joins them as 2 lots.
        assertTrue(rows(market, 3).toString(), total.toString().contains("沪金2508|开仓|卖|760.00|2|"));
    }

    @Test
    public void trendTabTogglesMinuteAndKLine() throws Exception {
        // One tab view both selects the trend page and switches it between minute chart and
        // K-line.
        TextView tab = market.findViewById(R.id.tv_trend);
        // The first tap only selects the page, which shows item 0 (the minute chart). Each later
        // tap flips between items 0 and 1, and the label follows.
        tab.performClick();
        androidx.viewpager.widget.ViewPager trend = board().getPagerAdapter().getItem(4).getView().findViewById(R.id.viewpager_trend);
        assertEquals(0, trend.getCurrentItem());
        tab.performClick();
        assertEquals(1, trend.getCurrentItem());
        assertTrue(tab.getText().toString(), !tab.getText().toString().contains("分时"));
        tab.performClick();
        assertEquals(0, trend.getCurrentItem());
        assertEquals("趋势(分时)", tab.getText().toString());
    }

    @Test
    public void fillIsNotifiedAndVibratesWhenTheUserAskedForIt() throws Exception {
        // Turns on vibration for fill reports. The stored value must be in place before the order
        // is sent.
        app.ui.dialog.SharedPrefs.put("chengjiaohuibao_zhendong", true);
        market.findViewById(R.id.llyt_buy_more).performClick();
        TestEnv.tapInDialog("下单");
        final android.os.Vibrator vibrator = (android.os.Vibrator) market.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // Robolectric's shadow reports how long the vibrator ran, and 0 means it has not run yet.
        // The fill must make it vibrate for 1000 ms.
        assertEquals(Long.valueOf(1000L), TestEnv.waitFor(new Callable<Long>() {
            @Override
            public Long call() {
                long vibrated = org.robolectric.Shadows.shadowOf(vibrator).getMilliseconds();
                return vibrated == 0 ? null : vibrated;
            }
        }, 15));
        // Running logs are keyed by the local date as yyyyMMdd, so the test looks up today's
        // lines.
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        assertNotNull("fill logged", TestEnv.waitFor(() -> {
            List<com.garrorix.smstar.Bean.RunningLogBean> lines = app.ui.dialog.MarketCache.getInstance().getRunningLogs(today);
            for (int i = 0; lines != null && i < lines.size(); i++) {
                // The fill's log line starts with the complete-fill push prefix and names the
                // contract, the lots and the buy side.
                if (lines.get(i).getMessage().startsWith("下单推送:(完全成交)") && lines.get(i).getMessage().contains("合约名称:沪金2508,手数:1,买卖方向:买入")) {
                    return true;
                }
            }
            return null;
        }, 15));
    }

    @Test
    public void twoFillsInARowRingAndBothShowWhenTheUserAskedForSound() throws Exception {
        // Turns on sound for fill reports. TestEnv.soundsPlayed is read once, and the list it
        // returns is checked after both fills.
        app.ui.dialog.SharedPrefs.put("chengjiaohuibao_lingsheng", true);
        List<Object> rang = TestEnv.soundsPlayed();
        for (int i = 0; i < 2; i++) {
            // Read before each buy, so the header the board must reach is always one more than the
            // count the server held at that moment.
            int held = server.getPositions("demo").size();
            market.findViewById(R.id.llyt_buy_more).performClick();
            TestEnv.tapInDialog("下单");
            // The fill's push reaches the board: the first fill's sound did not stop the second's.
            assertNotNull(rows(market, 0).toString(), rowsWhen(market, 0, "汇总(" + (held + 1) + ")"));
        }
        // There must be at least one sound for each of the two fills.
        assertNotNull("rang for each fill", TestEnv.waitFor(() -> rang.size() >= 2, 10));
    }

    @Test
    public void counterPriceOrdersWithoutConfirmationOpenAndClose() throws Exception {
        // With confirmation off, tapping buy or close sends the order at once, with no 下单 dialog.
        app.ui.dialog.SharedPrefs.put(app.chart.color.PreferenceKeys.ORDER_CONFIRM, false);
        int before = server.getOrders("demo").size();
        ((EditText) market.findViewById(R.id.edt_for_price)).setText("对手");
        TestEnv.quoteAgain(server, market);
        // tell_price is read as the ask that the buy should be priced at.
        final String ask = ((TextView) market.findViewById(R.id.tell_price)).getText().toString();
        market.findViewById(R.id.llyt_buy_more).performClick();
        RspOrder open = TestEnv.waitFor(new Callable<RspOrder>() {
            @Override
            public RspOrder call() {
                List<RspOrder> all = server.getOrders("demo");
                RspOrder last = all.get(all.size() - 1);
                // Only the newest order is looked at, and it must be the single order added by
                // this buy and already filled.
                return all.size() == before + 1 && last.getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_FINISHED ? last : null;
            }
        }, 15);
        assertNotNull("opened", open);
        // The counter price goes out as a limit order at that ask, not as a market order.
        assertEquals(EnumList.MLOrderType.ML_ORDER_TYPE_LIMIT, open.getOrderType());
        assertEquals(Double.parseDouble(ask), open.getLimitPrice(), 0.001);
        // The close button names the held side once the position is in.
        assertNotNull(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "平仓(多)".contentEquals(((TextView) market.findViewById(R.id.close_tv_bottom)).getText()) ? true : null;
            }
        }, 10));
        TestEnv.quoteAgain(server, market);
        // buy_price is read as the bid that the closing sell should be priced at.
        final String bid = ((TextView) market.findViewById(R.id.buy_price)).getText().toString();
        // With the long in place, the close button sends a sell that covers it.
        market.findViewById(R.id.llyt_close_out).performClick();
        RspOrder close = TestEnv.waitFor(new Callable<RspOrder>() {
            @Override
            public RspOrder call() {
                List<RspOrder> all = server.getOrders("demo");
                RspOrder last = all.get(all.size() - 1);
                return all.size() == before + 2 && last.getOrderState() == EnumList.MLOrderStateType.ML_ORDER_STATE_FINISHED ? last : null;
            }
        }, 15);
        assertNotNull("close filled", close);
        assertEquals(EnumList.MLSideType.ML_SIDE_SELL, close.getDirection());
        assertEquals(EnumList.MLPositionEffectType.ML_PositionEffect_COVER, close.getPositionEffect());
        assertEquals(Double.parseDouble(bid), close.getLimitPrice(), 0.001);
    }
}
