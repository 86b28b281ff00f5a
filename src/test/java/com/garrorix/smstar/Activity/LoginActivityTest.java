/*
 * Logs in through LoginActivity against the class-wide server of TestEnv.WithServer and checks
 * both outcomes. A valid user finishes the screen with RESULT_OK and a result extra, and leaves
 * the login flag, a token and the user name in SharedPrefs plus the user in MarketCache's group
 * list. A wrong password keeps the screen open, shows the server's message in a dialog and empties
 * the password field.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;

/** Job 3: log in with institution, user name and password against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TestEnv.WithServer {

    @Test
    public void loginWithServerUserReturnsSuccessAndSavesTheSession() throws Exception {
        final LoginActivity login = TestEnv.openLogin(new Intent());
        TestEnv.submit(login, "demo", "demo123");
        // The login request completes asynchronously, so finishing is polled up to the limit of 15
        // before the result is read.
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
        assertNull("remember unchecked: no password kept", MarketCache.getInstance().getGroupUserList().get(0).getPassWord());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final LoginActivity login = TestEnv.openLogin(new Intent());
        TestEnv.submit(login, "demo", "wrong");
        assertTrue("server's message shown", TestEnv.dialogText("用户名或密码错误") != null);
        assertFalse(login.isFinishing());
        // After a failed attempt the password box is cleared, so the user must type it again.
        assertEquals("", ((EditText) login.findViewById(R.id.psw)).getText().toString());
    }
}
