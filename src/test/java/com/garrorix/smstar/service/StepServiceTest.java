/*
 * Checks the keep-alive service end to end. The main screen starts it, and the service posts a
 * foreground notification on a channel, with an immutable intent back to the main screen. Once the
 * running process list no longer holds its own process, it kills the process and finishes the main
 * screen. The process list is faked through the ActivityManager shadow and the process id is taken
 * from the JVM. ShadowProcess and the app are both reset after the test.
 */
package com.garrorix.smstar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrorix.smstar.Activity.SlindingActivity_new;
import com.garrorix.smstar.TestEnv;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

/**
 * Job 88: the main screen starts the keep-alive service, which runs in the foreground with its
 * notification and ends the app once its process is no longer among the running ones.
 */
@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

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
        ShadowProcess.reset();
        TestEnv.resetApp();
    }

    /** The running processes as the service finds them: this host's process (the JVM's) or none. */
    private static void running(boolean appProcess) {
        // A one-entry list with the name from StepService.readProcessName and the current pid
        // counts as running. An empty list makes the process appear gone.
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        if (appProcess) {
            processes.add(new ActivityManager.RunningAppProcessInfo(StepService.readProcessName(), android.os.Process.myPid(), null));
        }
        shadowOf(manager).setProcesses(processes);
    }

    @Test
    public void theMainScreenStartsItAndItRunsWithItsNotification() throws Exception {
        SlindingActivity_new main = TestEnv.startApp();
        // The start request is only captured from the application, so the service is then built by
        // hand from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StepService.class.getName(), started.getComponent().getClassName());

        // Sets the shadow pid to the JVM's own pid, so Process.myPid, used by running and by the
        // kill checks, returns it.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        running(true);
        // create, then startCommand with flags 0 and start id 1, run the service's start path,
        // which posts the foreground notification.
        ServiceController<StepService> controller = Robolectric.buildService(StepService.class, started).create().startCommand(0, 1);
        StepService service = controller.get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(17, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Moni正在运行...", shadowOf(notification).getContentTitle().toString());
        assertEquals("点击返回程序", shadowOf(notification).getContentText().toString());
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SlindingActivity_new.class.getName(), back.getComponent().getClassName());
        // What the app's target SDK requires: an immutable PendingIntent and a notification channel.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        // Exactly one notification must be posted.
        assertEquals(1, shadowOf(notifications).size());

        // It checks every second; the app goes on while its process runs.
        TestEnv.waitFor(() -> false, 3);
        // With the process still listed, nothing may be killed after the wait, and the main screen
        // must not be finishing.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(main.isFinishing());

        // Emptying the list makes the next check end the app.
        running(false);
        TestEnv.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 3);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(main.isFinishing());

        // Destroying the service must also take it out of the foreground.
        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
