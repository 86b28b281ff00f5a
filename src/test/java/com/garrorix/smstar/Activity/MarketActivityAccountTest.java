/*
 * Covers account actions reached from the contract screen's drawer: logging out, the login request
 * when no one is logged in, the forced password change for a flagged user, and the user-centre
 * page opened in the browser. Each test builds a MarketActivity directly from the first cached
 * contract and reads started intents from its Robolectric shadow. Server-side effects are checked
 * by fetching the server's /user page over HTTP and reading its title, with server and port taken
 * from TestEnv.WithServer.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.util.WebSocketManager;
import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;

/**
 * Account jobs from the contract screen's drawer: log out (job 9), the forced password change
 * after a login, the user-centre page (job 14).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityAccountTest extends TestEnv.WithServer {

    /** The contract screen as a tap on the first row of the main screen's quote list opens it. */
    private static MarketActivity openContract() throws Exception {
        // The socket is connected before contracts are read from MarketCache; its status and
        // loading callbacks do nothing.
        TestEnv.connected();
        WebSocketManager.getInstance().connect(false, false, new WebSocketManager.ConnectCallback() {
            @Override
            public void onStatusMessage(String message) {
            }

            @Override
            public void onLoadingChanged(boolean loading) {
            }
        });
        ArrayList<RspMarketContract> contracts = MarketCache.getInstance().getContracts();
        // The same contracts are stored under contractList before the screen starts, and position
        // 0 marks the first of them as the one shown.
        MarketCache.getInstance().putList("contractList", contracts);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketActivity.class)
                .putExtra("marketDot", contracts.get(0).getMarketDot())
                .putExtra("commodityTickSize", contracts.get(0).getCommodityTickSize())
                .putExtra("rspcontract", contracts.get(0))
                .putExtra("position", 0)
                .putExtra("flag", 1)
                .putExtra("preCloseMap", new HashMap<String, Double>());
        return Robolectric.buildActivity(MarketActivity.class, intent).setup().get();
    }

    /** Opens the drawer (the title bar's menu) and taps its entry; returns the entry's label as the drawer showed it. */
    private static String drawer(MarketActivity market, int entry) {
        market.findViewById(R.id.fl_rightmenu).performClick();
        // The label is read after the drawer opens but before the entry is tapped, since the tap
        // may close the screen. It reads 退出登录 when logged in and 登录 otherwise.
        String exitLabel = ((TextView) market.findViewById(R.id.tv_exit)).getText().toString();
        market.findViewById(entry).performClick();
        return exitLabel;
    }

    /** The login screen the contract screen asked for (request 1001). */
    private static Intent loginAsked(MarketActivity market) {
        // Takes the next started-for-result intent and fails unless it is LoginActivity with
        // request code 1001. It returns the intent so a caller can feed the login's result back.
        ShadowActivity.IntentForResult login = shadowOf(market).getNextStartedActivityForResult();
        assertNotNull("login screen started", login);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1001, login.requestCode);
        return login.intent;
    }

    /** The title of the user-centre page at the address, as the browser would load it. */
    private static String page(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Cuts out the text between the tags; 7 is the length of <title>. A page without a
            // title gives indexOf -1, and substring then throws.
            return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        }
    }

    private String userCentre(String token) throws Exception {
        return page("http://127.0.0.1:" + server.getHttpPort() + "/user?token=" + token);
    }

    @Test
    public void logOutEndsTheServerSessionClosesTheMainScreenAndOffersLogin() throws Exception {
        TestEnv.login(new Intent(), "demo", "demo123");
        String token = (String) SharedPrefs.get("token", "");
        // Before logout, the token opens the user-centre page with the user's name in its title,
        // showing the session is live on the server.
        assertEquals("用户管理：演示用户", userCentre(token));
        // The main screen is created first so the test can check that logging out finishes it.
        SlindingActivity_new main = Robolectric.buildActivity(SlindingActivity_new.class).setup().get();
        MarketActivity market = openContract();
        assertEquals("退出登录", drawer(market, R.id.rlyt_exit));
        // Logout reaches the server asynchronously, so the page is polled until it reports the
        // session as expired; the lambda returns null to keep waiting.
        assertEquals("登录已失效", TestEnv.waitFor(() -> "登录已失效".equals(userCentre(token)) ? "登录已失效" : null, 10));
        assertFalse((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, true));
        assertTrue(main.isFinishing());
        loginAsked(market);
    }

    @Test
    public void notLoggedInTheEntryOpensTheLoginScreen() throws Exception {
        MarketActivity market = openContract();
        assertEquals("登录", drawer(market, R.id.rlyt_exit));
        assertEquals(1, loginAsked(market).getIntExtra("fragment_flag", 0));
    }

    /** Logs the user whom the server asks to change the password in from the contract screen's drawer. */
    private static MarketActivity loginNeedingNewPassword() throws Exception {
        MarketActivity market = openContract();
        drawer(market, R.id.rlyt_exit);
        Intent asked = loginAsked(market);
        LoginActivity login = TestEnv.login(asked, "reset", "reset123");
        // Passes the login's result code and intent back to the contract screen through its
        // shadow. That is what brings up the 你的账号存在安全风险 dialog checked next.
        shadowOf(market).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertNotNull(TestEnv.dialogText("你的账号存在安全风险"));
        return market;
    }

    @Test
    public void forcedPasswordChangeOpensTheChangeScreen() throws Exception {
        MarketActivity market = loginNeedingNewPassword();
        TestEnv.dialogText("立即修改").performClick();
        assertEquals(ChangePswActivity.class, TestEnv.startedBy(market));
    }

    @Test
    public void refusingTheForcedPasswordChangeLeavesTheApp() throws Exception {
        MarketActivity market = loginNeedingNewPassword();
        TestEnv.dialogText("不予修改").performClick();
        assertTrue(market.isFinishing());
        // Refusing the change also clears the login flag, besides closing the contract screen.
        assertFalse((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, true));
    }

    @Test
    public void userCentreOpensTheInstitutionsPageSignedInWithAFreshLogin() throws Exception {
        TestEnv.login(new Intent(), "demo", "demo123");
        // Token from the first login; the user-centre entry must log in again and store a
        // different one.
        String oldToken = (String) SharedPrefs.get("token", "");
        MarketActivity market = openContract();
        drawer(market, R.id.rlyt_yqzz);
        Intent browser = TestEnv.waitFor(() -> {
            Intent next;
            // Passes over the settlement bill the contract screen shows after a login.
            do {
                next = shadowOf(market).getNextStartedActivity();
            } while (next != null && !Intent.ACTION_VIEW.equals(next.getAction()));
            return next;
        }, 10);
        assertNotNull("browser opened", browser);
        Uri address = browser.getData();
        String token = (String) SharedPrefs.get("token", "");
        // A different token shows the entry performed a fresh login before building the address.
        assertFalse(token.equals(oldToken));
        assertTrue(address.toString().startsWith("http://127.0.0.1:" + server.getHttpPort() + "/user?token=" + token + "&"));
        assertEquals("0", address.getQueryParameter("redirectType"));
        // The sign parameter is AppConfig.digest over once, then timestamp, then the stored
        // secretKey, concatenated in that order.
        assertEquals(AppConfig.digest(address.getQueryParameter("once") + address.getQueryParameter("timestamp")
                + SharedPrefs.get("secretKey", "")), address.getQueryParameter("sign"));
        // Fetching the address itself shows the server accepts the new token and signature.
        assertEquals("用户管理：演示用户", page(address.toString()));
    }

    @Test
    public void userCentreWithoutTheInstitutionsAddressShowsTheError() throws Exception {
        TestEnv.login(new Intent(), "demo", "demo123");
        // Empties the institution's user-centre address before the screen opens.
        SharedPrefs.put("insUserMgrMT", "");
        MarketActivity market = openContract();
        drawer(market, R.id.rlyt_yqzz);
        // The error appears in a popup window, not a toast. The latest popup's content is
        // therefore searched for the message until it appears.
        assertNotNull(TestEnv.waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup == null ? null : TestEnv.findText(popup.getContentView(), "服务器地址异常,请联系管理员!");
        }, 10));
        Intent next;
        // Drains every intent the screen started; none may be a browser view, so nothing was
        // opened for the empty address.
        while ((next = shadowOf(market).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }
}
