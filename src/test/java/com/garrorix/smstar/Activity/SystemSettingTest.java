/*
 * Exercises the SystemSetting screen against a server inherited from TestEnv.WithServer: its
 * switches, the close-priority dialog, clearing the saved server IP, and how the switches change
 * the order board and K-line chart. openSettings clicks the contract screen's drawer entry and
 * takes the started activity through TestEnv.openNext, and TestEnv.back returns to the market
 * screen so it can apply the new settings. Switch clicks are checked through SharedPrefs values,
 * and reopening the screen checks the radio buttons are restored from them. Tests that need no
 * trading use TestEnv.connected and build SystemSetting directly.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;
import com.github.mikephil.charting.charts.CombinedChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.chart.color.AppSettings;
import app.position.KLineFragment;
import app.chart.color.PreferenceKeys;
import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

/** Jobs 66-68: the switches of SystemSetting, the close priority and clearing the saved server IP. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingTest extends TestEnv.WithServer {

    /** The drawer's system_setting entry of the contract screen opens SystemSetting. */
    static ActivityController<SystemSetting> openSettings(ActivityController<MarketActivity> market) throws Exception {
        // The click only starts SystemSetting; openNext turns the started intent into a running
        // controller.
        market.get().findViewById(R.id.system_setting).performClick();
        return TestEnv.openNext(market);
    }

    private static boolean checked(ActivityController<SystemSetting> settings, int id) {
        // Casts to RadioButton, so the id must name a radio button or the test fails with a
        // ClassCastException.
        return ((RadioButton) settings.get().findViewById(id)).isChecked();
    }

    @Test
    public void switchesAreSavedShownAgainAndOrderConfirmOffSendsTheOrderWithoutDialog() throws Exception {
        // Stored before login so the text shown in sys_uuid_msg after check_on_uuid can be
        // compared with the saved value.
        SharedPrefs.put("uuid", AppConfig.encrypt("a imei123 sn456"));
        TestEnv.logIn();
        ActivityController<MarketActivity> market = TestEnv.openOrderBoard("SHFE", "au", "2508");
        ActivityController<SystemSetting> settings = openSettings(market);
        // The server's configuration (MainContractDisplay 2) lets the user choose main-contract display.
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.isShowMainContractDisplay).getVisibility());
        // Each click sets one switch; the assertions below pair them with keys, e.g. check_off
        // with ORDER_CONFIRM false and check_main_close with nativeMainContractDisplay false plus
        // updateNativeMainContractDisplay true.
        for (int id : new int[]{R.id.check_off, R.id.count_down_on, R.id.show_label_on, R.id.count_down_on5,
                R.id.kuaisupingcang_off, R.id.check_main_close, R.id.check_on_uuid}) {
            settings.get().findViewById(id).performClick();
        }
        assertEquals(SharedPrefs.get("uuid", ""), ((TextView) settings.get().findViewById(R.id.sys_uuid_msg)).getText().toString());
        // Each get uses the opposite of the expected value as its default, so a key that was never
        // saved fails its assertion.
        assertFalse((Boolean) SharedPrefs.get(PreferenceKeys.ORDER_CONFIRM, true));
        assertTrue((Boolean) SharedPrefs.get(PreferenceKeys.COUNT_DOWN_ENABLED, false));
        assertTrue((Boolean) SharedPrefs.get(PreferenceKeys.SHOW_LABEL_ENABLED, false));
        assertTrue((Boolean) SharedPrefs.get(PreferenceKeys.COUNT_DOWN_5_ENABLED, false));
        assertFalse((Boolean) SharedPrefs.get("chicang_kuaisupingcang_isopen", true));
        assertFalse((Boolean) SharedPrefs.get("nativeMainContractDisplay", true));
        assertTrue((Boolean) SharedPrefs.get("updateNativeMainContractDisplay", false));
        // Reopening builds a new SystemSetting, which must read the switches back from the saved
        // values.
        TestEnv.back(settings, market);

        settings = openSettings(market);
        // check_on_uuid is left out; only the six saved switches are checked for being restored.
        for (int id : new int[]{R.id.check_off, R.id.count_down_on, R.id.show_label_on, R.id.count_down_on5,
                R.id.kuaisupingcang_off, R.id.check_main_close}) {
            assertTrue("shown again: " + settings.get().getResources().getResourceEntryName(id), checked(settings, id));
        }
        TestEnv.back(settings, market);

        // With the confirm switch off the order board sends the order at once.
        int placed = server.getOrders("demo").size();
        market.get().findViewById(R.id.llyt_buy_more).performClick();
        // waitFor polls until the server holds exactly one more order for demo than before the
        // click.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> server.getOrders("demo").size() == placed + 1, 30));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null latest dialog also passes, since this test may never have shown one.
        assertTrue("no confirm dialog", dialog == null || !dialog.isShowing());
    }

    @Test
    public void orderConfirmOnShowsTheOrderInADialogAndSendsNothingBeforeConfirm() throws Exception {
        TestEnv.logIn();
        ActivityController<MarketActivity> market = TestEnv.openOrderBoard("SHFE", "au", "2508");
        ActivityController<SystemSetting> settings = openSettings(market);
        // Clicking off then on makes the on state a saved change rather than the default.
        settings.get().findViewById(R.id.check_off).performClick();
        settings.get().findViewById(R.id.check_on).performClick();
        TestEnv.back(settings, market);

        int placed = server.getOrders("demo").size();
        market.get().findViewById(R.id.llyt_buy_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With confirmation on, the click shows the dialog at once instead of sending.
        assertTrue(dialog.isShowing());
        // The message joins contract name, order type, side and lots with " , ".
        assertEquals("沪金2508 , 市价 , 买入 , 1", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        // Waiting on a condition that is never true lets one interval pass, giving a send that
        // should not happen time to reach the server before the count is compared.
        TestEnv.waitFor(() -> false, 1);
        assertEquals(placed, server.getOrders("demo").size());
        // Only the positive button sends, after which the count rises by exactly one.
        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> server.getOrders("demo").size() == placed + 1, 30));
    }

    @Test
    public void labelSwitchShowsTheKLineChartsTimeLabels() throws Exception {
        TestEnv.logIn();
        ActivityController<MarketActivity> market = TestEnv.openOrderBoard("SHFE", "au", "2508");
        // Keeps the last KLineFragment among the activity's fragments; if none is attached kline
        // stays null and the next line throws.
        KLineFragment kline = null;
        for (Fragment fragment : market.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof KLineFragment) {
                kline = (KLineFragment) fragment;
            }
        }
        CombinedChart indexChart = kline.getView().findViewById(R.id.cmb_index_chart);
        // The same chart object is checked before and after, so returning from settings turns the
        // labels on without replacing the chart.
        assertFalse(indexChart.getXAxis().isDrawLabelsEnabled());
        ActivityController<SystemSetting> settings = openSettings(market);
        settings.get().findViewById(R.id.show_label_on).performClick();
        TestEnv.back(settings, market);
        assertTrue(indexChart.getXAxis().isDrawLabelsEnabled());
    }

    @Test
    public void tradingRowsSendALoggedOutUserToLogin() throws Exception {
        TestEnv.connected();
        // Built directly with an empty Intent after connecting only, so no user is logged in.
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        settings.get().findViewById(R.id.order_shoushu_set).performClick();
        // Instead of opening its own page, the row starts LoginActivity for the logged-out user.
        assertEquals(LoginActivity.class, TestEnv.startedBy(settings.get()));
    }

    @Test
    public void closePriorityIsSavedShownAgainAndKeptOnCancel() throws Exception {
        TestEnv.connected();
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        // The server's configuration (InsideOrOutsideFlag 1) offers the row.
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.sys_pingcangyouxianji_layout).getVisibility());
        settings.get().findViewById(R.id.sys_pingcangyouxianji_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The third radio button is saved as 2, so the value is a zero-based index; the default 0
        // would fail if nothing were saved.
        dialog.findViewById(R.id.pingcnag_sys_rb3).performClick();
        dialog.findViewById(R.id.pingcnag_sys_bt_sure).performClick();
        assertEquals(2, SharedPrefs.get("set_pingcang_youxianji", 0));

        // Reopening shows the saved choice; picking another and cancelling must leave the value at
        // 2.
        settings.get().findViewById(R.id.sys_pingcangyouxianji_layout).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.pingcnag_sys_rb3)).isChecked());
        dialog.findViewById(R.id.pingcnag_sys_rb1).performClick();
        dialog.findViewById(R.id.pingcnag_sys_bt_cancle).performClick();
        assertEquals(2, SharedPrefs.get("set_pingcang_youxianji", 0));
    }

    @Test
    public void clearServerIpEmptiesTheSavedAddress() throws Exception {
        TestEnv.connected();
        // A nonempty address is saved first so the clear has something to empty.
        SharedPrefs.put("ServerIp", "localhost");
        ActivityController<SystemSetting> settings = Robolectric.buildActivity(SystemSetting.class, new Intent()).setup();
        settings.get().findViewById(R.id.clear_server_ip_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // The default "x" makes a removed key fail, so the clear must store an empty string.
        assertEquals("", SharedPrefs.get("ServerIp", "x"));
        // With no saved address the host reported is 127.0.0.1.
        assertEquals("127.0.0.1", AppSettings.getHost());
    }
}
