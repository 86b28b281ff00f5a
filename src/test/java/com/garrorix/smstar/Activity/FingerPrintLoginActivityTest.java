/*
 * Robolectric tests for the fingerprint login screen. The first test logs in by password, turns
 * fingerprint login on in settings, and logs out. After leaving the screen the log-out opens, it
 * logs in again by fingerprint from the main screen and checks that a new token is saved and the
 * user name is shown. The second test checks that the password option starts the login screen for
 * a result and passes its success back. The fingerprint outcome is driven through the static
 * BiometricPromptManager.result.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;
import com.nestia.biometriclib.BiometricPromptManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

/** Job 5: logging in by fingerprint as the saved user, or falling back to the password screen. */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintLoginActivityTest extends TestEnv.WithServer {

    @After
    public void noFingerprint() {
        // The fingerprint outcome is a static field, so clearing it keeps a later test from
        // getting a success it did not set up.
        BiometricPromptManager.result = null;
    }

    private static FingerPrint_LoginActivity open() {
        return Robolectric.buildActivity(FingerPrint_LoginActivity.class, new Intent()).setup().get();
    }

    @Test
    public void afterLeavingTheLogOutScreenALaterLoginByFingerprintLogsTheUserInAgain() throws Exception {
        SlindingActivity_new main = TestEnv.startApp();
        main.findViewById(R.id.main_login).performClick();
        ActivityController<LoginActivity> login = TestEnv.loginScreen(shadowOf(main).getNextStartedActivity());
        TestEnv.submit(login.get(), "demo", "demo123");
        // The login screen finishing is how a successful password login shows.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(login.get()::isFinishing, 15));
        // Gone, as the system destroys a finished screen, 记住密码 left off.
        login.pause().stop().destroy();
        // Saved now so that a new login can be proven later by a changed token.
        String oldToken = (String) SharedPrefs.get("token", "");
        MarketActivity market = TestEnv.openContract(1);
        market.findViewById(R.id.system_setting).performClick();
        // check_on_zhiwen turns fingerprint login on for this user.
        TestEnv.next(market, SystemSetting.class).findViewById(R.id.check_on_zhiwen).performClick();
        market.findViewById(R.id.fl_rightmenu).performClick();
        market.findViewById(R.id.rlyt_exit).performClick();
        // The default passed is true, so the assertion passes only if log-out stored false.
        assertEquals(Boolean.FALSE, SharedPrefs.get(AppConfig.KEY_LOGIN, true));
        // The screen the log-out opens asks for the institution list; the user leaves it with back.
        ActivityController<FingerPrint_LoginActivity> atLogOut =
                Robolectric.buildActivity(FingerPrint_LoginActivity.class, shadowOf(market).getNextStartedActivity()).setup();
        // The predicate never holds, so this just gives the institution list request 3 to finish
        // before the screen is left.
        TestEnv.waitFor(TestEnv.never(), 3);
        atLogOut.get().onBackPressed();
        atLogOut.pause().stop().destroy();
        main = Robolectric.buildActivity(SlindingActivity_new.class).setup().get();
        main.findViewById(R.id.main_login).performClick();
        // With fingerprint login on, the main login button opens the fingerprint screen rather
        // than the password screen.
        FingerPrint_LoginActivity fingerprint = TestEnv.next(main, FingerPrint_LoginActivity.class);
        // Set before the tap, so the prompt reports success.
        BiometricPromptManager.result = "succeeded";
        fingerprint.findViewById(R.id.fingerprint).performClick();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(fingerprint::isFinishing, 15));
        assertEquals(Activity.RESULT_OK, shadowOf(fingerprint).getResultCode());
        // Robolectric does not deliver activity results by itself, so the fingerprint screen's
        // result is handed to the main screen by hand.
        shadowOf(main).receiveResult(fingerprint.getIntent(), Activity.RESULT_OK, shadowOf(fingerprint).getResultIntent());
        assertNotEquals(oldToken, SharedPrefs.get("token", ""));
        // After the fingerprint login, the main screen's login button shows the user code.
        assertEquals("demo", ((TextView) main.findViewById(R.id.main_login)).getText().toString());
    }

    @Test
    public void usePasswordOpensLoginAndHandsItsSuccessBack() throws Exception {
        FingerPrint_LoginActivity fingerprint = open();
        fingerprint.findViewById(R.id.use_pass).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(fingerprint).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // The login screen is started with request code 1001, which the fingerprint screen expects
        // back.
        assertEquals(1001, toLogin.requestCode);
        LoginActivity login = TestEnv.login(toLogin.intent, "demo", "demo123");
        // Passes the login screen's result code and data back to the fingerprint screen, as the
        // system would.
        shadowOf(fingerprint).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(fingerprint.isFinishing());
        assertEquals("成功", shadowOf(fingerprint).getResultIntent().getStringExtra("result"));
    }
}
