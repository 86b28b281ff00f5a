/*
 * Checks a first start of SplashActivity against a running StandInServer: it opens GuidActivity
 * and leaves the server's base data in MarketCache and a device id in SharedPrefs. One server
 * serves the whole class, started before and stopped after all tests, while tearDown resets the
 * app after each test.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrorix.smstar.TestEnv;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import standin.StandInServer;

/** Job 1 with the server up: the start connects, loads the base data and goes on. */
@RunWith(RobolectricTestRunner.class)
public class SplashConnectTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.resetApp();
    }

    @Test
    public void firstStartLoadsServerBaseDataAndOpensGuide() throws Exception {
        SplashActivity splash = SplashActivityTest.launch();
        // Reuses the launcher-based launch and polls up to 20 for the screen the splash starts.
        assertEquals(GuidActivity.class, TestEnv.waitFor(SplashActivityTest.nextScreen(splash), 20));
        assertEquals(6, MarketCache.getInstance().getContracts().size());
        assertEquals(2, MarketCache.getInstance().getExchanges().size());
        // An empty default makes a missing uuid fail the same way as an empty one.
        assertTrue("device id stored", !((String) SharedPrefs.get("uuid", "")).isEmpty());
    }
}
