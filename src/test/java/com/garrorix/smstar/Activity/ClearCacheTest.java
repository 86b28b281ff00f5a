/*
 * Tests the two ways to clear the cache: the drawer's 清除缓存 entry on a contract screen, and the
 * checkboxes of ClearnActivity. Each test logs in through the app, clears, confirms the dialog,
 * and then checks which keys are gone from the share_data preferences file itself, because
 * SharedPrefs.get would fall back to a default. restartedAsOnAFirstRun checks the process kill and
 * the splash relaunch, then runs the splash to see it open the guide. The class runs its own
 * server, and tearDown clears recorded kills so that one test's restart does not count in the
 * next.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import standin.StandInServer;

/**
 * Job 86: clearing the cache from the contract screen's drawer (清除缓存) and from the selective
 * clear screen restarts the app at its splash, which then starts as on a first run.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

    /** SharedPrefs' file. */
    private static final String PREFS = "share_data";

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
        ShadowProcess.clearKilledProcesses();
        TestEnv.resetApp();
    }

    /** Whether the app's preferences hold the key. */
    private static boolean saved(String key) {
        // contains tells a removed key apart from one stored with a value that equals a default.
        return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(key);
    }

    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The latest dialog must be showing this exact message before its positive button is
        // tapped.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();
    }

    /** The app relaunched its launcher entry in a new task and ended its process; the splash then opens the guide. */
    private static void restartedAsOnAFirstRun(Activity from) throws Exception {
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent restart;
        // Other activities may have been started before the restart, so intents are skipped until
        // the splash one is found or none are left.
        do {
            restart = shadowOf(from).getNextStartedActivity();
        } while (restart != null && !SplashActivity.class.getName().equals(restart.getComponent().getClassName()));
        assertTrue("no restart", restart != null);
        // Masking with both flags means both must be set, and any other flags on the intent are
        // ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        TestEnv.awaitNext(splash, GuidActivity.class);
    }

    @Test
    public void drawerClearCacheLogsOutForgetsTheDataAndRestartsAtTheSplash() throws Exception {
        TestEnv.logIn(TestEnv.startApp(), "demo", "demo123");
        assertTrue((Boolean) SharedPrefs.get("islogin", false));
        MarketActivity market = TestEnv.openContract(1);

        market.findViewById(R.id.rlyt_clear).performClick();
        confirm("清除缓存会重启应用，确定执行?");
        assertTrue(market.isFinishing());
        // The in-memory contract list is emptied as well as the stored keys.
        assertTrue(MarketCache.getInstance().getContracts().isEmpty());
        assertFalse(saved("isfrist"));
        assertFalse(saved("islogin"));
        assertFalse(saved("InsCode"));
        restartedAsOnAFirstRun(market);
    }

    @Test
    public void clearingAllOnTheClearScreenForgetsEveryPreferenceAndRestarts() throws Exception {
        TestEnv.logIn(TestEnv.startApp(), "demo", "demo123");
        ClearnActivity clear = Robolectric.buildActivity(ClearnActivity.class).setup().get();
        ((CheckBox) clear.findViewById(R.id.all_clearn)).setChecked(true);
        clear.findViewById(R.id.now_button).performClick();
        confirm("清除缓存会重启应用，确定执行?");
        assertFalse(saved("UserName"));
        assertFalse(saved("token"));
        assertFalse(saved("isfrist"));
        restartedAsOnAFirstRun(clear);
    }

    @Test
    public void clearingOnlyTheLoginForgetsTheSavedUserWithoutARestart() throws Exception {
        TestEnv.logIn(TestEnv.startApp(), "demo", "demo123");
        ClearnActivity clear = Robolectric.buildActivity(ClearnActivity.class).setup().get();
        clear.findViewById(R.id.now_button).performClick();
        // With no box checked, the tap only shows this toast.
        assertEquals("请选择要清空的内容", ShadowToast.getTextOfLatestToast());

        ((CheckBox) clear.findViewById(R.id.login_clearn)).setChecked(true);
        clear.findViewById(R.id.now_button).performClick();
        confirm("清除缓存登陆信息，确定执行?");
        assertFalse(saved("UserName"));
        assertFalse(saved("password"));
        // Clearing only the login keeps islogin true, and records neither a process kill nor a
        // started activity.
        assertTrue((Boolean) SharedPrefs.get("islogin", false));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(shadowOf(clear).getNextStartedActivity());
    }
}
