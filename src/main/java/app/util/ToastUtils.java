/*
 * Shows short messages either as system toasts or as self-dismissing PopupWindow banners inflated
 * from layout files. Each popup method inflates its layout, sizes the text view from the screen
 * width and shows the window at the top or bottom of the screen. It then starts a one-second
 * CountDownTimer whose onFinish dismisses the window. show and showToast delegate to
 * showShortToast, which differs from showLongToast only in duration. Popup exceptions are
 * swallowed silently, while toast exceptions are printed.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalhwkhw.moni.R;
import com.zhy.autolayout.AutoLinearLayout;

public class ToastUtils {
    /**
     * Displays str in a full-width banner at the top of the screen with a close icon. It
     * disappears after one second or when the icon is tapped. Any exception, such as a missing
     * view id in the layout, is swallowed, so callers never see a failure.
     */
    @SuppressLint("WrongConstant")
    public static void showToastPopup(Activity activity, String str) {
        // Declared outside the try and assigned once, so the click listener and the timer can
        // capture it as an effectively final local.
        PopupWindow popupWindow;
        try {
            checkActivityValid(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_style, null);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full screen width and a height
            // that fits the content.
            popupWindow = new PopupWindow(layout, -1, -2);
            TextView tvTextibpSwitch = layout.findViewById(R.id.tvTextToast);
            //关闭按钮
            ImageView imageView = layout.findViewById(R.id.fork);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            // The popup's lifetime in milliseconds. The 100 ms tick interval does nothing because
            // onTick is empty.
            int ms = 1000;
            tvTextibpSwitch.setText(str);
            //创建倒计时对象
            CountDownTimer countDownTimer = new CountDownTimer(ms, 100L) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    //倒计时结束关闭popupWindow
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            };
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            int width = windowManager.getDefaultDisplay().getWidth();
            // The text view gets a fixed pixel size of screen width minus 190 by 90; a 1080 px
            // wide screen gives 890 by 90. The same h and v are reused below as the popup's x and
            // y offsets.
            int h = width - 190;
            int v = 90;
            tvTextibpSwitch.setLayoutParams(new LinearLayout.LayoutParams(h, v));
            //设置布局参数
            popupWindow.setWidth(-1);
            popupWindow.setHeight(-2);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            // The second call replaces the first, leaving mode 16, SOFT_INPUT_ADJUST_RESIZE.
            popupWindow.setSoftInputMode(1);
            popupWindow.setSoftInputMode(16);
            //让popupWindow显示在指定的控件的位置（参数1：锚点控件 参数2：对齐方式 参数3，4：x,y的偏移量）
            if (!activity.isFinishing()) {
                popupWindow.showAtLocation(layout, Gravity.TOP, h, v);
            }
            //调用start方法, 启动倒计时
            countDownTimer.start();
        } catch (Exception e) {
        }
    }

    /**
     * Checks the activity, its window and the decor view in that order. Each later call is reached
     * only when the earlier object is non-null and the activity is not finishing.
     */
    public static void checkActivityValid(Activity activity) {
        if (null == activity) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (null == activity.getWindow()) {
            return;
        }
        if (null == activity.getWindow().getDecorView()) {
            return;
        }
        //getWindowToken()方法，查看Activity的DecorView是否依赖到了主窗口
        activity.getWindow().getDecorView().getWindowToken();
    }


    /**
     * Alias of showShortToast.
     */
    public static void show(Context context, String msg) {
        showShortToast(context, msg);
    }

    /**
     * Alias of showShortToast.
     */
    public static void showToast(Context context, String msg) {
        showShortToast(context, msg);
    }

    /**
     * A null context is ignored. Exceptions from creating or showing the toast are printed rather
     * than thrown.
     */
    public static void showShortToast(Context context, String msg) {
        if (null == context) {
            return;
        }
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as showShortToast but uses the long toast duration.
     */
    public static void showLongToast(Context context, String msg) {
        if (null == context) {
            return;
        }
        try {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant of showToastPopup that shows a wrap-content popup near the bottom with black,
     * centered text. It has no close button, so only the one-second timer dismisses it.
     */
    public static void showAlternateToastPopup(Activity activity, String str) {
        PopupWindow popupWindow;
        try {
            checkActivityValid(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View layout = inflater.inflate(R.layout.toast_tihuan_style, null);
            popupWindow = new PopupWindow(layout, -2, -2);
            AutoLinearLayout autoToast = layout.findViewById(R.id.toast_layout);
            TextView tvTextibpSwitch = layout.findViewById(R.id.tvTextToast);
            tvTextibpSwitch.setTextColor(android.graphics.Color.BLACK);
            tvTextibpSwitch.setGravity(Gravity.CENTER);
            tvTextibpSwitch.setText(str);

            int ms = 1000;
            //创建倒计时对象
            CountDownTimer countDownTimer = new CountDownTimer(ms, 100L) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    //倒计时结束关闭popupWindow
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            };
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            int width = windowManager.getDefaultDisplay().getWidth();
            int h = width - 190;
            int v = 90;
                // Gives the text view the same fixed size as showToastPopup: screen width minus
                // 190 by 90 pixels.
                tvTextibpSwitch.setLayoutParams(new LinearLayout.LayoutParams(h, v));

            //设置布局参数
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setSoftInputMode(1);
            popupWindow.setSoftInputMode(16);
            //让popupWindow显示在指定的控件的位置（参数1：锚点控件 参数2：对齐方式 参数3，4：x,y的偏移量）
            if (!activity.isFinishing()) {
                // With bottom gravity, the y offset of 70 lifts the window 70 px above the bottom
                // edge.
                popupWindow.showAtLocation(layout, Gravity.BOTTOM, -2, 70);
            }
            //调用start方法, 启动倒计时
            countDownTimer.start();
        } catch (Exception e) {
        }
    }
}
