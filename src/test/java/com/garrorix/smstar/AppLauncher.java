package com.garrorix.smstar;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app the way a user would, under Robolectric (its host here): see LaunchSession.
 * Properties: -Dactivity=Name (else the manifest's launcher), -Dclicks=a,b (view ids, text=Label,
 * or id=typed text), -Dwait=seconds, -Dscreenshot=file.png, -Dserver=off (no stand-in server).
 */
public class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
