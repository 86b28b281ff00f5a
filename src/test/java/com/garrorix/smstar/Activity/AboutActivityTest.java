/*
 * Runs the about screen under Robolectric against a local server that is started once for the
 * class, and resets the app after each test. Tests reach the screen through openAbout and open its
 * hidden dialogs with gesture, which feeds synthetic multi-finger touches to the activity and
 * returns the newest dialog. Two to four fingers give the TCP-log switch dialog and five give the
 * diagnostics search. Log checks read TcpLogStore for today's date and poll with TestEnv.waitFor,
 * since the traffic arrives asynchronously.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.SharedPrefs;
import standin.StandInServer;
import tcplog.TcpLogEntry;
import tcplog.TcpLogStore;

/**
 * Jobs 79–81 on the about screen (drawer 关于 of the contract screen): the hidden TCP-log switches
 * and the saved logs, the diagnostics search, and the app details with the risk disclosure.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Shared by all tests; its trade port names the closing log entry checked in the cancel test.
     */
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
        TestEnv.resetApp();
    }

    private static AboutActivity openAbout() {
        // The about screen is reached from the drawer of contract 1's market screen; TestEnv.next
        // returns the activity that the click started.
        MarketActivity market = TestEnv.openContract(1);
        market.findViewById(R.id.about).performClick();
        return TestEnv.next(market, AboutActivity.class);
    }

    /** Puts the fingers down one after another on the title bar and lifts them again. */
    private static Dialog gesture(AboutActivity about, int fingers) {
        long time = SystemClock.uptimeMillis();
        for (int n = 1; n <= fingers; n++) {
            // The first finger is ACTION_DOWN; each later one is ACTION_POINTER_DOWN with its
            // pointer index shifted into bits 8 and up. For example, the third finger gives
            // ACTION_POINTER_DOWN | 2 << 8, an event carrying three pointers.
            about.dispatchTouchEvent(touch(time, n == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN | (n - 1) << 8, n));
        }
        // Fingers leave in reverse order, so the last event is a plain ACTION_UP with one pointer
        // left.
        for (int n = fingers; n >= 1; n--) {
            about.dispatchTouchEvent(touch(time, n == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP | (n - 1) << 8, n));
        }
        // The result is whatever dialog was shown last, so a gesture that opens nothing hands back
        // the previous dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static MotionEvent touch(long time, int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        // Pointer i gets id i and sits 30 px right of the one before, all at y 10 near the top,
        // where the title bar is.
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 120 + 30 * i;
            coords[i].y = 10;
        }
        // Remaining arguments: no meta or button state, precision 1, device 0, and no edge flags,
        // source or flags.
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static String today() {
        // Locale.US keeps the digits ASCII, so the string matches the day key the log store is
        // queried with.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Whether today's trade-channel log holds an entry of that name (message or connection). */
    private static boolean tradeLogHas(String name) {
        List<TcpLogEntry> entries = TcpLogStore.getTradeLogs(RuntimeEnvironment.getApplication(), today());
        // No log for the day yields null, which counts as no entry.
        if (entries != null) {
            for (TcpLogEntry entry : entries) {
                if (entry.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitForTradeLog(final String name) throws Exception {
        // Fails the test if the entry has not appeared within the wait limit of 10.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tradeLogHas(name);
            }
        }, 10));
    }

    /** Switches the trade channel's TCP log on in the 2–4-finger dialog. */
    private static void switchTradeLogOn(AboutActivity about) {
        Dialog dialog = gesture(about, 3);
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.about_trade_communcation_cb)).setChecked(true);
        dialog.findViewById(R.id.about_resure_bt).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tcpLogSwitchedOnRecordsTheTradeTrafficAndTheDetailShowsIt() throws Exception {
        SlindingActivity_new main = TestEnv.startApp();
        AboutActivity about = openAbout();
        switchTradeLogOn(about);
        // The switch reaches the channel object at once, before any traffic.
        assertTrue(about.getTradeChannel().isTradeCommunicationEnabled());

        TestEnv.logIn(main, "demo", "demo123");
        // Waiting for the login reply shows that received traffic is logged, not only what was
        // sent.
        waitForTradeLog("RspLogin");

        Dialog dialog = gesture(about, 3);
        assertTrue(((CheckBox) dialog.findViewById(R.id.about_trade_communcation_cb)).isChecked());
        // about_layout, the way into the saved logs, is visible now that a log exists; after
        // deletion it is hidden again.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.about_layout).getVisibility());
        dialog.findViewById(R.id.about_tv).performClick();
        AboutTCPLogActivity logs = TestEnv.next(about, AboutTCPLogActivity.class);
        // Only the trade channel has logs, so the market section is hidden and the days list holds
        // just today.
        assertEquals(View.GONE, logs.findViewById(R.id.market_tcp_layout).getVisibility());
        ListView days = logs.findViewById(R.id.trade_tcp_lv);
        assertEquals(List.of(today()), TestEnv.rows(days));

        days.performItemClick(days.getChildAt(0), 0, 0);
        AboutTcpLogDetailActivity detail = TestEnv.next(logs, AboutTcpLogDetailActivity.class);
        // The detail title is the day followed by a fixed suffix.
        assertEquals(today() + "的缓存日志", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        String shown = String.join("\n", TestEnv.rows((ListView) detail.findViewById(R.id.about_tcplog_detail_lv)));
        // Rows hold the message name between bars, followed by the request's text form.
        assertTrue(shown, shown.contains("|User/ReqLogin|") && shown.contains("UserID: \"demo\""));
        assertTrue(shown, shown.contains("|RspLogin|"));

        detail.findViewById(R.id.about_tcplog_detail_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the log on the clipboard, where received entries carry ":receive,".
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(":receive,"));
    }

    @Test
    public void historyChannelLogIsListedAndItsDetailShown() throws Exception {
        TestEnv.startApp();
        AboutActivity about = openAbout();
        Dialog dialog = gesture(about, 3);
        ((CheckBox) dialog.findViewById(R.id.about_histroymarket_communcation_cb)).setChecked(true);
        dialog.findViewById(R.id.about_resure_bt).performClick();
        assertTrue(about.getHistoryChannel().isHistoryMarketCommunicationEnabled());

        // A contract screen loads its chart history.
        TestEnv.openContract(1);
        assertEquals(Boolean.TRUE, TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<TcpLogEntry> entries = TcpLogStore.getHistoryMarketLogs(RuntimeEnvironment.getApplication(), today());
                return entries != null && entries.size() > 1;
            }
        }, 10));
        gesture(about, 3).findViewById(R.id.about_tv).performClick();
        AboutTCPLogActivity logs = TestEnv.next(about, AboutTCPLogActivity.class);
        // Only the history channel logged this time, so the trade section is hidden and the
        // history days list is used.
        assertEquals(View.GONE, logs.findViewById(R.id.trade_tcp_layout).getVisibility());
        ListView days = logs.findViewById(R.id.histroymarket_tcp_lv);
        days.performItemClick(days.getChildAt(0), 0, 0);
        AboutTcpLogDetailActivity detail = TestEnv.next(logs, AboutTcpLogDetailActivity.class);
        String shown = String.join("\n", TestEnv.rows((ListView) detail.findViewById(R.id.about_tcplog_detail_lv)));
        // The chart request's text form names the exchange, which shows that message bodies were
        // logged.
        assertTrue(shown, shown.contains("ExchangeNo: \"SHFE\""));
    }

    @Test
    public void cancelInTheSwitchDialogStopsTheLogWithAClosingEntry() throws Exception {
        SlindingActivity_new main = TestEnv.startApp();
        AboutActivity about = openAbout();
        switchTradeLogOn(about);

        // Two fingers open the same switch dialog; cancel there turns the trade log off.
        gesture(about, 2).findViewById(R.id.about_cancel_bt).performClick();
        assertFalse(about.getTradeChannel().isTradeCommunicationEnabled());
        // Switching off writes one last entry named after the trade server's host and port.
        waitForTradeLog("127.0.0.1:" + server.getTradePort());
        TestEnv.logIn(main, "demo", "demo123");
        // A fixed pause rather than a poll, because the expected outcome is that nothing appears,
        // so there is no condition to wait for.
        Thread.sleep(500);
        assertFalse(tradeLogHas("RspLogin"));
    }

    @Test
    public void longPressDeletesEverySavedTcpLog() throws Exception {
        SlindingActivity_new main = TestEnv.startApp();
        AboutActivity about = openAbout();
        switchTradeLogOn(about);
        TestEnv.logIn(main, "demo", "demo123");
        waitForTradeLog("RspLogin");
        gesture(about, 4).findViewById(R.id.about_tv).performClick();
        AboutTCPLogActivity logs = TestEnv.next(about, AboutTCPLogActivity.class);

        // Long-pressing the layout asks for confirmation; the positive button deletes every saved
        // log and closes the screen.
        logs.findViewById(R.id.tcplog_detail_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(logs.isFinishing());
        // With the day's log gone, the store returns null.
        assertEquals(null, TcpLogStore.getTradeLogs(logs, today()));
        Dialog dialog = gesture(about, 3);
        assertEquals(View.GONE, dialog.findViewById(R.id.about_layout).getVisibility());
    }

    @Test
    public void diagnosticsSearchShowsUpdateAddressBuildTimeAndCapturedErrors() throws Exception {
        SlindingActivity_new main = TestEnv.startApp();
        // A wrong password makes the server refuse the login, and the refusal is recorded among
        // the captured errors.
        TestEnv.submit(TestEnv.openLogin(main), "demo", "wrong");
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.ui.dialog.MarketCache.getInstance().getErrorMessages().isEmpty();
            }
        }, 15);
        AboutActivity about = openAbout();

        // Five fingers open the search dialog instead of the switch dialog.
        Dialog search = gesture(about, 5);
        assertTrue(search.isShowing());
        EditText query = search.findViewById(R.id.dialog_title_tv);
        TextView result = search.findViewById(R.id.dialog_content_tv);
        // Each query is a fixed key: the update address, the build time, or the error information.
        // Any other text gets a hint that there is no such content.
        query.setText("更新地址");
        search.findViewById(R.id.dialog_search_iv).performClick();
        assertEquals("http://127.0.0.1", result.getText().toString());
        query.setText("出包时间");
        search.findViewById(R.id.dialog_search_iv).performClick();
        assertEquals("2025-04-11 15:38:58", result.getText().toString());
        query.setText("错误信息");
        search.findViewById(R.id.dialog_search_iv).performClick();
        // The captured errors include the refused login; every one is shown, one a line.
        List<String> captured = app.ui.dialog.MarketCache.getInstance().getErrorMessages();
        assertTrue(captured.toString(), captured.toString().contains("trade RspLogin: 用户名或密码错误"));
        // Errors go to the long-content view, each followed by a newline, so the text ends with
        // one.
        assertEquals(String.join("\n", captured) + "\n", ((TextView) search.findViewById(R.id.dialog_longcontent_tv)).getText().toString());
        query.setText("别的");
        search.findViewById(R.id.dialog_search_iv).performClick();
        assertEquals("暂无该内容反馈", result.getHint().toString());
        search.findViewById(R.id.dialog_content_bt).performClick();
        assertFalse(search.isShowing());

        // A second tap within two seconds reveals the build time (icon) and the errors (version).
        about.findViewById(butterknife.R.id.icon).performClick();
        about.findViewById(butterknife.R.id.icon).performClick();
        assertEquals("2025-04-11 15:38:58", popupText());
        // The first tap on the version only prompts to tap again; the second opens an AlertDialog
        // listing the errors in the same form as the search.
        about.findViewById(R.id.tv_app_version_code).performClick();
        assertEquals("再次点击显示捕获的错误信息", popupText());
        about.findViewById(R.id.tv_app_version_code).performClick();
        AlertDialog errorDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        captured = app.ui.dialog.MarketCache.getInstance().getErrorMessages();
        assertEquals(String.join("\n", captured) + "\n", shadowOf(errorDialog).getMessage().toString());
    }

    private static String popupText() {
        // Popups use a custom toast layout, and the text is read from its tvTextToast view.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((TextView) popup.findViewById(R.id.tvTextToast)).getText().toString();
    }

    @Test
    public void aboutShowsTheAppCopiesTheDeviceIdAndOpensTheRiskDisclosure() throws Exception {
        TestEnv.startApp();
        AboutActivity about = openAbout();
        assertEquals("Moni", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_app_version_code)).getText().toString());
        // The device id is the uuid saved in shared preferences; the screen shows it and copies it
        // on tap.
        String uuid = (String) SharedPrefs.get("uuid", "");
        assertEquals(uuid, ((TextView) about.findViewById(R.id.shebei_sign_tv)).getText().toString());

        about.findViewById(R.id.shebei_unique).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uuid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制设备标识到剪切板", popupText());

        about.findViewById(R.id.message_content).performClick();
        RiskActivity risk = TestEnv.next(about, RiskActivity.class);
        String url = shadowOf((android.webkit.WebView) risk.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/sike.html", url);
        // The asset path is the URL minus its android_asset prefix, read from the activity's
        // assets to check that the page is the risk disclosure.
        try (InputStream page = risk.getAssets().open(url.substring("file:///android_asset/".length()))) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("风险"));
        }
    }
}
