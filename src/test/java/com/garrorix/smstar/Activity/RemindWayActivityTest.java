/*
 * Tests the reminder-way settings. Each report row of RemindWayActivity opens
 * WeituoHuibaoActivity, where radio buttons switch vibration and sound for that report. The
 * choices land in SharedPrefs keys and in the row icons back on RemindWayActivity. One test
 * follows a vibration choice through to a real fill on the order board, where the vibrator must
 * run for 1000 ms.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.SharedPrefs;

/** Job 76: the reminder way for order, fill, cancel and warning reports (RemindWayActivity → WeituoHuibaoActivity). */
@RunWith(RobolectricTestRunner.class)
public class RemindWayActivityTest extends TestEnv.WithServer {

    private static boolean iconOn(ActivityController<RemindWayActivity> screen, int id, int onDrawable) {
        // Compares the resource id the icon's drawable was created from, so the on state is read
        // without comparing images.
        return shadowOf(((ImageView) screen.get().findViewById(id)).getDrawable()).getCreatedFromResId() == onDrawable;
    }

    /** Opens a report row of RemindWayActivity, taps the given switches and goes back to it. */
    private static void setReport(ActivityController<RemindWayActivity> remind, int row, String title, int... switches)
            throws Exception {
        remind.get().findViewById(row).performClick();
        ActivityController<WeituoHuibaoActivity> report = TestEnv.openNext(remind);
        // The title check makes sure the tapped row opened its own report.
        assertEquals(title, ((TextView) report.get().findViewById(R.id.huibao_type)).getText().toString());
        for (int id : switches) {
            report.get().findViewById(id).performClick();
        }
        // Returns to the reminder screen, where the caller reads the refreshed icons.
        TestEnv.back(report, remind);
    }

    @Test
    public void vibrateOnFillsVibratesWhenAnOrderFills() throws Exception {
        TestEnv.logIn();
        ActivityController<MarketActivity> market = TestEnv.openOrderBoard("SHFE", "au", "2508");
        ActivityController<SystemSetting> settings = SystemSettingTest.openSettings(market);
        settings.get().findViewById(R.id.tixingfangshiset).performClick();
        ActivityController<RemindWayActivity> remind = TestEnv.openNext(settings);
        // count_down_ons on the fill report switches its vibration on.
        setReport(remind, R.id.ll_chengjiao_huibao, "成交回报", R.id.count_down_ons);
        assertTrue(iconOn(remind, R.id.chengjiao_zhendong, R.drawable.weituohuibao_true));

        remind.get().findViewById(R.id.ll_chengjiao_huibao).performClick();
        ActivityController<WeituoHuibaoActivity> report = TestEnv.openNext(remind);
        assertTrue(((RadioButton) report.get().findViewById(R.id.count_down_ons)).isChecked());
        // Reopening shows both choices kept: vibration on and sound off.
        assertTrue(((RadioButton) report.get().findViewById(R.id.count_down_offs_lingsheng)).isChecked());
        TestEnv.back(report, remind);
        TestEnv.back(remind, settings);
        TestEnv.back(settings, market);

        Vibrator vibrator = (Vibrator) market.get().getSystemService(Context.VIBRATOR_SERVICE);
        market.get().findViewById(R.id.llyt_buy_more).performClick();
        // Confirms the order dialog, which sends the buy.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Waits up to 30 for the fill's vibration to start.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> shadowOf(vibrator).isVibrating(), 30));
        assertEquals(1000L, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void eachReportRowSwitchesItsOwnReminders() throws Exception {
        // No order is sent in this test, so a connection without a login is enough.
        TestEnv.connected();
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        settings.get().findViewById(R.id.tixingfangshiset).performClick();
        ActivityController<RemindWayActivity> remind = TestEnv.openNext(settings);
        setReport(remind, R.id.ll_weituo_huibao, "委托回报", R.id.count_down_ons, R.id.count_down_ons_lingsheng);
        setReport(remind, R.id.ll_chedan_huibao, "撤单回报", R.id.count_down_ons_lingsheng);
        setReport(remind, R.id.ll_jiageyujing_huibao, "价格预警触发", R.id.count_down_ons);
        // Switching the order report's vibration off last shows that a later choice overrides the
        // earlier on. Its sound stays on.
        setReport(remind, R.id.ll_weituo_huibao, "委托回报", R.id.count_down_offs);

        assertFalse((Boolean) SharedPrefs.get("weituohuibao_zhendong", false));
        assertTrue((Boolean) SharedPrefs.get("weituohuibao_lingsheng", false));
        assertFalse((Boolean) SharedPrefs.get("chedanhuibao_zhendong", false));
        assertTrue((Boolean) SharedPrefs.get("chedanhuibao_lingsheng", false));
        assertTrue((Boolean) SharedPrefs.get("yujinghuibao_zhendong", false));
        assertFalse((Boolean) SharedPrefs.get("yujinghuibao_lingsheng", false));
        // The fill report is not touched here, so its vibration key reads false.
        assertFalse((Boolean) SharedPrefs.get("chengjiaohuibao_zhendong", false));
        assertTrue(iconOn(remind, R.id.weituo_lingsheng, R.drawable.weituohuibao_true_laba));
        assertFalse(iconOn(remind, R.id.weituo_zhendong, R.drawable.weituohuibao_true));
        assertTrue(iconOn(remind, R.id.yujing_zhendong, R.drawable.weituohuibao_true));
    }
}
