/*
 * Drives the market screen's K-line chart under Robolectric against a local server. It checks the
 * main indicator menu, the indicator settings screen and the MA parameter editor. Each test opens
 * the au 2508 contract and waits for bars through KLineChartTest.openKLine. It then acts by
 * synthetic taps or by building the settings activities directly, and reads the chart's drawn
 * texts by reflection. The whole class shares one server, started after the trading hours are set;
 * every test begins at launch stage 1, and TestEnv.resetApp runs after each one.
 */
package com.garrorix.smstar.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.IndexParamModifyActivity;
import com.garrorix.smstar.Activity.IndexSettingActivity;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Bean.KLineBean;
import com.garrorix.smstar.TestEnv;
import com.garrorix.smstar.zxchart.KLineCombinedChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.zxchart.CandleCombinedChart;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ui.dialog.SharedPrefs;
import standin.StandInServer;
import startup.LaunchState;

/** Jobs 28 to 30: the chart's indicator menus, which indicators are offered, and their parameters. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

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
     * Sends a down and an up event at the same point, 50 ms apart, in the view's own pixel
     * coordinates. It then idles the main looper, so work the click posts, such as a popup window,
     * has run before the caller looks for it.
     */
    static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the lower right of the candle pane, below its diagonal: the main indicator menu opens. */
    static PieChart openMainIndexMenu(MarketActivity market) {
        View candles = market.findViewById(R.id.cmb_kline_chart);
        // The event goes to the transparent overlay, but the point comes from the candle pane's
        // size: 10 px in from its bottom right corner. For example, a 1000 by 600 pane gives (990,
        // 590). The overlay is therefore read in the same origin as the pane.
        tap(market.findViewById(R.id.transparent_chart), candles.getWidth() - 10, candles.getHeight() - 10);
        // The menu lives in its own window, so the pie is looked up in the top window rather than
        // in the activity.
        return TestEnv.topWindow(market).findViewById(R.id.pie_chart);
    }

    /** Taps the slice of the circle menu labelled so; false when no slice has the label. */
    static boolean tapSlice(PieChart pie, String label) {
        List<PieEntry> entries = pie.getData().getDataSet().getValues();
        for (int i = 0; i < entries.size(); i++) {
            if (label.equals(entries.get(i).getLabel())) {
                // Aims at the middle of slice i: the rotation plus i and a half slices. With 4
                // entries, rotation 270 and i = 1, this is 270 + 1.5 * 90 = 405 degrees, the same
                // as 45.
                double angle = Math.toRadians(pie.getRotationAngle() + (i + 0.5) * 360.0 / entries.size());
                // 0.35 of the smaller side keeps the point inside a circle whose radius is at most
                // half that side. A 400 by 300 view gives 105 px.
                float radius = Math.min(pie.getWidth(), pie.getHeight()) * 0.35f;
                // Cosine and sine place the tap around the view's centre; screen y grows
                // downwards, so larger angles run clockwise.
                tap(pie, pie.getWidth() / 2f + radius * (float) Math.cos(angle), pie.getHeight() / 2f + radius * (float) Math.sin(angle));
                return true;
            }
        }
        return false;
    }

    /** The texts the candle pane writes over the bars (its indicator's name and values). */
    static String[] description(MarketActivity market) throws Exception {
        // The private descriptionTexts field is read by reflection. In these tests, index 0 starts
        // with the indicator's name and index 1 with the MA label.
        Field texts = CandleCombinedChart.class.getDeclaredField("descriptionTexts");
        texts.setAccessible(true);
        return (String[]) texts.get(market.findViewById(R.id.cmb_kline_chart));
    }

    @Test
    public void mainIndexMenuSwitchesTheDrawnIndicator() throws Exception {
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        KLineCombinedChart chart = KLineChartTest.openKLine(market);
        assertTrue(tapSlice(openMainIndexMenu(market), "BOLL"));
        // Picking BOLL stores 2 under chartKLineType; the 0 passed here only counts when the key
        // is missing.
        assertEquals(2, SharedPrefs.get("chartKLineType", 0));
        assertTrue(description(market)[0].startsWith("BOLL"));
    }

    @Test
    public void indicatorTurnedOffInTheSettingsLeavesTheMenu() throws Exception {
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        KLineChartTest.openKLine(market);
        IndexSettingActivity setting = Robolectric.buildActivity(IndexSettingActivity.class, new Intent()).setup().get();
        // Tapping the BOLL row switches it off before the back button closes the screen, which
        // must report result code 2.
        TestEnv.findShownText(setting.findViewById(R.id.rv_trend), "BOLL").performClick();
        setting.findViewById(R.id.iv_back).performClick();
        assertEquals(2, shadowOf(setting).getResultCode());
        // Runs the work posted by the closing screen before the menu is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        PieChart pie = openMainIndexMenu(market);
        // One slice is picked first, then a fresh menu is opened and searched for BOLL, which must
        // be absent.
        assertTrue(tapSlice(pie, "EMA"));
        assertTrue(!tapSlice(openMainIndexMenu(market), "BOLL"));
    }

    @Test
    public void changedMaParameterChangesTheDrawnMaLine() throws Exception {
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        KLineCombinedChart chart = KLineChartTest.openKLine(market);
        // The controller is kept so the editor can be taken through pause, stop and destroy after
        // saving.
        ActivityController<IndexParamModifyActivity> modify = Robolectric.buildActivity(IndexParamModifyActivity.class, new Intent()).setup();
        RecyclerView params = modify.get().findViewById(R.id.rv_param);
        ((EditText) params.getChildAt(0).findViewById(R.id.et_value)).setText("7");
        // The save button sits in the list's last child.
        params.getChildAt(params.getChildCount() - 1).findViewById(R.id.tv_save_params).performClick();
        // The editor's closing lifecycle runs, then the looper is idled so the work it posts has
        // run before the chart is read.
        modify.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        List<KLineBean> bars = chart.getKLineDatas();
        float sum = 0;
        // This gives the expected 7-bar simple average at the last bar, the mean of the last seven
        // closes; closes 1 to 7 give 4.
        for (int i = bars.size() - 7; i < bars.size(); i++) {
            sum += bars.get(i).close;
        }
        CombinedChart candles = market.findViewById(R.id.cmb_kline_chart);
        // Only the first line data set of the candle pane is checked; its last entry must match
        // the mean within 0.01.
        ILineDataSet ma = candles.getData().getLineData().getDataSetByIndex(0);
        assertEquals(sum / 7, ma.getEntryForIndex(ma.getEntryCount() - 1).getY(), 0.01);
        assertTrue(description(market)[1].startsWith("MA7:"));
    }
}
