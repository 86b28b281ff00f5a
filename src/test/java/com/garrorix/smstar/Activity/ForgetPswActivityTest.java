/*
 * Robolectric tests for resetting a forgotten password by SMS code, from the login screen against
 * the test server. The first test requests a code for a phone number and tries the reset with a
 * user code that does not match that phone. It checks the refusal toast and that the screen stays
 * open. It then resets for the matching user and checks that the password changed on the server
 * and that the last SMS sent carries the new one. The second test checks that a malformed phone
 * number gets the server's message while the send button stays enabled.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: resetting a forgotten password by SMS code, reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPswActivityTest extends TestEnv.WithServer {

    @Test
    public void smsCodeResetsPasswordOnServerAfterShowingItsRefusal() throws Exception {
        LoginActivity login = TestEnv.openLogin(new Intent());
        login.findViewById(R.id.tv_forgetpsw).performClick();
        ForgetPswActivity reset = TestEnv.follow(login, ForgetPswActivity.class);
        TestEnv.type(reset, R.id.edt_phone, "13800000002");
        reset.findViewById(R.id.btn_send_code).performClick();
        // The code is read from the test server's record for that phone number, waiting up to 10
        // for it to be sent.
        TestEnv.type(reset, R.id.edt_phone_code, TestEnv.waitFor(() -> server.getSmsCode("13800000002"), 10));
        TestEnv.type(reset, R.id.edt_usercode, "demo");
        reset.findViewById(R.id.find_psw).performClick();
        assertTrue(TestEnv.toasted("手机号码与账户不符"));
        assertFalse(reset.isFinishing());
        // Same code and phone, now with the user code that the phone belongs to.
        TestEnv.type(reset, R.id.edt_usercode, "trader2");
        reset.findViewById(R.id.find_psw).performClick();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(reset::isFinishing, 10));
        // The server's password for trader2 is no longer the old one.
        assertNotEquals("trader123", server.getPassword("trader2"));
        // The newest SMS sent carries the new password.
        assertTrue(server.getSentSms().get(server.getSentSms().size() - 1).text().contains(server.getPassword("trader2")));
    }

    @Test
    public void refusedCodeRequestShowsTheServersMessageAndLeavesTheButtonUsable() throws Exception {
        LoginActivity login = TestEnv.openLogin(new Intent());
        login.findViewById(R.id.tv_forgetpsw).performClick();
        ForgetPswActivity reset = TestEnv.follow(login, ForgetPswActivity.class);
        // A seven-digit number, which the server refuses as malformed.
        TestEnv.type(reset, R.id.edt_phone, "1380000");
        reset.findViewById(R.id.btn_send_code).performClick();
        assertTrue(TestEnv.toasted("手机号码格式不正确"));
        // After a refused request the button stays enabled, so the user can send again at once.
        assertTrue(reset.findViewById(R.id.btn_send_code).isEnabled());
    }
}
