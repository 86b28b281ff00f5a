/*
 * Tests cloud stop-profit and stop-loss orders on open positions. Each test logs in through
 * @Before, opens an order board for a contract, buys through PositionTabTest.boughtRow, opens
 * CheckStopActivity from the position row's expanded menu, fills a stop form inside one of its
 * fragments, and then polls the test server's stored stops for the expected contract and state.
 * next() finds a started screen by class and builds it, fragmentView() finds a fragment's view by
 * exact class, and stopsWhen() waits for stops that match commodity plus contract and a state. The
 * server's ticker is paused for the whole class, and the tests move prices with setLastPrice.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ML.Models.EnumList;
import ML.Models.Trade.RspQryStopSurplusAndLossOuterClass.RspQryStopSurplusAndLoss;
import app.position.StopLossFragment;

/** Jobs 52–54: cloud stop-profit/stop-loss set for a position (CheckStopActivity), split (CheckStopSplitActivity), reviewed (HightcloadActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class CloudStopTest extends TestEnv.WithServer {

    /**
     * Holds the board each test opened; JUnit makes a new instance for each test, so the field
     * does not carry over between tests.
     */
    private MarketActivity market;

    @BeforeClass
    public static void pauseTicker() throws Exception {
        // Paused once before any test, so quotes change only where a test sets them.
        server.setTickerPaused(true);
    }

    @Before
    public void loggedIn() throws Exception {
        // Runs before each test, so every test starts with a trade login.
        TestEnv.tradeLogin();
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // Polls for up to 15 seconds. Each attempt drains started intents from the activity until
        // one targets the wanted class, skipping the others, and null keeps the polling going.
        Intent intent = TestEnv.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent next = shadowOf(from).getNextStartedActivity();
                while (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
                    next = shadowOf(from).getNextStartedActivity();
                }
                return next;
            }
        }, 15);
        assertNotNull(screen.getSimpleName() + " opened", intent);
        // The matching intent is built and set up as a new activity of that class.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The match is on the exact class, so a subclass of type is not returned; the result
            // is null when no such fragment is attached.
            if (fragment.getClass() == type) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Buys a lot on the board and opens the position's cloud stop screen from its row, past the first-visit notice. */
    private CheckStopActivity stopScreenForBoughtPosition(MarketActivity market, String contractNo, int lots) throws Exception {
        View row = PositionTabTest.boughtRow(market, server, contractNo, lots);
        row.findViewById(R.id.layout_top).performClick();
        // Lets a second pass so the row can expand before its buttons are used.
        TestEnv.waitFor(TestEnv.never(), 1);
        // The row's first shown text is the contract name, which finds the same position row again
        // after the list has updated.
        String name = TestEnv.shownTexts(row).split("\\|")[0];
        PositionTabTest.row(market, 0, name).findViewById(R.id.checkstop).performClick();
        CheckStopActivity stops = next(market, CheckStopActivity.class);
        // Dismisses the notice shown on the first visit to the stop screen.
        TestEnv.tapInDialog("确定");
        return stops;
    }

    private static List<RspQryStopSurplusAndLoss> stopsWhen(final String contractNo, final EnumList.MLConditionStateType status) throws Exception {
        // Waits for up to 15 seconds for at least one of demo's stops that matches.
        return TestEnv.waitFor(new Callable<List<RspQryStopSurplusAndLoss>>() {
            @Override
            public List<RspQryStopSurplusAndLoss> call() {
                List<RspQryStopSurplusAndLoss> found = new java.util.ArrayList<>();
                for (RspQryStopSurplusAndLoss stop : server.getStops("demo")) {
                    // contractNo here is commodity plus contract: au2508 matches commodity au with
                    // contract 2508.
                    if ((stop.getCommodityNo() + stop.getContractNo()).equals(contractNo) && stop.getStopSurplusAndLossStatus() == status) {
                        found.add(stop);
                    }
                }
                // Null, not an empty list, keeps waitFor polling until a match appears.
                return found.isEmpty() ? null : found;
            }
        }, 15);
    }

    @Test
    public void stopLossSetForAPositionIsListedAndFiresWhenThePriceCrossesIt() throws Exception {
        market = TestEnv.openOrderBoard("au2508");
        CheckStopActivity stops = stopScreenForBoughtPosition(market, "au2508", 1);
        ((View) TestEnv.findShownText(stops.getWindow().getDecorView(), "止损").getParent()).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        // The stop-loss form lives in StopLossFragment's view, looked up once the tab has
        // switched.
        final View form = fragmentView(stops, StopLossFragment.class);
        addStop(form, "750.00");
        assertTrue("confirmed", TestEnv.toasted("添加成功"));
        assertNotNull("listed on the stop screen", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stop screen shows the price with two decimals (750.00), while the records
                // screen below shows one (750.0).
                return TestEnv.shownTexts(TestEnv.find(form, androidx.recyclerview.widget.RecyclerView.class))
                        .startsWith("沪金2508|买|止损|触发价:750.00|1|") ? true : null;
            }
        }, 5));
        // The new stop is stored in the ML_CONDITIONSTATE_NONE state, with only its stop-loss
        // trigger set and the stop-profit trigger left at 0.
        RspQryStopSurplusAndLoss stop = stopsWhen("au2508", EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE).get(0);
        assertEquals(750.00, stop.getStopLossTriggerPrice(), 0.001);
        assertEquals(0.0, stop.getStopSurplusTriggerPrice(), 0.001);

        market.findViewById(R.id.check_ll).performClick();
        // check_ll on the board opens the records screen, HightcloadActivity, which lists the
        // untriggered stop.
        HightcloadActivity records = next(market, HightcloadActivity.class);
        assertNotNull("listed", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.shownTexts(records.getWindow().getDecorView()).contains("沪金2508|买|止损|触发价:750.0|1|未触发") ? true : null;
            }
        }, 15));

        // 749 is below the 750 trigger of a long position's stop-loss, so the stop fires.
        server.setLastPrice("SHFE", "au", "2508", 749.00);
        assertNotNull("fired", stopsWhen("au2508", EnumList.MLConditionStateType.ML_CONDITIONSTATE_MATCH));
        // Zero lots on the buy side means the fired stop closed the position.
        assertNotNull("position closed", PositionTabTest.positionsOn(server, "au2508", EnumList.MLSideType.ML_SIDE_BUY, 0));
        // The record moves to the triggered tab.
        ((View) TestEnv.findShownText(records.getWindow().getDecorView(), "已触发").getParent()).performClick();
        assertNotNull("shown as filled", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.shownTexts(records.getWindow().getDecorView()).contains("触发价:750.0|1|已成交") ? true : null;
            }
        }, 15));
    }

    @Test
    public void splitStopProfitPlacesOneStopPerLot() throws Exception {
        market = TestEnv.openOrderBoard("au2512");
        ((TextView) market.findViewById(R.id.edt_count)).setText("2");
        CheckStopActivity stops = stopScreenForBoughtPosition(market, "au2512", 2);
        stops.findViewById(R.id.split).performClick();
        CheckStopSplitActivity split = next(stops, CheckStopSplitActivity.class);
        // Two seconds for the split screen to fill its rows from the position.
        TestEnv.waitFor(TestEnv.never(), 2);
        androidx.recyclerview.widget.RecyclerView rows = TestEnv.find(fragmentView(split, app.position.CheckSplitFragment.class),
                androidx.recyclerview.widget.RecyclerView.class);
        // One row for each of the two bought lots.
        assertEquals(2, rows.getChildCount());
        ((TextView) rows.getChildAt(0).findViewById(R.id.split_item_tv_item5)).setText("770.00");
        ((TextView) rows.getChildAt(1).findViewById(R.id.split_item_tv_item5)).setText("780.00");
        fragmentView(split, app.position.CheckSplitFragment.class).findViewById(R.id.split_addcheck).performClick();
        List<RspQryStopSurplusAndLoss> placed = TestEnv.waitFor(new Callable<List<RspQryStopSurplusAndLoss>>() {
            @Override
            public List<RspQryStopSurplusAndLoss> call() {
                List<RspQryStopSurplusAndLoss> found = new java.util.ArrayList<>();
                for (RspQryStopSurplusAndLoss stop : server.getStops("demo")) {
                    // Matched on the contract part alone, since 2512 is only used with au in this
                    // test.
                    if (stop.getContractNo().equals("2512")) {
                        found.add(stop);
                    }
                }
                return found.size() == 2 ? found : null;
            }
        }, 15);
        assertNotNull("two stops", placed);
        assertEquals(1, placed.get(0).getVolume());
        assertEquals(1, placed.get(1).getVolume());
        // Each stop holds one lot; the sum of the triggers, 770 + 780 = 1550, checks that both
        // prices were sent without depending on the order in which the server returns the stops.
        assertEquals(1550.0, placed.get(0).getStopSurplusTriggerPrice() + placed.get(1).getStopSurplusTriggerPrice(), 0.001);
    }

    @Test
    public void orderTypePickedOnASplitRowStaysPickedWhenTheRowIsBoundAgain() throws Exception {
        market = TestEnv.openOrderBoard("SI2509");
        CheckStopActivity stops = stopScreenForBoughtPosition(market, "SI2509", 1);
        stops.findViewById(R.id.split).performClick();
        CheckStopSplitActivity split = next(stops, CheckStopSplitActivity.class);
        TestEnv.waitFor(TestEnv.never(), 2);
        androidx.recyclerview.widget.RecyclerView rows = TestEnv.find(fragmentView(split, app.position.CheckSplitFragment.class),
                androidx.recyclerview.widget.RecyclerView.class);
        ((android.widget.Spinner) rows.getChildAt(0).findViewById(R.id.split_checksplito_price)).setSelection(1, false);
        TestEnv.waitFor(TestEnv.never(), 1);
        // The row scrolled out and back is bound again.
        rows.getAdapter().notifyItemChanged(0);
        TestEnv.waitFor(TestEnv.never(), 1);
        assertEquals("超价", ((android.widget.Spinner) rows.getChildAt(0).findViewById(R.id.split_checksplito_price)).getSelectedItem());
    }

    @Test
    public void removingTheStopProfitOfAStopThatAlsoHasAStopLossKeepsTheStopLossOverPricePoints() throws Exception {
        market = TestEnv.openOrderBoard("SI2509");
        TestEnv.quoteAgain(server, market);
        market.findViewById(R.id.llyt_sell_empty).performClick();
        // A one-lot sell at the market opens the short that the stop below protects.
        TestEnv.tapInDialog("下单");
        assertNotNull("short held", PositionTabTest.positionsOn(server, "SI2509", EnumList.MLSideType.ML_SIDE_SELL, 1));
        // A stop with both sides and over-price points, as a condition order's fill leaves one.
        app.ui.dialog.SessionManager.getInstance().getTradeSession().send("StopSurplusAndLoss/ReqStopSurplusAndLossAct",
                ML.Models.Trade.ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct.newBuilder()
                        .setActType(EnumList.MLActType.ML_ACT_INSERT).setExchangeNo("COMEX").setCommodityNo("SI").setContractNo("2509")
                        .setPositionDirection(EnumList.MLSideType.ML_SIDE_SELL).setVolume(1).setOrderType(EnumList.MLOrderType.ML_ORDER_TYPE_LIMIT)
                        .setStopSurplusTriggerPrice(30.0).setLevelOverPricePoints(2).setStopLossTriggerPrice(39.0).setStopLossOverPricePoints(3).build());
        // The stop's id is kept to find the same record after the remove.
        String id = stopsWhen("SI2509", EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE).get(0).getStopSurplusAndLossID();
        // The row's name is the board's contract-name texts joined without separators, followed by
        // |卖 for the sell side.
        String name = TestEnv.shownTexts(market.findViewById(R.id.contract_name_rest)).replace("|", "") + "|卖";
        assertNotNull("shown", OrderBoardTest.rowsWhen(market, 0, name));
        TestEnv.quoteAgain(server, market);
        PositionTabTest.row(market, 0, name).findViewById(R.id.layout_top).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        PositionTabTest.row(market, 0, name).findViewById(R.id.checkstop).performClick();
        CheckStopActivity stops = next(market, CheckStopActivity.class);
        TestEnv.tapInDialog("确定");
        // The existing stop is listed in StopOrderFragment's list on the stop screen.
        final androidx.recyclerview.widget.RecyclerView rows = TestEnv.find(fragmentView(stops, app.position.StopOrderFragment.class),
                androidx.recyclerview.widget.RecyclerView.class);
        assertNotNull("listed", TestEnv.waitFor(() -> rows.getChildCount() > 0 ? true : null, 15));
        rows.getChildAt(0).findViewById(R.id.check_item_ll_top).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        rows.getChildAt(0).findViewById(R.id.remove).performClick();
        // The same id with a stop-profit trigger of 0 shows that the remove cleared only the
        // profit side.
        RspQryStopSurplusAndLoss kept = TestEnv.waitFor(() -> server.getStops("demo").stream()
                .filter(s -> s.getStopSurplusAndLossID().equals(id) && s.getStopSurplusTriggerPrice() == 0).findFirst().orElse(null), 15);
        assertEquals(39.0, kept.getStopLossTriggerPrice(), 0.001);
        // The stop-loss's over-price points came through the remove unchanged.
        assertEquals(3, kept.getStopLossOverPricePoints());
    }

    /** Fills the open tab's form (lots, trigger price, market order) and taps add. */
    private static void addStop(View form, String triggerPrice) throws Exception {
        ((TextView) form.findViewById(R.id.count1)).setText("1");
        ((TextView) form.findViewById(R.id.check_prices2)).setText(triggerPrice);
        // Opens the order-type choice, and the next line picks 市价 from the window it shows.
        form.findViewById(R.id.weituo).performClick();
        TestEnv.findShownText(TestEnv.lastWindow(), "市价").performClick();
        // addcheck sends the stop for the tab that is open, with one lot.
        form.findViewById(R.id.addcheck).performClick();
    }

    @Test
    public void stopProfitDeletedFromTheRecordsIsRemovedOnTheServer() throws Exception {
        market = TestEnv.openOrderBoard("rb2510");
        CheckStopActivity stops = stopScreenForBoughtPosition(market, "rb2510", 1);
        // With no tab tapped, the StopOrderFragment form is used, and a 3300 trigger is stored as
        // a stop-profit, as the next assertion checks.
        addStop(fragmentView(stops, app.position.StopOrderFragment.class), "3300");
        RspQryStopSurplusAndLoss stop = stopsWhen("rb2510", EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE).get(0);
        assertEquals(3300.0, stop.getStopSurplusTriggerPrice(), 0.001);
        // A second stop, which alone stays listed after the delete.
        addStop(fragmentView(stops, app.position.StopOrderFragment.class), "3350");
        assertNotNull("second stop", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stopsWhen("rb2510", EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE).size() == 2 ? true : null;
            }
        }, 15));

        market.findViewById(R.id.check_ll).performClick();
        final HightcloadActivity records = next(market, HightcloadActivity.class);
        // Stops are listed in StopSurplusLossFragment's list on the records screen.
        final View list = fragmentView(records, app.position.StopSurplusLossFragment.class);
        final Callable<View> row = new Callable<View>() {
            @Override
            public View call() {
                androidx.recyclerview.widget.RecyclerView rows = TestEnv.find(list, androidx.recyclerview.widget.RecyclerView.class);
                for (int i = 0; i < rows.getChildCount(); i++) {
                    // Returns the first 螺纹钢2510 buy stop-profit row, or null so that waitFor keeps
                    // looking.
                    if (TestEnv.shownTexts(rows.getChildAt(i)).startsWith("螺纹钢2510|买|止盈|")) {
                        return rows.getChildAt(i);
                    }
                }
                return null;
            }
        };
        // Tapping the head of the row expands it to show its buttons.
        TestEnv.waitFor(row, 15).findViewById(R.id.notlist_item_ll_head).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        // The row is looked up again after the expand, since the list may have rebound its views.
        row.call().findViewById(R.id.remove).performClick();
        assertNotNull("deleted", stopsWhen("rb2510", EnumList.MLConditionStateType.ML_CONDITIONSTATE_DELETE));
        // The order board's query after the delete reaches this screen too; the other stop stays one row.
        TestEnv.waitFor(TestEnv.never(), 2);
        String shown = TestEnv.shownTexts(TestEnv.find(list, androidx.recyclerview.widget.RecyclerView.class));
        // Splitting with limit -1 gives the number of occurrences plus one, so 2 pieces means
        // exactly one row remains: the deleted stop is gone and the other is not shown twice.
        assertEquals(shown, 2, shown.split("螺纹钢2510\\|买\\|止盈\\|", -1).length);
    }

    @Test
    public void stopLossAlreadyMetByTheLastPriceIsRefused() throws Exception {
        market = TestEnv.openOrderBoard("rb2601");
        CheckStopActivity stops = stopScreenForBoughtPosition(market, "rb2601", 1);
        ((View) TestEnv.findShownText(stops.getWindow().getDecorView(), "止损").getParent()).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        // A long position's stop-loss above the last price would fire at once.
        addStop(fragmentView(stops, StopLossFragment.class), "3300");
        // The refusal is shown as window text, not as a toast; the two-second wait then checks
        // that no stop reached the server late.
        assertTrue(TestEnv.windowTexts().contains("当前价格已满足触发条件"));
        TestEnv.waitFor(TestEnv.never(), 2);
        assertTrue(server.getStops("demo").stream().noneMatch(s -> s.getContractNo().equals("2601")));
    }
    @Test
    public void stopRevisedBeforeAQuoteAsksForAPriceInsteadOfCrashing() throws Exception {
        // The price is set before the board opens, so the stop can be placed at 3400.0 above it.
        server.setLastPrice("COMEX", "GC", "2508", 3350.0);
        market = TestEnv.openOrderBoard("GC2508");
        CheckStopActivity stops = stopScreenForBoughtPosition(market, "GC2508", 1);
        addStop(fragmentView(stops, app.position.StopOrderFragment.class), "3400.0");
        // The stop is stored as a stop-profit, since it was placed from StopOrderFragment.
        assertNotNull("placed", stopsWhen("GC2508", EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE));

        market.findViewById(R.id.check_ll).performClick();
        final HightcloadActivity records = next(market, HightcloadActivity.class);
        final View list = fragmentView(records, app.position.StopSurplusLossFragment.class);
        View row = TestEnv.waitFor(new Callable<View>() {
            @Override
            public View call() {
                androidx.recyclerview.widget.RecyclerView rows = TestEnv.find(list, androidx.recyclerview.widget.RecyclerView.class);
                return rows.getChildCount() > 0 ? rows.getChildAt(0) : null;
            }
        }, 15);
        row.findViewById(R.id.notlist_item_ll_head).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        // Revise opens the stop screen again from the records screen, with its form filled from
        // the stop.
        row.findViewById(R.id.revise).performClick();
        // The position rebuilt from the stop has no last price yet, so the form shows "---".
        View form = fragmentView(next(records, CheckStopActivity.class), app.position.StopOrderFragment.class);
        // The trigger-price field holds the placeholder, so submitting it without a price gives a
        // prompt rather than a parse error.
        assertEquals("---", ((TextView) form.findViewById(R.id.check_prices2)).getText().toString());
        form.findViewById(R.id.addcheck).performClick();
        assertTrue(TestEnv.toasted("请输入价格"));
    }
}
