package com.garrorix.smstar.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.ChartShowLineSettingActivity;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.SystemSetting;
import com.garrorix.smstar.TestEnv;
import com.garrorix.smstar.zxchart.KLineCombinedChart;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.SharedPrefs;
import standin.StandInServer;
import startup.LaunchState;

/** Jobs 33, 34, 36 and 38: the overlay-line menus, clearing all chart caches, the day/night theme. */
@RunWith(RobolectricTestRunner.class)
public class ChartSettingsTest {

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

    /**
     * Requires a dialog to be showing: it fails with the expected message as its text if that
     * message is not found in the latest dialog, then presses 确定.
     */
    static void confirm(String message) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(message, TestEnv.findShownText(dialog, message) != null);
        TestEnv.findShownText(dialog, "确定").performClick();
    }

    @Test
    public void quickMenuHidesTheChartsAnalysisLines() throws Exception {
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        KLineCombinedChart chart = KLineChartTest.openKLine(market);
        market.findViewById(R.id.short_time_line).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.topWindow(market).findViewById(R.id.all_yincang).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // showAnalysisTemp is private, so it is read by reflection to see that the menu choice
        // reached the chart.
        Field shown = KLineCombinedChart.class.getDeclaredField("showAnalysisTemp");
        shown.setAccessible(true);
        assertFalse((Boolean) shown.get(chart));
    }

    @Test
    public void analysisLinesTurnedOffInTheSettingStopDrawingOnTheOpenChart() throws Exception {
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        ChartShowLineSettingActivity setting = Robolectric.buildActivity(ChartShowLineSettingActivity.class, new Intent()).setup().get();
        setting.findViewById(R.id.rb_analysis_invisiable).performClick();
        // The radio button writes the preference at once, and the already open market reads it on
        // the next drawer click, giving the same toast as when the preference starts off.
        assertEquals(false, SharedPrefs.get("isShowAnalysisLine", true));
        shadowOf(Looper.getMainLooper()).idle();
        market.findViewById(R.id.rl_analysis).performClick();
        assertEquals("请先在设置里选择显示画线分析", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemSettingClearsAllKLineThenAllMinuteCaches() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        File[] cached = new File[4];
        String[] tags = {"KLine", "OrderKLine", "Minute", "OrderMinute"};
        for (int i = 0; i < tags.length; i++) {
            // One empty file is made under each of the four cache folders; createNewFile returning
            // true shows it did not already exist.
            cached[i] = new File(app.getFilesDir(), tags[i] + "/SHFE_au_2508/day");
            cached[i].getParentFile().mkdirs();
            assertTrue(cached[i].createNewFile());
        }
        SystemSetting setting = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup().get();
        setting.findViewById(R.id.ll_clear_kline_file).performClick();
        confirm("确定清除全部K线本地缓存吗？");
        assertEquals("本地K线缓存已删除", ShadowToast.getTextOfLatestToast());
        // The K-line clear removes only the KLine and OrderKLine files, leaves both minute caches,
        // and records a nonzero KLineClearTime.
        assertFalse(cached[0].exists() || cached[1].exists());
        assertTrue(cached[2].exists() && cached[3].exists());
        assertNotEquals(0L, SharedPrefs.get("KLineClearTime", 0L));
        setting.findViewById(R.id.ll_clear_minute_data).performClick();
        confirm("确定清除全部分时本地缓存吗？");
        // The minute clear is a separate confirmation and removes the two remaining files.
        assertFalse(cached[2].exists() || cached[3].exists());
    }

    @Test
    public void themeSwitchStoresTheOtherThemeAndReopensTheScreen() throws Exception {
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        // The current theme is read with Config.isDefaultLight as the fallback, so the test holds
        // whether or not the key was stored before.
        boolean light = market.getSharedPreferences("chart_config", Context.MODE_PRIVATE).getBoolean("theme_config",
                com.github.mikephil.charting.utils.Config.isDefaultLight);
        market.findViewById(R.id.rlyt_check_while).performClick();
        // The toggle stores the opposite value, finishes the screen and starts MarketActivity
        // again.
        assertEquals(!light, market.getSharedPreferences("chart_config", Context.MODE_PRIVATE).getBoolean("theme_config", light));
        assertTrue(market.isFinishing());
        assertEquals(MarketActivity.class, TestEnv.startedBy(market));
    }
}
