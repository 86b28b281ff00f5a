/*
 * Tests choosing the account institution from the login screen, against the server that
 * TestEnv.WithServer provides. pickTestInstitution taps the institution entry, switches the
 * company pager to its second page and waits for the TestInstrumentFragment list to bind its
 * single row. It then taps that row and passes the finishing screen's result back to the login
 * screen by hand. One test checks what the pick writes to SharedPrefs and how the saved-user list
 * narrows. The other checks that the first login after the pick succeeds.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.UserInfoBean;
import com.garrorix.smstar.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.position.TestInstrumentFragment;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;

/** Job 4: choosing the institution (开户公司) from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class OpenComPanyActivityTest extends TestEnv.WithServer {

    @Test
    public void pickedInstitutionBecomesLoginGroupAndBringsItsSavedUsers() throws Exception {
        // Saves two users under different institutions, so the login list starts with both and
        // picking one should leave just one.
        saveUser("tester", "测试机构");
        saveUser("demo", "模拟期货");
        LoginActivity login = TestEnv.openLogin(new Intent());
        ListView savedUsers = login.findViewById(R.id.userinfo_lv);
        assertEquals(2, savedUsers.getAdapter().getCount());
        pickTestInstitution(login);
        assertEquals("测试机构", ((TextView) login.findViewById(R.id.open_name)).getText().toString());
        // The pick stores the institution's auth code, its code and its user-service URL, which
        // points at the server's HTTP port on the loopback address.
        assertEquals("test@moni", SharedPrefs.get("authCode", ""));
        assertEquals("TEST", SharedPrefs.get("InsCode", ""));
        assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/user/", SharedPrefs.get("insUserMgrMT", ""));
        // The username field is filled from the saved user that belongs to the picked institution.
        assertEquals("tester", ((TextView) login.findViewById(R.id.username)).getText().toString());
        assertEquals(1, savedUsers.getAdapter().getCount());
    }

    /** 开户公司 › the 测试机构 page › its one institution, handed back to the login screen. */
    private static void pickTestInstitution(LoginActivity login) throws Exception {
        login.findViewById(R.id.ll_open).performClick();
        OpenComPanyActivity companies = TestEnv.follow(login, OpenComPanyActivity.class);
        ((ViewPager) companies.findViewById(R.id.viewpage)).setCurrentItem(1);
        // Polls, with a timeout of 5, across the fragments for a TestInstrumentFragment whose list
        // has bound row 0. Null keeps waitFor polling while the pager has not yet created or laid
        // out that page.
        RecyclerView testInstitutions = TestEnv.waitFor(() -> {
            for (androidx.fragment.app.Fragment page : companies.getSupportFragmentManager().getFragments()) {
                RecyclerView list = page instanceof TestInstrumentFragment ? page.getView().findViewById(R.id.rv_contacts) : null;
                if (list != null && list.findViewHolderForAdapterPosition(0) != null) {
                    return list;
                }
            }
            return null;
        }, 5);
        assertEquals(1, testInstitutions.getAdapter().getItemCount());
        testInstitutions.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(companies.isFinishing());
        // The finishing screen's result is not delivered automatically in this setup. Its result
        // code and intent are therefore handed to the login screen through the shadow.
        shadowOf(login).receiveResult(companies.getIntent(), shadowOf(companies).getResultCode(),
                shadowOf(companies).getResultIntent());
    }

    @Test
    public void onAFreshInstallTheFirstLoginIsForThePickedInstitution() throws Exception {
        // Starts from the main screen of a freshly reset app, so no institution was chosen before
        // this pick.
        SlindingActivity_new main = TestEnv.startApp();
        LoginActivity login = TestEnv.openLogin(main);
        pickTestInstitution(login);
        TestEnv.submit(login, "tester", "test123");
        // Login finishing within the timeout of 30 means the server accepted the credentials. The
        // result extra, the absent auth-code toast and the saved flag confirm that the auth-code
        // check passed.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(login::isFinishing, 30));
        assertEquals("成功", shadowOf(login).getResultIntent().getStringExtra("result"));
        assertFalse(ShadowToast.showedToast("授权码异常"));
        assertTrue((Boolean) SharedPrefs.get("ischeckauthcode", false));
    }

    /** A user an earlier login saved under the institution of that name. */
    private static void saveUser(String name, String institution) {
        UserInfoBean user = new UserInfoBean();
        user.setUserName(name);
        user.setGroupName(institution);
        // Saves through the app's cache, as an earlier login would, passing null as the first
        // argument.
        MarketCache.getInstance().saveUser(null, user);
    }
}
