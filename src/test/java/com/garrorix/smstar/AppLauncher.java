package com.garrorix.smstar;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.StandInServer;

/**
 * Starts the stand-in server on its default ports, then the app the way a user would, under
 * Robolectric (its host here): see LaunchSession.
 * Properties: -Dactivity=Name (else the manifest's launcher), -Dclicks=a,b (view ids, text=Label,
 * or id=typed text), -Dwait=seconds, -Dscreenshot=file.png, -Dserver=off (no stand-in server).
 */
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        // The server is up before the app's Application is created, as a real server would be.
        if (!"off".equals(System.getProperty("server"))) {
            try {
                StandInServer.start(17001, 17002, 17003, 17080);
                System.out.println("stand-in server on 127.0.0.1:17001-17003, http 17080");
            } catch (java.io.IOException e) {
                System.out.println("stand-in server not started (" + e.getMessage() + "): using the one already listening");
            }
        }
        Result result = new JUnitCore().run(LaunchSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
