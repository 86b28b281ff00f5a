/*
 * Walks the trade tab of MarketActivity from a logged-out state: checking rb_jiaoyi starts
 * LoginActivity for a result, the test runs that login and hands its result back, and the market
 * then switches to the order board. Robolectric does not start the requested activity, so the test
 * builds LoginActivity from the captured intent and delivers its result between a pause and a
 * resume of the market, the order a real return follows.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 39's entry: the 交易 tab of MarketActivity asks for the trade login, then shows the order board. */
@RunWith(RobolectricTestRunner.class)
public class TradeTabLoginTest extends TestEnv.WithServer {

    @Test
    public void tradeTabLogsInAndOpensTheOrderBoard() throws Exception {
        TestEnv.baseData();
        final MarketActivity market = TestEnv.openMarket("au2508", 1);
        ((RadioButton) market.findViewById(R.id.rb_jiaoyi)).setChecked(true);
        ShadowActivity.IntentForResult asked = shadowOf(market).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1001, asked.requestCode);
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(market);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        TestEnv.logIn(login);
        shadowOf(market).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        instrumentation.callActivityOnResume(market);
        assertNotNull("order board shown", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Page 3 is the order board; returning null keeps waitFor polling until the switch
                // happens.
                return market.getCurrentPage() == 3 ? true : null;
            }
        }, 15));
        assertEquals("demo", ((TextView) market.findViewById(R.id.market_username_tv)).getText().toString());
    }
}
