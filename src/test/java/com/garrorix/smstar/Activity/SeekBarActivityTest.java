/*
 * Robolectric tests for the risk-ratio screen opened from the settings screen. They move its seek
 * bar with synthetic touches, then check the labels, the SharedPrefs values and whether the order
 * board raises its risk dialog on a later funds tick. The helpers are shared by both tests. In the
 * first test the threshold is changed between two ticks, and the screens are backed out in order
 * before the second tick is checked.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.SharedPrefs;

/** Job 74: the risk-ratio alert threshold (SeekBarActivity, from SystemSetting riskratio). */
@RunWith(RobolectricTestRunner.class)
public class SeekBarActivityTest extends TestEnv.WithServer {

    /** Drags the bar's thumb to the given percent of its width and lets go. */
    private static void dragTo(SeekBar bar, float percent) {
        // Maps the percent onto the track inside the paddings. For example, width 500 with 20
        // padding on each side at 20 percent gives 20 + 460 * 0.2 = 112.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * percent / 100f;
        // Touches the vertical middle so the event lands on the bar.
        float y = bar.getHeight() / 2f;
        // Both events share this down time; the up comes 50 ms later at the same point, so no move
        // event is sent.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Dialog riskDialog() {
        // Gives null both when no dialog exists and when the latest one is hidden or has another
        // title, so assertNull cannot be passed by an unrelated dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && "风险提示".contentEquals(((TextView) dialog.findViewById(R.id.txt_title)).getText()) ? dialog : null;
    }

    /**
     * The order board's funds as MarketActivity hands them to it on each tick (equity, margin,
     * available): 200,000 of margin on 1,000,000 is a risk of 20%. The server's forced-liquidation
     * level of demo is 80%, so the dialog comes at 80% of that by default (64%) and at 16% once the
     * threshold is 20%.
     */
    private static void fundsTick(ActivityController<MarketActivity> market) {
        TestEnv.orderBoard(market).updateEquity(1_000_000, 200_000, 800_000);
    }

    @Test
    public void aLowerThresholdBringsTheRiskDialog() throws Exception {
        // At the default threshold, a 20% risk is below the 64% trigger, so the first tick must
        // not raise the dialog.
        TestEnv.logIn();
        ActivityController<MarketActivity> market = TestEnv.openOrderBoard("SHFE", "rb", "2510");
        fundsTick(market);
        assertNull(riskDialog());

        ActivityController<SystemSetting> settings = SystemSettingTest.openSettings(market);
        settings.get().findViewById(R.id.riskratio).performClick();
        ActivityController<SeekBarActivity> risk = TestEnv.openNext(settings);
        // The label starts at the default of 80%.
        assertEquals("80%", ((TextView) risk.get().findViewById(R.id.textview1)).getText().toString());
        dragTo(risk.get().findViewById(R.id.seekbar2), 20);
        // The label follows the drag before the screen is left.
        assertEquals("20%", ((TextView) risk.get().findViewById(R.id.textview1)).getText().toString());
        TestEnv.back(risk, settings);

        // Reopening builds a new screen instance, so the bar at 20 and the second label prove the
        // value was stored, not just held in the view.
        settings.get().findViewById(R.id.riskratio).performClick();
        risk = TestEnv.openNext(settings);
        assertEquals(20, ((SeekBar) risk.get().findViewById(R.id.seekbar2)).getProgress());
        assertEquals("20%", ((TextView) risk.get().findViewById(R.id.textview2)).getText().toString());
        TestEnv.back(risk, settings);
        TestEnv.back(settings, market);

        // 20% risk now reaches the 16% trigger (20% of the 80% level), so this tick must show the
        // dialog.
        fundsTick(market);
        assertTrue(((TextView) riskDialog().findViewById(R.id.txt_msg)).getText().toString().startsWith("当前风险度已经达到风控值的20%"));
    }

    @Test
    public void zeroIsRefusedAndStoredAsOnePercent() throws Exception {
        TestEnv.logIn();
        // Built on its own, without an order board, because only the stored prefs are checked.
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        settings.get().findViewById(R.id.riskratio).performClick();
        ActivityController<SeekBarActivity> risk = TestEnv.openNext(settings);
        dragTo(risk.get().findViewById(R.id.seekbar2), 30);
        // The default passed here is true, so reading false proves the key was written as false.
        assertFalse((Boolean) SharedPrefs.get("updateriskratio", true));
        dragTo(risk.get().findViewById(R.id.seekbar2), 0);
        assertEquals("风险度不能设置为0，至少为1", ShadowToast.getTextOfLatestToast());
        assertEquals("1%", ((TextView) risk.get().findViewById(R.id.textview1)).getText().toString());
        // A drag to 0 is stored as 1, not 0.
        assertEquals(1, SharedPrefs.get("riskratio", 0));
        // The default here is false, so reading true proves the key was rewritten as true.
        assertTrue((Boolean) SharedPrefs.get("updateriskratio", false));
    }
}
