/*
 * Covers signing up two ways. The login screen's register link opens a browser at the server's
 * register page, with the institution code stored under "InsCode" as a query parameter. The native
 * form requests an SMS code from the server and registers once its password check passes. A third
 * test shows that a refused phone number leaves the send button usable.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.dialog.SharedPrefs;
import standin.StandInServer;

/** Job 6: signing up, by the web page the login screen opens and by the native form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends TestEnv.WithServer {

    @Test
    public void registerOnLoginOpensBrowserAtInstitutionsSignUpPage() throws Exception {
        SharedPrefs.put("InsCode", "MONI");
        LoginActivity login = TestEnv.openLogin(new Intent());
        login.findViewById(R.id.tv_register).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Host and port come from the test server, so the page address points at it.
        assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/#/register?insCode=MONI", browser.getDataString());
    }

    @Test
    public void formRefusesWeakPasswordThenRegistersWithSmsCode() throws Exception {
        SharedPrefs.put("InsCode", "MONI");
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TestEnv.type(form, R.id.edt_username, "newbie");
        TestEnv.type(form, R.id.edt_phone, "13912345678");
        form.findViewById(R.id.btn_send_code).performClick();
        // waitFor polls the server until it holds a code for this number, for up to 10.
        String code = TestEnv.waitFor(() -> server.getSmsCode("13912345678"), 10);
        TestEnv.type(form, R.id.edt_phone_code, code);
        TestEnv.type(form, R.id.edt_psw, "abc12345");
        TestEnv.type(form, R.id.edt_again_psw, "abc12345");
        // The first submit uses "abc12345" and must be refused with the format toast. The same
        // password with a capital letter then goes through.
        form.findViewById(R.id.find_psw).performClick();
        assertTrue(TestEnv.toasted("请输入正确格式的密码"));
        TestEnv.type(form, R.id.edt_psw, "Abc12345");
        TestEnv.type(form, R.id.edt_again_psw, "Abc12345");
        form.findViewById(R.id.find_psw).performClick();
        // The form finishing is taken as the sign that registration succeeded.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(form::isFinishing, 10));
        StandInServer.Registration signUp = server.getRegistrations().get(0);
        // Exactly one registration is recorded, carrying the typed name, phone and the stored
        // institution code.
        assertEquals(1, server.getRegistrations().size());
        assertEquals("newbie", signUp.name());
        assertEquals("13912345678", signUp.phone());
        assertEquals("MONI", signUp.insCode());
        assertEquals("Abc12345", server.getPassword("newbie"));
    }

    @Test
    public void refusedCodeRequestLeavesTheSendButtonUsable() throws Exception {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A seven-digit number fails the format check before any code is requested. The send
        // button must stay enabled for another try.
        TestEnv.type(form, R.id.edt_phone, "1391234");
        form.findViewById(R.id.btn_send_code).performClick();
        assertTrue(TestEnv.toasted("手机号码格式不正确"));
        assertTrue(form.findViewById(R.id.btn_send_code).isEnabled());
    }
}
