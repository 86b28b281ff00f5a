/*
 * Drives the order board's positions tab end to end against the test server. Each test buys or
 * sells a position through the board, then closes or reverses it from the position's row. The
 * checks read the server's positions, orders and account figures, not only the screen. boughtRow,
 * row and positionsOn are package-private static helpers that other tests in the package can
 * reuse. The ticker stays paused for the whole class, so prices move only where a test sets them,
 * and each test logs in to trading before it starts.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import ML.Models.Trade.RspCurrencyAccountOuterClass.RspCurrencyAccount;
import ML.Models.Trade.RspOrderOuterClass.RspOrder;
import ML.Models.Trade.RspPositionDetailOuterClass.RspPositionDetail;
import app.position.TradeFragment;
import standin.StandInServer;

/** Job 42: close and reverse a position from the order board's positions tab (PositionFragment2). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class PositionTabTest extends TestEnv.WithServer {

    /**
     * A field rather than a local because the anonymous callables in the first test read it, and
     * those can only capture effectively-final locals.
     */
    private MarketActivity market;

    @BeforeClass
    public static void pauseTicker() throws Exception {
        // Pausing the ticker keeps quotes from drifting between a test's steps. The profit, equity
        // and limit-price asserts depend on prices that stay where setLastPrice puts them.
        server.setTickerPaused(true);
    }

    @Before
    public void loggedIn() throws Exception {
        // Every test places orders, so a trading login is needed before each one.
        TestEnv.tradeLogin();
    }

    /** Buys the lots on the board at the market; returns the position's row once the board shows a quote again. */
    static View boughtRow(MarketActivity market, StandInServer server, String contractNo, int lots) throws Exception {
        // A quote must be on the board before the buy button is pressed.
        TestEnv.quoteAgain(server, market);
        market.findViewById(R.id.llyt_buy_more).performClick();
        TestEnv.tapInDialog("下单");
        // positionsOn waits until the buy side adds up to exactly lots. A null result means it
        // never got there within the wait.
        assertNotNull("held on the server", positionsOn(server, contractNo, EnumList.MLSideType.ML_SIDE_BUY, lots));
        // The header's texts come back joined by '|'. Stripping the separators gives the same name
        // string that the position row starts with.
        String name = TestEnv.shownTexts(market.findViewById(R.id.contract_name_rest)).replace("|", "");
        // rowsWhen on page 0 waits until the positions tab shows a row for this contract.
        assertNotNull("shown", OrderBoardTest.rowsWhen(market, 0, name));
        // The fill's updates blank the board's quote until the next one.
        TestEnv.quoteAgain(server, market);
        // The row is looked up only after the second quote, so the caller gets a row bound with a
        // live quote.
        return row(market, 0, name);
    }

    /**
     * Searches only the children currently attached to the RecyclerView on the given pager page of
     * the fourth fragment (index 3, cast to TradeFragment). The match is the first child whose
     * texts begin with text followed by '|'. Returns null when nothing matches, which the tests
     * use to see that a row has gone.
     */
    static View row(MarketActivity market, int page, String text) {
        View root = ((TradeFragment) MarketActivity.getFragments(market).get(3)).getPagerAdapter().getItem(page).getView();
        RecyclerView list = TestEnv.find(root, RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestEnv.shownTexts(list.getChildAt(i)).startsWith(text + "|")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static List<RspPositionDetail> positionsOn(final StandInServer server, final String contractNo, final EnumList.MLSideType side,
                                               final int volume) throws Exception {
        return TestEnv.waitFor(new Callable<List<RspPositionDetail>>() {
            @Override
            public List<RspPositionDetail> call() {
                List<RspPositionDetail> found = new java.util.ArrayList<>();
                int held = 0;
                for (RspPositionDetail p : server.getPositions("demo")) {
                    // The server keeps commodity and contract apart, so "au" plus "2508" is
                    // matched against "au2508".
                    if ((p.getCommodityNo() + p.getContractNo()).equals(contractNo) && p.getDirection() == side) {
                        found.add(p);
                        held += p.getVolume();
                    }
                }
                // Volumes are summed across all matching details. Returning null keeps waitFor
                // polling until the total equals volume. With volume 0, the empty list is
                // non-null, so that call waits until the side holds no lots.
                return held == volume ? found : null;
            }
        }, 15);
    }

    private static RspCurrencyAccount cny() {
        // The first account of "demo". The equity check below adds the second account's deposit
        // times 7.1 to this one.
        return server.getAccounts("demo").get(0);
    }

    @Test
    public void closingAtTheMarketRemovesThePositionAndBooksTheProfit() throws Exception {
        market = TestEnv.openOrderBoard("au2508");
        View row = boughtRow(market, server, "au2508", 1);
        // Read before the close, so the assert checks the change rather than a total that earlier
        // tests may already have moved.
        double closedBefore = cny().getCloseProfit();
        // Set after the buy so that the close is made against 770.00.
        server.setLastPrice("SHFE", "au", "2508", 770.00);
        row.findViewById(R.id.layout_top).performClick();
        // Tapping the row expands it. Waiting on never() for one second lets the UI settle, and
        // the row is then fetched again because the expand rebinds it.
        TestEnv.waitFor(TestEnv.never(), 1);
        // The shiprice button on the expanded row closes the position, followed by one
        // confirmation.
        row(market, 0, "沪金2508").findViewById(R.id.shiprice).performClick();
        TestEnv.tapInDialog("确定");
        assertNotNull("closed", positionsOn(server, "au2508", EnumList.MLSideType.ML_SIDE_BUY, 0));
        // 10 points on a 1000-unit contract.
        assertEquals(closedBefore + 10000.0, cny().getCloseProfit(), 0.001);
        assertNotNull("row gone", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns null while the row is still listed, so waitFor keeps polling until the
                // row disappears.
                return row(market, 0, "沪金2508") == null ? true : null;
            }
        }, 10));
        market.findViewById(R.id.frag_order_chengjiao).performClick();
        // Page 3 of the tab pager lists fills. The close's fill row must carry the 10000.00
        // profit.
        assertTrue(OrderBoardTest.rowsWhen(market, 3, "平仓").toString().contains("10000.00"));
        // The board sums the funds again on the next quote.
        server.setLastPrice("SHFE", "au", "2508", 770.02);
        // For example, deposits of 1000000 and 100 give "1000710.00". The screen's text is
        // compared after its thousands separators are removed.
        final String equity = String.format("%.2f", cny().getCurrDeposit() + server.getAccounts("demo").get(1).getCurrDeposit() * 7.1);
        assertEquals(equity, TestEnv.waitFor(new Callable<String>() {
            @Override
            public String call() {
                String shown = ((TextView) market.findViewById(R.id.dyn_equity)).getText().toString().replace(",", "");
                return shown.equals(equity) ? shown : null;
            }
        }, 10));
    }

    @Test
    public void reverseFromTheLongPressMenuOpensTheOtherSide() throws Exception {
        market = TestEnv.openOrderBoard("au2512");
        View row = boughtRow(market, server, "au2512", 1);
        // Long-pressing the row opens the menu that offers the reverse choice.
        row.findViewById(R.id.layout_top).performLongClick();
        TestEnv.tapInDialog("反手");
        TestEnv.tapInDialog("确定");
        // By default a reverse opens the other side and keeps the held lots (locked position).
        TestEnv.tapInDialog("下单");
        // Both sides are checked, one lot each: a new short and the untouched long.
        assertNotNull("short opened", positionsOn(server, "au2512", EnumList.MLSideType.ML_SIDE_SELL, 1));
        assertNotNull("long kept", positionsOn(server, "au2512", EnumList.MLSideType.ML_SIDE_BUY, 1));
    }

    @Test
    public void reverseWithCloseAndOpenTurnsTheLongIntoAShort() throws Exception {
        // With this preference false, reversing closes the long before opening the short, which
        // the last two asserts check.
        app.ui.dialog.SharedPrefs.put(app.chart.color.PreferenceKeys.REVERSE_ORDER_MODE, false);
        market = TestEnv.openOrderBoard("rb2510");
        View row = boughtRow(market, server, "rb2510", 1);
        row.findViewById(R.id.layout_top).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        // The expanded row's backhand button reverses directly, asking for only one confirmation
        // and no order dialog.
        row(market, 0, "螺纹钢2510").findViewById(R.id.backhand).performClick();
        TestEnv.tapInDialog("确定");
        assertNotNull("long closed", positionsOn(server, "rb2510", EnumList.MLSideType.ML_SIDE_BUY, 0));
        assertNotNull("short opened", positionsOn(server, "rb2510", EnumList.MLSideType.ML_SIDE_SELL, 1));
    }

    @Test
    public void reverseAtOverPriceOnAShortBuysOneStepAboveTheAsk() throws Exception {
        // Stores the reverse-price setting that the reverse reads. The final assert checks the
        // limit price that results.
        app.ui.dialog.SharedPrefs.put("fanshou_price", 3);
        market = TestEnv.openOrderBoard("rb2601");
        TestEnv.quoteAgain(server, market);
        // The sell button opens a short, so the reverse here has to buy.
        market.findViewById(R.id.llyt_sell_empty).performClick();
        TestEnv.tapInDialog("下单");
        assertNotNull("short held", positionsOn(server, "rb2601", EnumList.MLSideType.ML_SIDE_SELL, 1));
        String name = TestEnv.shownTexts(market.findViewById(R.id.contract_name_rest)).replace("|", "");
        assertNotNull("shown", OrderBoardTest.rowsWhen(market, 0, name));
        TestEnv.quoteAgain(server, market);
        // The ask is read after a fresh quote and before the reverse. With the ticker paused, it
        // is still the counter price when the reverse is sent.
        double ask = Double.parseDouble(((TextView) market.findViewById(R.id.tell_price)).getText().toString());
        row(market, 0, name).findViewById(R.id.layout_top).performLongClick();
        TestEnv.tapInDialog("反手");
        TestEnv.tapInDialog("确定");
        TestEnv.tapInDialog("下单");
        assertNotNull("long opened", positionsOn(server, "rb2601", EnumList.MLSideType.ML_SIDE_BUY, 1));
        RspOrder buy = null;
        // Keeps the last buy order on 2601. The opening short was a sell, so only the reverse's
        // buy matches. If none were found, buy would stay null and the assert would throw.
        for (RspOrder order : server.getOrders("demo")) {
            if (order.getContractNo().equals("2601") && order.getDirection() == EnumList.MLSideType.ML_SIDE_BUY) {
                buy = order;
            }
        }
        // The default over price is one tick (1 on rb) beyond the counter price, the ask for a buy.
        assertEquals(ask + 1, buy.getLimitPrice(), 0.001);
    }

    @Test
    public void confirmingTheLongPressMenuWithNoChoiceRunsNoEarlierAction() throws Exception {
        market = TestEnv.openOrderBoard("GC2508");
        View row = boughtRow(market, server, "GC2508", 1);
        row.findViewById(R.id.layout_top).performLongClick();
        // Picks reverse, confirms, then cancels the order dialog, so nothing is sent.
        TestEnv.tapInDialog("反手");
        TestEnv.tapInDialog("确定");
        TestEnv.tapInDialog("取消");
        String name = TestEnv.shownTexts(market.findViewById(R.id.contract_name_rest)).replace("|", "");
        // A second long press, confirmed with no choice made this time. The earlier reverse must
        // not be replayed.
        row(market, 0, name).findViewById(R.id.layout_top).performLongClick();
        TestEnv.tapInDialog("确定");
        // Gives any dialog the confirmation might open one second to appear.
        TestEnv.waitFor(TestEnv.never(), 1);
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // No dialog still showing may contain the order confirmation text.
            assertFalse(dialog.isShowing() && TestEnv.shownTexts(dialog.getWindow().getDecorView()).contains("委托确认"));
        }
    }
}
