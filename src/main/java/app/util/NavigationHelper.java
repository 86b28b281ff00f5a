package app.util;

import android.app.Activity;
import android.content.Intent;

import com.garrorix.smstar.Activity.SlindingActivity_new;

import app.ui.dialog.SharedPrefs;

/**
 * Where the start and the login screens go next.
 */
public class NavigationHelper {

    /** Opens the main screen in place of the given one; the first-run guide counts as seen. */
    public static void navigateToMain(Activity activity) {
        SharedPrefs.put("isfrist", false);
        activity.startActivity(new Intent(activity, SlindingActivity_new.class));
        activity.finish();
    }

    /**
     * Ends a login screen: a screen opened for a result hands back "result" = "成功", the
     * forced-password flag and the page flag; otherwise the main screen opens. page -1 means no
     * page is to be restored.
     */
    public static void navigateAfterLogin(boolean returnForResult, Activity activity, boolean needModifyPwd,
                                          int fragmentFlag, int page) {
        if (returnForResult) {
            Intent intent = new Intent();
            intent.putExtra("result", "成功");
            intent.putExtra("needModifyPwd", needModifyPwd);
            intent.putExtra("flag", fragmentFlag);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            navigateToMain(activity);
        }
    }
}
