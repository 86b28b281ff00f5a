/*
 * Checks the minute chart of the market screen. It must draw one trading day of points from the
 * server's history and follow a changed price. The days stored by the days settings screen must
 * multiply the points, and clearing the cache must remove only the current contract's files.
 * Points are read from the chart by reflection and copied into a new list; loaded waits until
 * their count matches and one of them has a nonzero price. One local server serves the whole
 * class, and the app is reset after each test.
 */
package com.garrorix.smstar.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.MinuteDaysSettingActivity;
import com.garrorix.smstar.TestEnv;
import com.garrorix.smstar.zxchart.MinuteChartView;
import com.github.mikephil.charting.entity.IMinuteLine;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.chart.color.PreferenceKeys;
import app.ui.dialog.SharedPrefs;
import standin.StandInServer;
import startup.LaunchState;

/** Jobs 24, 35 and 37: the minute chart, clearing its cache, and the number of days it shows. */
@RunWith(RobolectricTestRunner.class)
public class MinuteChartTest {

    /** Minutes of one trading day of the SHFE contracts: 09:00-10:15, 10:30-11:30, 13:30-15:00, 21:00-23:00. */
    private static final int DAY_MINUTES = 75 + 60 + 90 + 120;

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

    /** The points the minute chart draws. */
    @SuppressWarnings("unchecked")
    static List<IMinuteLine> points(MinuteChartView chart) throws Exception {
        Field lines = MinuteChartView.class.getDeclaredField("lines");
        lines.setAccessible(true);
        // Copying gives the caller a snapshot to iterate, not the chart's own list, which can
        // change while the test polls.
        return new ArrayList<>((List<IMinuteLine>) lines.get(chart));
    }

    /** The price of the newest minute that traded, or 0. */
    static float latestPrice(MinuteChartView chart) throws Exception {
        float price = 0;
        for (IMinuteLine point : points(chart)) {
            // Keeps the last nonzero price in drawing order, so trailing untraded minutes at price
            // 0 do not hide the latest trade; prices 770, 771, 0 give 771.
            price = point.getPrice() != 0 ? point.getPrice() : price;
        }
        return price;
    }

    /** Waits until the chart holds the given number of points of which some traded. */
    static MinuteChartView loaded(MarketActivity market, int count) throws Exception {
        final MinuteChartView chart = market.findViewById(R.id.minuteChartView);
        // The count alone would also hold for points that all have price 0, so a traded point is
        // required as well.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> points(chart).size() == count && latestPrice(chart) != 0, 20));
        return chart;
    }

    @Test
    public void minuteChartShowsTodayFromHistoryAndFollowsTicks() throws Exception {
        // With the ticker paused, only the price set below can change the newest point.
        server.setTickerPaused(true);
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        MinuteChartView chart = loaded(market, DAY_MINUTES);
        server.setLastPrice("SHFE", "au", "2508", 771.00);
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> Math.abs(latestPrice(chart) - 771.00f) < 0.001f, 15));
    }

    @Test
    public void daysSetInTheSettingAreShownOnTheChart() throws Exception {
        MinuteDaysSettingActivity setting = Robolectric.buildActivity(MinuteDaysSettingActivity.class, new Intent()).setup().get();
        EditText days = setting.findViewById(R.id.et_value);
        days.setText("9");
        // Typing 9 leaves the field at 5, so the screen caps the days at 5 as soon as the text is
        // set.
        assertEquals("5", days.getText().toString());
        days.setText("2");
        setting.findViewById(R.id.tv_save_params).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The stored days must be 2; the default 1 only counts when the key is missing.
        assertEquals(2, SharedPrefs.get(PreferenceKeys.MINUTE_DAYS, 1));
        // A fresh market screen must then draw two days of points: 2 * 345 = 690.
        loaded(TestEnv.openMarket("au", "2508", 1), 2 * DAY_MINUTES);
    }

    @Test
    public void clearingTheCurrentContractsCacheKeepsOtherContracts() throws Exception {
        // Two days are set before opening, so the chart caches a finished day that the test can
        // find.
        SharedPrefs.put(PreferenceKeys.MINUTE_DAYS, 2);
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        MinuteChartView chart = loaded(market, 2 * DAY_MINUTES);
        // The cache is kept under files/Minute, in one folder per exchange, product and contract,
        // with one file per day.
        File minute = new File(market.getFilesDir(), "Minute");
        File au = new File(minute, "SHFE_au_2508");
        assertTrue("the finished day is cached", au.list() != null && au.list().length > 0);
        // A day of this contract that the reload will not bring back, and one of another contract.
        File old = new File(au, "20250101_0900");
        File other = new File(minute, "SHFE_rb_2510/20250101_0900");
        other.getParentFile().mkdirs();
        // createNewFile is true only when the file did not exist, so both files are new here.
        assertTrue(old.createNewFile() && other.createNewFile());

        // The clear row opens a confirmation dialog, whose message is checked before confirming.
        market.findViewById(R.id.rl_clear_cur_data).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(TestEnv.findShownText(dialog.getWindow().getDecorView(), "确定清除当前分时本地缓存吗？") != null);
        TestEnv.findShownText(dialog.getWindow().getDecorView(), "确定").performClick();
        // The files are checked straight after the confirm tap, so the deletion must happen within
        // that click.
        assertFalse(old.exists());
        assertTrue(other.exists());
        // The chart loads the contract again from the server, which caches the day anew.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> au.list() != null && au.list().length > 0 && points(chart).size() == 2 * DAY_MINUTES, 20));
    }
}
