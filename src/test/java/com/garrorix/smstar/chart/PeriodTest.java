/*
 * Checks how the K-line period is chosen, from the title bar popup and by tapping the K-line tab
 * again. It also checks how the period manager and its add screen change the stored list the popup
 * offers. A period is confirmed by the minute gap between the chart's last two bars, polled until
 * it equals the expected value. The manager and add screens are built directly and linked by
 * handing the add screen's intent back as a result with code 2. The add screen must refuse values
 * outside 1 to 180 and duplicates, and the manager must keep at least one period.
 */
package com.garrorix.smstar.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.AddKLinePeriodActivity;
import com.garrorix.smstar.Activity.KLinePeriodManageActivity;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Bean.KLineBean;
import com.garrorix.smstar.TestEnv;
import com.garrorix.smstar.zxchart.KLineCombinedChart;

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

import app.ui.dialog.SharedPrefs;
import app.util.DateUtils;
import app.util.KLinePeriodStore;
import kline.KLinePeriod;
import standin.StandInServer;
import startup.LaunchState;
import app.chart.color.PreferenceKeys;

/** Jobs 26 and 27: choosing the K-line period, and the period manager with its add screen. */
@RunWith(RobolectricTestRunner.class)
public class PeriodTest {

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

    /** Minutes between the starts of the chart's last two bars, once the chart holds bars. */
    static long lastStepMinutes(final KLineCombinedChart chart, final long expected) throws Exception {
        // The lambda returns null until at least 20 bars exist and the gap equals the expected
        // minutes, so a gap left from the previous period is not taken. Bars starting at 10:00 and
        // 10:05 give 300000 / 60000 = 5.
        Long step = TestEnv.waitFor(() -> {
            List<KLineBean> bars = chart.getKLineDatas();
            if (bars == null || bars.size() < 20) {
                return null;
            }
            long minutes = (DateUtils.parse(bars.get(bars.size() - 1).strAllDate).getTime()
                    - DateUtils.parse(bars.get(bars.size() - 2).strAllDate).getTime()) / 60000;
            return minutes == expected ? minutes : null;
        }, 20);
        // When waitFor yields null, -1 is returned, so the caller's assertEquals against the
        // expected step fails.
        return step == null ? -1 : step;
    }

    /** Taps the period icon of the title bar and picks the period in the popup. */
    static void pickInPopup(MarketActivity market, String name) {
        // The popup is in its own window, found through topWindow once the looper has run the
        // click.
        market.findViewById(R.id.time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView item = TestEnv.findShownText(TestEnv.topWindow(market), name);
        assertNotNull(name + " offered in the popup", item);
        item.performClick();
    }

    @Test
    public void popupPeriodSwitchesChartAndStartsTheBarCountdown() throws Exception {
        // The countdown is switched on before the screen opens, so the chart can show it once a
        // minute period is picked.
        SharedPrefs.put(PreferenceKeys.COUNT_DOWN_ENABLED, true);
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        KLineCombinedChart chart = KLineChartTest.openKLine(market);
        pickInPopup(market, "5分钟");
        assertEquals("5分钟", ((TextView) market.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("5分钟", SharedPrefs.get("kline_period", ""));
        assertEquals(5, lastStepMinutes(chart, 5));
        final TextView countDown = (TextView) chart.findViewById(R.id.tv_count_down);
        // A 5-minute bar's countdown runs from 04:59 down to 00:00 as mm:ss, which is all that the
        // pattern accepts.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> countDown.getVisibility() == View.VISIBLE
                && countDown.getText().toString().matches("0[0-4]:[0-5]\\d"), 20));
    }

    @Test
    public void tappingTheKLineTabAgainStepsToTheNextPeriod() throws Exception {
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        KLineCombinedChart chart = KLineChartTest.openKLine(market);
        // A second tap on the tab already showing moves from the default period to the next one,
        // here the week: 7 * 24 * 60 = 10080 minutes between bars.
        market.findViewById(R.id.Kline).performClick();
        assertEquals("周线", ((TextView) market.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(7 * 24 * 60, lastStepMinutes(chart, 7 * 24 * 60));
    }

    @Test
    public void periodAddedInTheManagerAppearsInThePopupAndSwitchesTheChart() throws Exception {
        MarketActivity market = TestEnv.openMarket("au", "2508", 1);
        KLineCombinedChart chart = KLineChartTest.openKLine(market);
        KLinePeriodManageActivity manage = Robolectric.buildActivity(KLinePeriodManageActivity.class, new Intent()).setup().get();
        manage.findViewById(R.id.tv_add_period).performClick();
        // The add button starts the add screen for a result; its intent is taken and used to build
        // that screen by hand.
        Intent addIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
        AddKLinePeriodActivity add = Robolectric.buildActivity(AddKLinePeriodActivity.class, addIntent).setup().get();
        addPeriod(add, "3");
        add.findViewById(R.id.iv_back).performClick();
        // Delivers result code 2 to the manager, as the add screen's return would.
        shadowOf(manage).receiveResult(addIntent, 2, null);
        manage.findViewById(R.id.iv_back).performClick();
        // The condition never holds, so the call only lets the wait's time and posted work pass.
        TestEnv.waitFor(() -> false, 1);

        List<KLinePeriod> stored = KLinePeriodStore.getInstance(market).getPeriods();
        // The new period is stored last.
        assertEquals("3分钟", stored.get(stored.size() - 1).getName());
        pickInPopup(market, "3分钟");
        assertEquals(3, lastStepMinutes(chart, 3));
    }

    /** Taps the add tile, types the value (unit 分钟) and confirms. */
    static void addPeriod(AddKLinePeriodActivity add, String value) {
        RecyclerView list = add.findViewById(R.id.rv_period);
        // The add tile is the list's last child; the dialog it opens is found through the top
        // window.
        list.getChildAt(list.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = TestEnv.topWindow(add);
        ((EditText) dialog.findViewById(R.id.et_value)).setText(value);
        TestEnv.findShownText(dialog, "添加").performClick();
    }

    @Test
    public void addScreenRefusesOutOfRangeAndExistingPeriods() throws Exception {
        // SelectPeriod carries a copy of the stored periods in an ArrayList, the list the
        // duplicate check below runs against.
        Intent intent = new Intent().putExtra("SelectPeriod", new java.util.ArrayList<>(KLinePeriodStore.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication()).getPeriods()));
        AddKLinePeriodActivity add = Robolectric.buildActivity(AddKLinePeriodActivity.class, intent).setup().get();
        // 181 is one past the upper limit of 180.
        addPeriod(add, "181");
        assertEquals("请输入1-180范围内的值", ShadowToast.getTextOfLatestToast());
        ((EditText) TestEnv.topWindow(add).findViewById(R.id.et_value)).setText("5");
        TestEnv.findShownText(TestEnv.topWindow(add), "添加").performClick();
        // 5 is already among the stored periods, so it is refused as a duplicate.
        assertEquals("该周期已经存在，请勿重复添加", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.iv_back).performClick();
        // After both refusals and leaving the screen, the store holds 8 periods.
        assertEquals(8, KLinePeriodStore.getInstance(add).getPeriods().size());
    }

    @Test
    public void managerKeepsAtLeastOnePeriod() throws Exception {
        KLinePeriodManageActivity manage = Robolectric.buildActivity(KLinePeriodManageActivity.class, new Intent()).setup().get();
        RecyclerView list = manage.findViewById(R.id.rv_period);
        // Selects every visible tile before asking to delete them all.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
        }
        manage.findViewById(R.id.tv_delete).performClick();
        assertEquals("请至少保留一个常用周期", ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.iv_back).performClick();
        // After the refusal toast and leaving the screen, exactly one period must remain in the
        // store.
        assertEquals(1, KLinePeriodStore.getInstance(manage).getPeriods().size());
    }
    @Test
    public void periodDeletedOnASecondVisitToTheAddScreenStaysDeleted() throws Exception {
        KLinePeriodManageActivity manage = Robolectric.buildActivity(KLinePeriodManageActivity.class, new Intent()).setup().get();
        manage.findViewById(R.id.tv_add_period).performClick();
        Intent addIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
        AddKLinePeriodActivity add = Robolectric.buildActivity(AddKLinePeriodActivity.class, addIntent).setup().get();
        addPeriod(add, "3");
        add.findViewById(R.id.iv_back).performClick();
        shadowOf(manage).receiveResult(addIntent, 2, null);

        // The second visit builds a new add screen from a new intent, whose list must now show
        // 3分钟.
        manage.findViewById(R.id.tv_add_period).performClick();
        addIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
        add = Robolectric.buildActivity(AddKLinePeriodActivity.class, addIntent).setup().get();
        RecyclerView list = add.findViewById(R.id.rv_period);
        View tile = null;
        // If several tiles match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestEnv.findShownText(list.getChildAt(i), "3分钟") != null) {
                tile = list.getChildAt(i);
            }
        }
        assertNotNull("3分钟 listed", tile);
        // The deletion must reach the store after both screens are left by their back buttons,
        // with the result handed back in between.
        tile.findViewById(R.id.iv_delete).performClick();
        add.findViewById(R.id.iv_back).performClick();
        shadowOf(manage).receiveResult(addIntent, 2, null);
        manage.findViewById(R.id.iv_back).performClick();

        for (KLinePeriod period : KLinePeriodStore.getInstance(manage).getPeriods()) {
            assertTrue(period.getName(), !period.getName().equals("3分钟"));
        }
    }
}
