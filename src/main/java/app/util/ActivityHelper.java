package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.utils.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, oldest first, and the one in front. Activities register
 * themselves on creation; they leave the list when destroyed. Also gives a screen the app's
 * window style. The instance (getInstance) serves callers that ask it for the top activity.
 */
public class ActivityHelper {

    private static final ActivityHelper INSTANCE = new ActivityHelper();
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity current;
    private static boolean listening;

    public static ActivityHelper getInstance() {
        return INSTANCE;
    }

    public static synchronized void register(Activity activity) {
        if (!listening) {
            listening = true;
            activity.getApplication().registerActivityLifecycleCallbacks(new Lifecycle());
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        current = activity;
    }

    public static synchronized Activity getCurrentActivity() {
        return current;
    }

    public Activity getTopActivity() {
        return getCurrentActivity();
    }

    public Activity currentActivity() {
        return getCurrentActivity();
    }

    /** Finishes every activity whose class has the given name. */
    public static synchronized void finishActivity(String className) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().getName().equals(className)) {
                activity.finish();
            }
        }
    }

    /** Finishes every activity except those whose class has the given name. */
    public static synchronized void finishOthers(String className) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.getClass().getName().equals(className)) {
                activity.finish();
            }
        }
    }

    /** Finishes every activity; callers that leave the app end the process after this. */
    public static synchronized void exitApp(String packageName) {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        current = null;
    }

    /** Colours the status bar like the title bar of the current light or dark theme. */
    public static void applyWindowStyle(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int colorResId = Config.isDefaultLight ? R.color.color_sub_title_bg_main_light : R.color.color_sub_title_bg_main_dark;
        window.setStatusBarColor(activity.getResources().getColor(colorResId));
    }

    private static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (ActivityHelper.class) {
                current = activity;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (ActivityHelper.class) {
                activities.remove(activity);
                if (current == activity) {
                    current = activities.isEmpty() ? null : activities.get(activities.size() - 1);
                }
            }
        }
    }
}
