/*
 * Drives the contract screen reached from the main screen's quote list: the quote board and
 * trade-detail tab, the watch-list star, vertical flings between neighbouring contracts and the
 * K-line refresh. Static helpers, several built on SlindingActivityNewTest, open the screen, find
 * a fragment's view and poll text until a quote arrives. Tests steer quotes by pausing the
 * server's ticker and setting last prices themselves. The server lives for the whole class, while
 * the app is reset after every test.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;
import com.garrorix.smstar.zxchart.KLineCombinedChart;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.position.RundownFragment;
import standin.StandInServer;

/** Jobs 17 and 21 to 23 on the contract screen (MarketActivity). */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        // Unpausing happens here rather than in each test, so a test that fails after pausing
        // still leaves the ticker running for the next one.
        server.setTickerPaused(false);
        TestEnv.resetApp();
    }

    /** Logs in on the main screen and taps the contract's row on its SHFE page. */
    static ActivityController<MarketActivity> open(ActivityController<SlindingActivity_new> main, String contractName) throws Exception {
        SlindingActivityNewTest.login(main);
        // The row appears only after the login and quotes arrive, so it is polled before the tap.
        TestEnv.waitFor(() -> SlindingActivityNewTest.row(SlindingActivityNewTest.shownList(main.get()), contractName) != null, 10);
        return SlindingActivityNewTest.openContract(main, contractName);
    }

    /** The view of the contract screen's page of the given class. */
    static View page(MarketActivity market, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that class, or null when none is
        // attached yet.
        for (Fragment fragment : market.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Waits until the view shows something other than "--" and returns it. */
    static String shown(View parent, int id) throws Exception {
        return TestEnv.waitFor(() -> {
            String text = ((TextView) parent.findViewById(id)).getText().toString();
            // -- is the placeholder before a quote; returning null keeps waitFor polling.
            return "--".equals(text) ? null : text;
        }, 10);
    }

    /** Waits until the view shows the text. */
    static boolean shows(View parent, int id, String text) throws Exception {
        // The result is compared with Boolean.TRUE, so any other outcome, null included, gives
        // false.
        return Boolean.TRUE.equals(TestEnv.waitFor(() -> text.contentEquals(((TextView) parent.findViewById(id)).getText()), 10));
    }

    /** A quick vertical swipe over the screen, upwards or downwards. */
    static void fling(MarketActivity market, boolean up) {
        long t = SystemClock.uptimeMillis();
        float y = 500;
        // Four moves of 60 px at 10 ms steps, then an up 300 px from the start at 50 ms, making
        // the swipe short and fast. Negative steps move the finger upward.
        float step = up ? -60 : 60;
        market.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        for (int i = 1; i <= 4; i++) {
            market.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, y + i * step, 0));
        }
        market.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, y + 5 * step, 0));
    }

    @Test
    public void quoteBoardAndTickDetailsShowTheServersQuotes() throws Exception {
        MarketActivity market = open(SlindingActivityNewTest.openMain(), "沪金2508").get();
        // Pausing the ticker keeps the last price fixed, so the board shows exactly the prices set
        // below.
        server.setTickerPaused(true);
        market.findViewById(R.id.rb_home).performClick();
        View board = page(market, RundownFragment.class);
        server.setLastPrice("SHFE", "au", "2508", 770.00);
        assertTrue(shows(board, R.id.last_price, "770.00"));
        // 770.00 against the 760.00 previous close gives the change 10.00. The limit prices 813.20
        // and 706.80 equal 760.00 raised and lowered by 7%.
        assertEquals("10.00", SlindingActivityNewTest.text(board, R.id.upanddown));
        assertEquals("770.00", SlindingActivityNewTest.text(board, R.id.hight_price));
        assertEquals("760.00", SlindingActivityNewTest.text(board, R.id.yes_closes));
        assertEquals("813.20", SlindingActivityNewTest.text(board, R.id.zhangting_price));
        assertEquals("706.80", SlindingActivityNewTest.text(board, R.id.dieting_price));

        // The 明细 tab lists each trade between two successive quotes.
        ((ViewGroup) ((ViewGroup) board.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        // waitFor with a condition that never holds is a plain wait of its full limit, giving the
        // tab switch time before the next price.
        TestEnv.waitFor(() -> false, 1);
        server.setLastPrice("SHFE", "au", "2508", 771.00);
        RecyclerView deals = board.findViewById(R.id.rv_deal_tails);
        // Two rows are expected once the second price arrives; row 1 then carries the new trade.
        assertTrue(Boolean.TRUE.equals(TestEnv.waitFor(() -> deals.getAdapter().getItemCount() == 2, 10)));
        TestEnv.waitFor(() -> false, 1);
        View deal = deals.getLayoutManager().findViewByPosition(1);
        assertEquals("771.00", SlindingActivityNewTest.text(deal, R.id.deal_price));
        assertEquals("1", SlindingActivityNewTest.text(deal, R.id.deal_count));
        // The row's change is 771.00 − 760.00 = 11.00, counted from the previous close, not from
        // the prior trade at 770.00.
        assertEquals("11.00", SlindingActivityNewTest.text(deal, R.id.deal_zhangdie));
    }

    @Test
    public void starAddsTheContractToTheWatchList() throws Exception {
        ActivityController<SlindingActivity_new> main = SlindingActivityNewTest.openMain();
        ActivityController<MarketActivity> market = open(main, "沪金2512");
        View star = market.get().findViewById(R.id.iv_collect);
        // The tag is 0 for a contract off the watch list; the next test sees 1 after adding the
        // contract first.
        assertEquals(0, star.getTag());
        star.performClick();
        assertEquals("添加自选成功", ShadowToast.getTextOfLatestToast());
        // Returns to the main screen so its watch list is read after the star's change.
        SlindingActivityNewTest.back(market, main);
        assertTrue(SlindingActivityNewTest.watchListShows(main.get(), "沪金2512"));
    }

    @Test
    public void starOnAWatchedContractRemovesIt() throws Exception {
        ActivityController<SlindingActivity_new> main = SlindingActivityNewTest.openMain();
        SlindingActivityNewTest.login(main);
        TestEnv.waitFor(() -> SlindingActivityNewTest.row(SlindingActivityNewTest.shownList(main.get()), "沪金2512") != null, 10);
        // Adding the contract from the main screen first makes the star open in its watched state.
        SlindingActivityNewTest.toggleWatchList(main.get(), "沪金2512");
        ActivityController<MarketActivity> market = SlindingActivityNewTest.openContract(main, "沪金2512");
        View star = market.get().findViewById(R.id.iv_collect);
        assertEquals(1, star.getTag());
        star.performClick();
        assertEquals("取消自选成功", ShadowToast.getTextOfLatestToast());
        SlindingActivityNewTest.back(market, main);
        assertFalse(SlindingActivityNewTest.watchListShows(main.get(), "沪金2512"));
    }

    /** From the third row (螺纹钢2510) of four, upward flings step forward and wrap to the first, downward ones back. */
    @Test
    public void flingSwitchesToTheNextAndPreviousContract() throws Exception {
        MarketActivity market = open(SlindingActivityNewTest.openMain(), "螺纹钢2510").get();
        // With the ticker paused, 螺纹钢2601 is given a price, so the board's switch to it shows as
        // 3300.
        server.setTickerPaused(true);
        server.setLastPrice("SHFE", "rb", "2601", 3300);
        market.findViewById(R.id.rb_home).performClick();
        View board = page(market, RundownFragment.class);
        // Waits for the first contract's price so the screen has loaded before any fling.
        shown(board, R.id.last_price);
        View title = market.findViewById(R.id.codes);

        fling(market, true);
        assertEquals("螺纹钢2601", SlindingActivityNewTest.text(title, R.id.codes));
        assertTrue(shows(board, R.id.last_price, "3300"));
        fling(market, true);
        // The second upward fling goes past the fourth row and wraps to the first, 沪金2508.
        assertEquals("沪金2508", SlindingActivityNewTest.text(title, R.id.codes));
        fling(market, false);
        assertEquals("螺纹钢2601", SlindingActivityNewTest.text(title, R.id.codes));
    }

    /** The refresh icon of the K-line page clears the chart and loads it again from the history server. */
    @Test
    public void refreshReloadsTheChartShown() throws Exception {
        MarketActivity market = open(SlindingActivityNewTest.openMain(), "沪金2508").get();
        market.findViewById(R.id.Kline).performClick();
        KLineCombinedChart chart = market.findViewById(R.id.klineCombinedChart);
        // Bar count of the first load; returning null while the list is empty keeps waitFor
        // polling.
        int bars = TestEnv.waitFor(() -> chart.getKLineDatas().isEmpty() ? null : chart.getKLineDatas().size(), 10);
        // The chart ignores a second reload within 500 ms (wall clock) of the last one.
        Thread.sleep(600);

        View refresh = market.findViewById(R.id.flush);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        // The click clears the chart at once, before the reload arrives.
        assertEquals(0, chart.getKLineDatas().size());
        // The reload must bring back the same number of bars as the first load.
        assertEquals(Integer.valueOf(bars), TestEnv.waitFor(() -> chart.getKLineDatas().isEmpty() ? null : chart.getKLineDatas().size(), 10));
    }
}
