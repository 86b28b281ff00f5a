package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import standin.StandInServer;
import startup.LaunchState;

/** Job 3: log in with institution, user name and password against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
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

    static LoginActivity openLogin() throws Exception {
        TestEnv.connected();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        // The institution list comes from the server and names the default institution.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "模拟期货".contentEquals(((TextView) login.findViewById(R.id.open_name)).getText());
            }
        }, 15);
        return login;
    }

    static void submit(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.psw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginWithServerUserReturnsSuccessAndSavesTheSession() throws Exception {
        final LoginActivity login = openLogin();
        submit(login, "demo", "demo123");
        assertEquals(Boolean.TRUE, TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        }, 15));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("成功", shadowOf(login).getResultIntent().getStringExtra("result"));
        assertTrue((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, false));
        assertFalse(((String) SharedPrefs.get("token", "")).isEmpty());
        assertEquals("demo", SharedPrefs.get("UserName", ""));
        assertEquals("demo", MarketCache.getInstance().getGroupUserList().get(0).getUserName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final LoginActivity login = openLogin();
        submit(login, "demo", "wrong");
        TextView message = TestEnv.waitFor(new Callable<TextView>() {
            @Override
            public TextView call() {
                android.app.Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog == null ? null : findText(dialog.getWindow().getDecorView(), "用户名或密码错误");
            }
        }, 15);
        assertTrue("server's message shown", message != null);
        assertFalse(login.isFinishing());
        assertEquals("", ((EditText) login.findViewById(R.id.psw)).getText().toString());
    }

    static TextView findText(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
