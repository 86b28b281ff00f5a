/*
 * Drives the price-warning flow against the test server: the manage screen opens the add screen,
 * which starts the search screen for a result, and that result is handed back by hand so the add
 * screen shows the chosen contract. The first test then saves a warning and checks both what was
 * stored and the manage screen's list. The second test checks that a tap on sure with no contract
 * chosen stores nothing. Both tests read what was stored through saved() from the manage screen's
 * test class, and the server's ticker is paused once for the whole class.
 */
package com.garrorix.smstar.Activity;

import static com.garrorix.smstar.Activity.PriceWarningListManageActivityTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Job 61: a warning for any contract, chosen through the search screen, added from the manage screen. */
@RunWith(RobolectricTestRunner.class)
public class AddPriceWarningActivityTest extends TestEnv.WithServer {

    @BeforeClass
    public static void pauseTicker() {
        // Paused before any test runs, so the quote for rb2510 is the one this class sets with
        // setLastPrice rather than a moving one.
        server.setTickerPaused(true);
    }

    private static AddPriceWarningActivity openFromManage(PriceWarningListManageActivity manage) {
        // Set before the click, so the add path runs with drawing over other apps already allowed.
        ShadowSettings.setCanDrawOverlays(true);
        manage.findViewById(R.id.iv_add_price_warning).performClick();
        // Builds the add screen from the activity that the manage screen's click started.
        return TestEnv.follow(manage, AddPriceWarningActivity.class);
    }

    @Test
    public void warningForAContractChosenInSearchIsAddedAndListed() throws Exception {
        TestEnv.baseData();
        PriceWarningListManageActivity manage = Robolectric.buildActivity(PriceWarningListManageActivity.class).setup().get();
        AddPriceWarningActivity add = openFromManage(manage);
        add.findViewById(R.id.iv_search).performClick();
        // The search screen is started for a result; this recorded intent is used twice below, to
        // build SearchActivity and to route its result back to the add screen.
        Intent searchIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("2510");
        ListView results = search.findViewById(R.id.user_list);
        // Results arrive asynchronously, so this waits up to five seconds for the single match of
        // 2510 before clicking it.
        TestEnv.waitFor(() -> results.getAdapter().getCount() == 1, 5);
        // Clicking row 0 sets the result and finishes the search screen, which the next assertion
        // checks.
        results.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        // The screens built here are not linked to each other, so the search screen's result code
        // and data are passed to the add screen by hand.
        shadowOf(add).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("螺纹钢2510", ((TextView) add.findViewById(R.id.tv_name)).getText().toString());

        // Once the contract's quote has come (3250), a price below it is accepted.
        server.setLastPrice("SHFE", "rb", "2510", 3250);
        // The condition never holds, so the call only lets two seconds pass for the 3250 quote to
        // reach the add screen.
        TestEnv.waitFor(() -> false, 2);
        ((EditText) add.findViewById(R.id.et_price_bottom)).setText("3200");
        ((EditText) add.findViewById(R.id.et_mark)).setText("回踩");
        add.findViewById(R.id.bt_sure).performClick();
        assertTrue(add.isFinishing());
        assertEquals(1, saved().size());
        // The stored warning's fields are joined into one string, so a single assertion shows
        // every field that differs.
        assertEquals("SHFE rb 2510 3200 回踩", saved().get(0).getExchangeNo() + " " + saved().get(0).getCommodityNo() + " "
                + saved().get(0).getContractNo() + " " + saved().get(0).getPriceBottom() + " " + saved().get(0).getMark());
        // The manage screen, still open under the add screen, lists the new warning as name|bottom
        // price|mark.
        assertEquals(List.of("螺纹钢2510|3200|回踩"), TestEnv.recyclerRows(manage.findViewById(R.id.rv_price_warning)));
    }

    @Test
    public void withoutAContractNothingIsSaved() throws Exception {
        TestEnv.baseData();
        AddPriceWarningActivity add = openFromManage(Robolectric.buildActivity(PriceWarningListManageActivity.class).setup().get());
        ((EditText) add.findViewById(R.id.et_price_top)).setText("3300");
        add.findViewById(R.id.bt_sure).performClick();
        assertEquals("请选择合约", ShadowToast.getTextOfLatestToast());
        // With no contract chosen the screen only toasts, and saved() stays null rather than
        // becoming an empty list.
        assertEquals(null, saved());
    }
}
