/*
 * Robolectric tests for the exchange-rate screen. They open it from the settings screen, wait for
 * its list adapter to be set, and compare the rows with the rates saved in MarketCache. A second
 * test takes the screen through a stop and restart and checks that the list still holds both
 * rates.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ML.Models.Trade.RspCurrencyOuterClass.RspCurrency;
import app.ui.dialog.MarketCache;

/** Job 57: the exchange rates, opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowHuiLvActivityTest extends TestEnv.WithServer {

    @Test
    public void listsAndSavesTheServersRates() throws Exception {
        TestEnv.loggedIn("demo", "demo123");
        SystemSetting settings = Robolectric.buildActivity(SystemSetting.class).setup().get();
        settings.findViewById(R.id.sys_show_huilv_layout).performClick();
        // The tap on sys_show_huilv_layout must start the rate screen, whose intent is then used
        // to build it.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ShowHuiLvActivity.class.getName(), next.getComponent().getClassName());
        ShowHuiLvActivity rates = Robolectric.buildActivity(ShowHuiLvActivity.class, next).setup().get();
        ListView list = rates.findViewById(R.id.huilv_lv);
        // The adapter is set only once the rates arrive, so the rows are read after this wait.
        TestEnv.waitFor(() -> list.getAdapter() != null, 15);

        // A TreeMap sorts the rows by currency code, so the assertion does not depend on their
        // order in the list.
        TreeMap<String, String> shown = new TreeMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            shown.put(((TextView) row.findViewById(R.id.huilv_item_daima)).getText().toString(),
                    ((TextView) row.findViewById(R.id.huilv_item_name)).getText() + " "
                            + ((TextView) row.findViewById(R.id.huilv_item_huilv)).getText());
        }
        assertEquals("{CNY=人民币 1.0, USD=美元 7.1}", shown.toString());
        // DataManager.saveRates: the rates funds are converted with.
        List<String> saved = new ArrayList<>();
        for (RspCurrency c : MarketCache.getInstance().getCurrencies()) {
            saved.add(c.getCurrencyNo() + "=" + c.getTradeRate());
        }
        // Sorted in natural order for the same reason, since the cache order is not checked.
        saved.sort(null);
        assertEquals("[CNY=1.0, USD=7.1]", saved.toString());
    }

    @Test
    public void ratesAreStillListedAfterTheScreenComesBack() throws Exception {
        TestEnv.loggedIn("demo", "demo123");
        ActivityController<ShowHuiLvActivity> rates = Robolectric.buildActivity(ShowHuiLvActivity.class, new Intent()).setup();
        ListView list = rates.get().findViewById(R.id.huilv_lv);
        TestEnv.waitFor(() -> list.getAdapter() != null, 15);
        // Stops and restarts the screen, then waits, because the list may be rebuilt after it
        // comes back.
        rates.pause().stop().restart().start().resume();
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 2, 15);
        assertEquals(2, list.getAdapter().getCount());
    }
}
