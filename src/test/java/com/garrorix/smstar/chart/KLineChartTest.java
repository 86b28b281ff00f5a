/*
 * Checks the K-line chart of the market screen against a local server. It covers history loading,
 * the last bar following a changed price, and dragging to the oldest bar ending in the
 * no-more-data toast, also on a recreated screen. openKLine and dragRight are shared with the
 * package's other chart tests. One server serves the whole class, started after the trading hours
 * are set, and the app is reset after each test.
 */
package com.garrorix.smstar.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Bean.KLineBean;
import com.garrorix.smstar.TestEnv;
import com.garrorix.smstar.zxchart.KLineCombinedChart;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import startup.LaunchState;

/** Job 25: the K-line chart of the detail screen, from the history channel and the live ticks. */
@RunWith(RobolectricTestRunner.class)
public class KLineChartTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnv.tradingHours();
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void started() {
        LaunchState.getInstance().setStage(1);
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.resetApp();
    }

    static KLineCombinedChart kLineChart(MarketActivity market) {
        // findViewById gives null when the view is absent, which openKLine asserts against before
        // waiting.
        return (KLineCombinedChart) market.findViewById(R.id.klineCombinedChart);
    }

    /** Opens the contract, taps the K-line tab and waits for the chart's bars. */
    static KLineCombinedChart openKLine(MarketActivity market) throws Exception {
        market.findViewById(R.id.Kline).performClick();
        final KLineCombinedChart chart = kLineChart(market);
        assertNotNull(chart);
        // Polls until more than 20 bars exist, with 20 as the wait limit given to waitFor. The
        // null check must come first, because the list can be null before the first load.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> chart.getKLineDatas() != null && chart.getKLineDatas().size() > 20, 20));
        return chart;
    }

    @Test
    public void dayChartShowsServerHistoryAndFollowsTicks() throws Exception {
        // With the ticker paused, only the price set below can move the last bar.
        server.setTickerPaused(true);
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        KLineCombinedChart chart = openKLine(market);
        List<KLineBean> bars = chart.getKLineDatas();
        System.out.println("bars " + bars.size() + " first " + bars.get(0).strAllDate + " last " + bars.get(bars.size() - 1).strAllDate
                + " close " + bars.get(bars.size() - 1).close);
        // Once the last price of SHFE au 2508 is 770, the last bar's close must reach it, and its
        // high can then be no lower.
        server.setLastPrice("SHFE", "au", "2508", 770.00);
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> {
            List<KLineBean> now = chart.getKLineDatas();
            return Math.abs(now.get(now.size() - 1).close - 770.00f) < 0.001f;
        }, 15));
        assertTrue(chart.getKLineDatas().get(chart.getKLineDatas().size() - 1).high >= 770.00f);
    }

    @Test
    public void draggingBackToTheFirstDayBarFindsNoOlderData() throws Exception {
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        KLineCombinedChart chart = openKLine(market);
        int bars = chart.getKLineDatas().size();
        // Thirty strokes of 250 px each, 7500 px in all, drag towards the oldest bar.
        dragRight(market.findViewById(R.id.transparent_chart), 30);
        assertEquals("没有更多数据", TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast(), 15));
        // An unchanged bar count shows that no older bars were added.
        assertEquals(bars, chart.getKLineDatas().size());
    }

    @Test
    public void draggingBackToTheFirstDayBarAfterTheScreenIsRecreatedFindsNoOlderData() throws Exception {
        MarketActivity first = TestEnv.openMarket("au", "2508", 1);
        // As after a rotation: the system builds the screen and its pages anew.
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class, first.getIntent()).setup().recreate().get();
        openKLine(market);
        dragRight(market.findViewById(R.id.transparent_chart), 30);
        assertEquals("没有更多数据", TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast(), 15));
    }

    /** Drags the view's content to the right (towards older bars) in the given number of strokes. */
    static void dragRight(View view, int strokes) {
        long time = SystemClock.uptimeMillis();
        // All strokes run along a line a third of the way down the view.
        float y = view.getHeight() / 3f;
        for (int i = 0; i < strokes; i++) {
            // Each stroke starts at x = 20 and moves 25 px per step over ten steps to x = 270. The
            // steps are 16 ms apart, so a stroke covers 250 px in 160 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, y, 0));
            for (int step = 1; step <= 10; step++) {
                time += 16;
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 20 + step * 25, y, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 270, y, 0));
            // Half a second passes between strokes on both the event clock and the main looper, so
            // work started by one stroke runs before the next.
            time += 500;
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
