/*
 * Watches the app's own process from a Service and keeps a persistent notification while it runs.
 * onCreate caches the ActivityManager and this process's name read from /proc, then starts a
 * Handler loop. Once a second the loop checks whether that name is among the running processes; if
 * not, it exits the app and kills the process. onStartCommand posts a notification that reopens
 * the current activity and moves the service to the foreground, but only when an activity is
 * current. onDestroy drops the loop's pending messages.
 */
package com.garrorix.smstar.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import app.util.ActivityHelper;

import com.dalhwkhw.moni.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public class StepService extends Service {
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread creating the
     * service, the main thread for a Service. Only message 0 triggers a check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0)
                onTick(StepService.this);
        }
    };

    static void onTick(StepService stepService) {
        stepService.checkProcessAlive();
    }

    private ActivityManager activityManager;
    private String processName;
    private String packageName;

    // 当前进程不在运行列表中则退出，否则一秒后再次检查
    private void checkProcessAlive() {
        // The name passed here is the process name read from /proc, not the package name, and it
        // must equal a running process's name exactly.
        if (!isProcessRunning(activityManager, processName)) {
            ActivityHelper.exitApp("");
            Process.killProcess(Process.myPid());
        } else {
            // Removing pending ticks before posting keeps at most one check queued, so the loop
            // never multiplies.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Returns the name of the current process by reading proc/[pid]/cmdline
     *
     * @return The current process name, or null if unsuccessful.
     */
    public static String readProcessName() {
        File file;
        BufferedReader bufferedReader = null;
        try {
            // cmdline holds NUL-separated arguments with no newline. trim strips the trailing NUL
            // characters because they are below the space character. Any failure, including an
            // empty file making readLine return null, ends in the catch and yields null.
            file = new File("/proc/" + Process.myPid() + "/cmdline");
            bufferedReader = new BufferedReader(new FileReader(file));
            String name = bufferedReader.readLine().trim();
            bufferedReader.close();
            return name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isProcessRunning(ActivityManager am, String packageName) {
        // A null manager or a null process list counts as not running, which makes the tick shut
        // the app down.
        if (am == null)
            return false;
        // Get the list of running processes
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                if (TextUtils.equals(appProcess.processName, packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.activityManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        this.processName = readProcessName();
        this.packageName = getPackageName();
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("交易测试", "检测到Service执行onDestroy");
        // Passing null removes every pending callback and message, so the once-a-second loop stops
        // with the service.
        handler.removeCallbacksAndMessages(null);
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); //获取NotificationManager对象
            //定义Notification的点击后Intent
            Activity activity = ActivityHelper.getCurrentActivity() != null ? ActivityHelper.getCurrentActivity() : null;
            // With no current activity, nothing is posted and the service is not moved to the
            // foreground.
            if (activity != null) {
                Intent notificationIntent = new Intent(this, activity.getClass());
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = null;
                // Android 12 and later refuse a PendingIntent without a mutability flag.
                contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                //创建Notification对象，此处使用的是Notification的内部类Builder，里面需要传入一个Context对象
                Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
                // Android 8 and later need a channel, and startForeground refuses a notification without one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nm.createNotificationChannel(new NotificationChannel("step_service", getResources().getString(R.string.zx_app_name), NotificationManager.IMPORTANCE_HIGH));
                    notificationBuilder.setChannelId("step_service");
                }
                notificationBuilder.setContentIntent(contentIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo))    //显示的大图标
                        .setTicker("您有一个Notification")   //显示的提示文字
                        .setContentTitle(getResources().getString(R.string.zx_app_name) + "正在运行...")  //通知栏标题
                        .setSmallIcon(R.mipmap.app_logo)  //显示的小图标，在状态栏显示
                        .setContentText("点击返回程序")  //通知栏显示内容
                        .setWhen(System.currentTimeMillis())   //设置时间
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setPriority(Notification.PRIORITY_HIGH);
                Notification notification = notificationBuilder.build();    //构建一个通知对象
                // Assigning defaults after build replaces the vibrate default set on the builder,
                // leaving sound only.
                notification.defaults = Notification.DEFAULT_SOUND;
                // Auto-cancel dismisses the notification on tap, while the ongoing and no-clear
                // flags keep it from being swiped or cleared away.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;  //点击后自动取消
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // The same id is used for notify and startForeground, so the foreground
                // notification replaces the posted one instead of adding a second.
                nm.notify(17, notification);
                //以前台服务方式运行
                startForeground(17, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_REDELIVER_INTENT asks the system to restart the service after killing it and
        // deliver the last intent again.
        return START_REDELIVER_INTENT;

    }

}
