/*
 * Checks behaviour that every BaseActivity screen shares, using the main screen. The class keeps
 * its own server field, which the first test replaces with a fresh instance on the same four
 * ports, so @AfterClass stops whichever instance is live. Prompts are found by polling the shown
 * dialogs for their message, and restartsOnConfirm taps the positive button and then checks the
 * relaunch intent and the killed process. tearDown clears recorded kills and resets the app, so
 * each test starts clean.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import app.ui.dialog.SharedPrefs;
import standin.StandInServer;

/**
 * Job 87 on the main screen (every screen is a BaseActivity): the banner while a channel is down,
 * the login again once the trade channel is back, and the restart prompts on the server's
 * contract-cache-version and trading-day pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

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
        // A kill recorded by one test's restart would otherwise make wasKilled true in the next
        // test.
        ShadowProcess.clearKilledProcesses();
        TestEnv.resetApp();
    }

    private static Callable<Boolean> bannerShown(final BaseActivity screen, final boolean shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The banner counts as shown while headerToastView has a parent, and the check is
                // true only when that matches the wanted state.
                return (screen.headerToastView.getParent() != null) == shown;
            }
        };
    }

    @Test
    public void aDroppedConnectionShowsTheBannerAndTheUserIsLoggedInAgainWhenItIsBack() throws Exception {
        SlindingActivity_new main = TestEnv.startApp();
        TestEnv.logIn(main, "demo", "demo123");
        // The token from this login; a different one later shows that the app logged in again by
        // itself.
        final String token = (String) SharedPrefs.get("token", "");
        assertFalse(main.headerToastView.getParent() != null);

        server.stop();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(bannerShown(main, true), 10));

        // The same ports are used, so the app reaches the new server at the addresses it already
        // has.
        server = StandInServer.start(server.getTradePort(), server.getMarketPort(), server.getHistoryPort(), server.getHttpPort());
        assertEquals(Boolean.TRUE, TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait allows 20 seconds, longer than the others, because reconnecting and
                // logging in again both have to finish.
                return !token.equals(SharedPrefs.get("token", ""));
            }
        }, 20));
        // After the new login the app still counts as logged in.
        assertTrue((Boolean) SharedPrefs.get("islogin", false));
        assertEquals(Boolean.TRUE, TestEnv.waitFor(bannerShown(main, false), 10));
    }

    /** The showing dialog with that message, if any. */
    private static Callable<Dialog> prompt(final String message) {
        return new Callable<Dialog>() {
            @Override
            public Dialog call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    TextView text = dialog.findViewById(R.id.txt_msg);
                    // contentEquals is used because getText returns a CharSequence. Dialogs that
                    // have been shown but are closed now are skipped.
                    if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                        return dialog;
                    }
                }
                return null;
            }
        };
    }

    /** Confirms the restart prompt and checks that the app relaunched its launcher entry and ended its process. */
    private static void restartsOnConfirm(SlindingActivity_new main, Dialog prompt) {
        assertNotNull("no restart prompt", prompt);
        prompt.findViewById(R.id.btn_pos).performClick();
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Only the clear-task bit is checked, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aNewContractCacheVersionPromptsARestartAfterTheServersDelay() throws Exception {
        SlindingActivity_new main = TestEnv.startApp();
        Callable<Dialog> prompt = prompt("合约信息已变动，将重新启动程序获取新的合约!");
        server.pushCacheVersion(7, 3);
        // No prompt appears within two seconds, because of the server's delay; the next wait then
        // allows five more seconds for it.
        assertNull(TestEnv.waitFor(prompt, 2));
        restartsOnConfirm(main, TestEnv.waitFor(prompt, 5));
    }

    @Test
    public void aTradingDayChangePromptsARestart() throws Exception {
        SlindingActivity_new main = TestEnv.startApp();
        TestEnv.logIn(main, "demo", "demo123");
        server.pushTradingDayChanged();
        restartsOnConfirm(main, TestEnv.waitFor(prompt("交易日发生变更，即将重启程序!"), 10));
    }
}
