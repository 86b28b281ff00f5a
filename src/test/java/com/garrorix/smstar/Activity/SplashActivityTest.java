/*
 * Drives SplashActivity through its launcher intent while no server answers, and checks the choice
 * menu it shows and that typing an address there connects. launch() finds the manifest's launcher
 * and builds the activity, shownMenu() polls for the latest showing AlertDialog, and nextScreen()
 * wraps TestEnv.startedBy so waitFor can poll for the activity the splash started. Only the second
 * test starts a StandInServer, and it keeps the server in the field so tearDown can stop it.
 * launch and nextScreen are package-visible and reused by SplashConnectTest.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.SharedPrefs;
import standin.StandInServer;

/** Job 1 without a reachable server: the server menu, and choosing the server's address there. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Stays null unless a test starts a server, so tearDown stops one only when it exists.
     */
    private StandInServer server;

    @After
    public void tearDown() throws Exception {
        TestEnv.resetApp();
        if (server != null) {
            server.stop();
        }
    }

    static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the storage and phone-state permissions before the activity exists, so they are
        // already held when its setup runs.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first launcher match and asserts it is SplashActivity, proving the manifest
        // makes it the entry screen; get(0) throws if nothing matches.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);
        // setup() runs the lifecycle through resume, so the splash start-up logic has begun before
        // the activity is returned.
        return Robolectric.buildActivity(SplashActivity.class, main).setup().get();
    }

    private static AlertDialog shownMenu() throws Exception {
        return TestEnv.waitFor(new Callable<AlertDialog>() {
            @Override
            public AlertDialog call() {
                // Yields null until the latest dialog is a showing AlertDialog, and waitFor keeps
                // polling on null up to its limit of 20.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
            }
        }, 20);
    }

    static Callable<Class<?>> nextScreen(final SplashActivity splash) {
        return new Callable<Class<?>>() {
            @Override
            public Class<?> call() throws Exception {
                return TestEnv.startedBy(splash);
            }
        };
    }

    /** The Application connects as it is created, so the ports are set before any test. */
    @BeforeClass
    public static void noServer() throws Exception {
        TestEnv.noServer();
    }

    @Test
    public void withoutServerOffersServerChoices() throws Exception {
        launch();
        AlertDialog menu = shownMenu();
        assertNotNull("no server-choice menu", menu);
        ListView items = menu.getListView();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            labels.add(items.getAdapter().getItem(i));
        }
        // The labels follow adapter order, so position 1 is the server-IP entry the next test
        // clicks.
        assertEquals(List.of("退出程序", "设置服务器IP地址", "自定义代理"), labels);
    }

    @Test
    public void settingServerIpFromMenuConnects() throws Exception {
        SplashActivity splash = launch();
        AlertDialog menu = shownMenu();
        assertNotNull(menu);
        // The server starts only after the menu appears, so the first attempt failed and the
        // address entered next reaches a live server.
        server = TestEnv.startServer();
        // Position 1 opens the IP dialog, which becomes the latest AlertDialog that shownMenu then
        // returns.
        menu.getListView().performItemClick(null, 1, 1);
        AlertDialog ipDialog = shownMenu();
        ((EditText) ipDialog.findViewById(R.id.et_server_ip)).setText("127.0.0.1");
        ((Button) ipDialog.findViewById(R.id.bt_confirm)).performClick();
        // Reaching GuidActivity shows the entered address connected, and the same address is saved
        // under ServerIp.
        assertEquals(GuidActivity.class, TestEnv.waitFor(nextScreen(splash), 30));
        assertEquals("127.0.0.1", SharedPrefs.get("ServerIp", ""));
    }
}
