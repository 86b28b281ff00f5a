// Stand-in for com.xiasuhuei321:loadingdialog (not served by any registry): only what this app calls.
package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a text. loadSuccess() / loadFailed() replace the spinner by
 * the success / failed text and close the dialog after the show time.
 */
public class LoadingDialog {

    /** Spinner speed; kept for the callers, the platform spinner turns at its own speed. */
    public enum Speed {
        SPEED_TWO
    }

    private final Dialog dialog;
    private final ProgressBar spinner;
    private final TextView textView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    private String successText = "加载成功";
    private String failedText = "加载失败";
    private long showTime = 1000L;
    private Speed speed = Speed.SPEED_TWO;
    private boolean showResult = true;

    public LoadingDialog(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        content.addView(spinner, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setText("加载中...");
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (10 * density);
        content.addView(textView, textParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public LoadingDialog setLoadingText(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
        return this;
    }

    public LoadingDialog setSuccessText(String text) {
        successText = text;
        return this;
    }

    public LoadingDialog setFailedText(String text) {
        failedText = text;
        return this;
    }

    public LoadingDialog setLoadSpeed(Speed speed) {
        this.speed = speed;
        return this;
    }

    /** How long, in milliseconds, the success / failed text stays before the dialog closes. */
    public LoadingDialog setShowTime(long time) {
        showTime = time;
        return this;
    }

    /** true: the back key closes the dialog; false: back is ignored while it shows. */
    public LoadingDialog setInterceptBack(boolean interceptBack) {
        dialog.setCancelable(interceptBack);
        return this;
    }

    /** Later loadSuccess() / loadFailed() close the dialog at once, without showing the result. */
    public LoadingDialog closeSuccessAnim() {
        showResult = false;
        return this;
    }

    public void show() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    try {
                        dialog.show();
                    } catch (RuntimeException e) {
                        // The window of the context is gone; nothing to show.
                    }
                }
            }
        });
    }

    public void close() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(closeTask);
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (RuntimeException e) {
                        // The window was already removed with its activity.
                    }
                }
            }
        });
    }

    public void loadSuccess() {
        finish(successText);
    }

    public void loadFailed() {
        finish(failedText);
    }

    private void finish(final String resultText) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!showResult) {
                    close();
                    return;
                }
                spinner.setVisibility(View.GONE);
                textView.setText(resultText);
                mainHandler.removeCallbacks(closeTask);
                mainHandler.postDelayed(closeTask, showTime);
            }
        });
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
