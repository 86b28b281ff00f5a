/*
 * Tests the change-password screen. submit() fills the old, new and confirm fields and taps
 * submit, and each test compares the toasts with the password the server holds. The first test
 * checks two refusals that leave the server's password unchanged. The second logs in, gets the
 * server's wrong-old-password refusal, then changes the password and follows the confirm dialog
 * back to login.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

/** Job 8: changing the trading password on the server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePswActivityTest extends TestEnv.WithServer {

    private static ChangePswActivity submit(ChangePswActivity screen, String old, String fresh, String again) {
        TestEnv.type(screen, R.id.et_oldpsw, old);
        TestEnv.type(screen, R.id.et_newpsw, fresh);
        TestEnv.type(screen, R.id.et_newsurepsw, again);
        screen.findViewById(R.id.btn_submit).performClick();
        return screen;
    }

    private static ChangePswActivity open() throws Exception {
        // Only a connection is opened here; the first test needs no login, because its refusals
        // come from the screen itself.
        TestEnv.connected();
        return Robolectric.buildActivity(ChangePswActivity.class).setup().get();
    }

    @Test
    public void weakOrUnconfirmedNewPasswordIsRefusedLocally() throws Exception {
        ChangePswActivity screen = open();
        // abcdefg1 differs from the accepted Abcdefg1 only by its missing capital letter.
        submit(screen, "demo123", "abcdefg1", "abcdefg1");
        assertTrue(TestEnv.toasted("请输入正确格式的密码"));
        submit(screen, "demo123", "Abcdefg1", "Abcdefg2");
        assertTrue(TestEnv.toasted("两次密码输入不一致"));
        // Neither refusal changed the password stored on the server.
        assertEquals("demo123", server.getPassword("demo"));
    }

    @Test
    public void serverChangesPasswordThenUserIsLoggedOutToLogin() throws Exception {
        TestEnv.login(new Intent(), "demo", "demo123");
        ChangePswActivity screen = submit(open(), "wrong1", "Abcdefg1", "Abcdefg1");
        assertTrue(TestEnv.toasted("原密码错误"));
        submit(screen, "demo123", "Abcdefg1", "Abcdefg1");
        assertNotNull(TestEnv.dialogText("你的账号已修改成功"));
        assertEquals("Abcdefg1", server.getPassword("demo"));
        TestEnv.dialogText("确定").performClick();
        // The flag is read with true as its default, so the check fails unless the logout actually
        // stored false.
        assertFalse((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, true));
        assertEquals(LoginActivity.class, TestEnv.startedBy(screen));
    }
}
