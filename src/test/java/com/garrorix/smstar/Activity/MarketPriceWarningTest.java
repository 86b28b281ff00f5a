/*
 * Tests price warnings on the contract screen for 沪金2508, opened over the main screen, with the
 * server's ticker paused for the class so prices move only when a test sets them. Warnings are set
 * through the price-warning popup or the draw-line popup and read back from MarketCache's
 * PriceWarning list. A passing price shows an alert dialog with vibration and sound, marks the
 * warning triggered and does not alert again. Overlay permission is set through ShadowSettings in
 * each test; without it, the user is sent to the system settings screen.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.TestEnv;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;

/**
 * Jobs 60, 64 and 65 on the contract screen: the current contract's price warning (drawer 价格预警),
 * the draw-line warning (drawer 画线预警), and the alert once the server's price passes a warning.
 * The contract screen is opened from the main screen, which stays below it as in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketPriceWarningTest extends TestEnv.WithServer {

    @BeforeClass
    public static void pauseTicker() {
        server.setTickerPaused(true);
    }

    /** The main screen, then au2508 from its quote list, once the contract's quote has come. */
    private static MarketActivity openAu2508() throws Exception {
        TestEnv.baseData();
        Robolectric.buildActivity(SlindingActivity_new.class).setup();
        MarketActivity market = TestEnv.contractScreen("au", "2508");
        // A non-zero previous settlement price shows the contract's quote has arrived; the drawn
        // line and the refusal checks use it.
        TestEnv.waitFor(() -> market.getPreSettlementPrice() != 0, 10);
        return market;
    }

    private static View warningPopup(MarketActivity market) {
        market.findViewById(R.id.rl_price_warning).performClick();
        // Finds the popup as the application's latest popup window. The assertion fails early when
        // the tap showed none or it is hidden.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("price warning popup", popup != null && popup.isShowing());
        return popup.getContentView();
    }

    private static List<PriceWarningBean> saved() {
        // Null when nothing was ever saved, which the refusal tests assert, and the saved list
        // otherwise.
        return MarketCache.getInstance().getList("PriceWarning");
    }

    @Test
    public void warningAboveThePriceAlertsOnceTheServersPricePassesIt() throws Exception {
        // Granting overlay permission lets the warning popup open instead of the permission
        // prompt.
        ShadowSettings.setCanDrawOverlays(true);
        // The reminder ways chosen for warnings (RemindWayActivity → 预警: 震动, 铃声).
        SharedPrefs.put("yujinghuibao_zhendong", true);
        SharedPrefs.put("yujinghuibao_lingsheng", true);
        // Played sounds are recorded into this list. It is taken before the screen opens so the
        // alert's sound is caught.
        List<Object> rang = TestEnv.soundsPlayed();
        MarketActivity market = openAu2508();
        View popup = warningPopup(market);
        assertEquals("设置价格预警 - 沪金2508", ((TextView) popup.findViewById(R.id.tv_top_title)).getText().toString());
        ((EditText) popup.findViewById(R.id.et_price_top)).setText("765");
        popup.findViewById(R.id.bt_sure).performClick();
        assertEquals(1, saved().size());
        assertEquals("765", saved().get(0).getPriceTop());
        // A new warning starts untriggered.
        assertFalse(saved().get(0).isTriggered());

        // 765.5 is above the upper threshold 765, so this quote fires the alert whose text quotes
        // both numbers.
        server.setLastPrice("SHFE", "au", "2508", 765.5);
        TextView reason = TestEnv.dialogText("最新价765.5高于765");
        assertNotNull("alert shown", reason);
        assertNotNull(TestEnv.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "沪金2508 价格预警"));
        assertTrue(saved().get(0).isTriggered());
        // With the vibrate reminder on, the alert vibrates for 1000 ms.
        assertEquals("vibrated", 1000L, shadowOf((Vibrator) market.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNotNull("rang", TestEnv.waitFor(() -> !rang.isEmpty(), 5));
        TestEnv.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert is kept for comparison below; confirming has closed it.
        assertFalse(alert.isShowing());

        // Once: a triggered warning no longer alerts; it is listed among the triggered ones.
        server.setLastPrice("SHFE", "au", "2508", 766);
        TestEnv.waitFor(() -> false, 2);
        // The new price did reach the screen, so the absence of a new alert cannot come from
        // stalled quotes.
        assertEquals("quotes go on", 766, market.getSendMarketRespose().getLastPrice(), 0);
        // The latest dialog is still the dismissed alert, so no second alert was shown for 766.
        assertEquals(alert, ShadowDialog.getLatestDialog());
        market.findViewById(R.id.rl_price_warning_manage).performClick();
        PriceWarningListManageActivity manage = TestEnv.follow(market, PriceWarningListManageActivity.class);
        manage.findViewById(R.id.iv_triggered).performClick();
        PriceWarningTriggerListActivity triggered = TestEnv.follow(manage, PriceWarningTriggerListActivity.class);
        // Each triggered row joins trigger time, contract name and reason with |. The time is
        // taken from the saved warning, so the test does not depend on the clock.
        assertEquals(List.of(saved().get(0).getTriggerTime() + "|沪金2508|最新价765.5高于765"),
                TestEnv.recyclerRows(triggered.findViewById(R.id.rv_triggered_warning)));
    }

    @Test
    public void warningWithNoThresholdIsRefused() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        View popup = warningPopup(openAu2508());
        popup.findViewById(R.id.bt_sure).performClick();
        // With neither limit filled, the save is refused and nothing is stored.
        assertEquals("请至少设置一个预警条件", ShadowToast.getTextOfLatestToast());
        assertNull(saved());
    }

    @Test
    public void upperLimitNotAboveThePriceIsRefused() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MarketActivity market = openAu2508();
        View popup = warningPopup(market);
        ((EditText) popup.findViewById(R.id.et_price_top)).setText(market.getChartPeriod());
        popup.findViewById(R.id.bt_sure).performClick();
        // The refusal toast comes from the upper-limit check, and nothing is stored.
        assertEquals("已达到价格上限", ShadowToast.getTextOfLatestToast());
        assertNull(saved());
    }

    @Test
    public void withoutOverlayPermissionAsksForIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        MarketActivity market = openAu2508();
        market.findViewById(R.id.rl_price_warning).performClick();
        // The permission prompt is a dialog; its positive button is reached through the message's
        // root view.
        TestEnv.dialogText("请打开悬浮窗权限").getRootView().findViewById(R.id.btn_pos).performClick();
        // The positive button opens the system overlay-permission settings.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(market).getNextStartedActivity().getAction());
    }

    @Test
    public void drawnWarningLineIsSavedAsTheContractsWarning() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MarketActivity market = openAu2508();
        market.findViewById(R.id.rl_drawline_warning).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("draw-line popup", popup != null && popup.isShowing());
        // The line offered first stands at the previous settlement price; 保存 keeps it.
        popup.getContentView().findViewById(R.id.bt_save).performClick();
        assertEquals(1, saved().size());
        assertEquals("沪金2508", saved().get(0).getContractName());
        // The saved upper price equals the previous settlement price, where the first offered line
        // stands.
        assertEquals(market.getPreSettlementPrice(), Double.parseDouble(saved().get(0).getPriceTop()), 0);
    }

    @Test
    public void warningLineDrawnAfterDeletingTheSavedOneIsSaved() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MarketActivity market = openAu2508();
        market.findViewById(R.id.rl_drawline_warning).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.bt_save).performClick();
        assertEquals(1, saved().size());
        // Dismissed so the next tap opens a popup that shows the saved line.
        popup.dismiss();

        // Opened again, the popup shows the saved line; the user picks it and deletes it.
        market.findViewById(R.id.rl_drawline_warning).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        com.garrorix.smstar.Weight.DrawLineView view = TestEnv.find(popup.getContentView(), com.garrorix.smstar.Weight.DrawLineView.class);
        // The drawn lines are private to DrawLineView, so reflection reads the first one's y,
        // letting the tap land exactly on it.
        java.lang.reflect.Field drawn = com.garrorix.smstar.Weight.DrawLineView.class.getDeclaredField("lines");
        drawn.setAccessible(true);
        float y = ((com.garrorix.smstar.Bean.LineEntity) ((List<?>) drawn.get(view)).get(0)).getY();
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
        // A down and an up at the same point 50 ms apart select the line as a tap.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 100, y, 0));
        // TestEnv.never() makes waitFor a plain wait of its limit, leaving time for the selection
        // to settle.
        TestEnv.waitFor(TestEnv.never(), 1);
        popup.getContentView().findViewById(R.id.bt_delete).performClick();
        TestEnv.waitFor(TestEnv.never(), 1);
        // Deleting the selected line also removes its saved warning.
        assertTrue(saved().isEmpty());

        // A new line, saved, is the contract's warning again.
        popup.getContentView().findViewById(R.id.bt_add).performClick();
        // bt_add offers a new line, and saving stores it as the warning again at the previous
        // settlement price.
        popup.getContentView().findViewById(R.id.bt_save).performClick();
        assertEquals(1, saved().size());
        assertEquals(market.getPreSettlementPrice(), Double.parseDouble(saved().get(0).getPriceTop()), 0);
    }
}
