/*
 * Reusable alert dialog that wraps an Android Dialog inflated from a layout and is configured
 * through chained setters. build() must be called before any setter or show, because they use the
 * views and the dialog it creates. Each setter only fills its view and raises a flag. show() then
 * runs updateButtons, which makes the flagged parts visible and picks the button backgrounds.
 * reset() hides everything and clears the flags so one instance can be reused, and exceptions in
 * dismiss, show and button clicks are printed rather than thrown.
 */
package com.garrorix.smstar.Weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalhwkhw.moni.R;

public class CustomAlertDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout bgLayout;
    private TextView titleView;
    private TextView messageView;
    private Button negButton;
    private Button posButton;
    private ImageView dividerImage;
    /**
     * Records which parts were set since the last reset; updateButtons reads these flags when show
     * runs.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;
    /**
     * Default display, used to size the dialog to 85% of its width.
     */
    private Display display;

    public CustomAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.display = windowManager.getDefaultDisplay();
    }

    /**
     * With neither title nor message, an empty title is shown. With no buttons, an empty positive
     * button is shown that only dismisses. Two buttons get left and right backgrounds plus the
     * divider, and a single button gets the single-button background. It only makes views visible,
     * so reset must have hidden them first.
     */
    private void updateButtons() {
        if (!hasTitle && !hasMessage) {
            titleView.setText("");
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }
        if (!hasPositive && !hasNegative) {
            posButton.setText("");
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alert_dialog_selector);
            posButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        if (hasPositive && hasNegative) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alert_dialog_right_selector);
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.alert_dialog_left_selector);
            dividerImage.setVisibility(View.VISIBLE);
        }
        if (hasPositive && !hasNegative) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alert_dialog_selector);
        }
        if (!hasPositive && hasNegative) {
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.alert_dialog_selector);
        }
    }

    /**
     * Finds the views, hides them through reset, and creates the dialog so that touching outside
     * does not close it. It then sets the background width to 85% of the display width, e.g. 918
     * px on a 1080 px display.
     */
    public CustomAlertDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);

        bgLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        negButton = (Button) view.findViewById(R.id.btn_neg);
        posButton = (Button) view.findViewById(R.id.btn_pos);
        dividerImage = (ImageView) view.findViewById(R.id.img_line);

        reset();

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        bgLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * Does nothing before build. Any exception from the dialog is printed, not thrown.
     */
    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 将dialog设置为悬浮窗类型，需要权限：
     * <uses-permission android:name="android.permission.SYSTEM_ALERT_WINDOW" />
     */
    public void setWindowTypeOverlay(boolean isOverlay) {
        // Acts only after build and when isOverlay is true. Android O and later require
        // TYPE_APPLICATION_OVERLAY for overlay windows, while older versions use
        // TYPE_SYSTEM_ALERT.
        if (null != dialog && isOverlay) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
    }

    public CustomAlertDialog setCancelable(boolean cancel) {
        // Requires build first, since the dialog is dereferenced directly.
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Before build the views are null, so only the flags are cleared. Text, colors and listeners
     * from earlier use remain until the next setter replaces them.
     */
    public CustomAlertDialog reset() {
        if (null != bgLayout) {
            titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            negButton.setVisibility(View.GONE);
            posButton.setVisibility(View.GONE);
            dividerImage.setVisibility(View.GONE);
        }
        hasTitle = false;
        hasMessage = false;
        hasPositive = false;
        hasNegative = false;
        return this;
    }

    /**
     * Null or empty text shows an empty message.
     */
    public CustomAlertDialog setMessage(String message) {
        hasMessage = true;
        if (TextUtils.isEmpty(message)) {
            messageView.setText("");
        } else {
            messageView.setText(message);
        }
        return this;
    }

    /**
     * A color of -1 selects the default blue. A click runs the listener and then dismisses; if the
     * listener throws, the exception is printed and the dialog stays open.
     */
    public CustomAlertDialog setNegativeButtonWithColor(String text, int textColorResId, final View.OnClickListener listener) {
        hasNegative = true;

        if ("".equals(text)) {
            negButton.setText("");
        } else {
            negButton.setText(text);
        }

        if (textColorResId == -1)
            textColorResId = R.color.action_sheet_blue;
        negButton.setTextColor(ContextCompat.getColor(context, textColorResId));
        negButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    if (null != listener) {
                        listener.onClick(view);
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        // Uses the default color.
        return setNegativeButtonWithColor(text, -1, listener);
    }

    public CustomAlertDialog setPositiveButtonWithColor(String text, int textColorResId, final View.OnClickListener listener) {
        hasPositive = true;
        if ("".equals(text)) {
            posButton.setText("");
        } else {
            posButton.setText(text);
        }
        if (textColorResId == -1)
            textColorResId = R.color.action_sheet_blue;
        posButton.setTextColor(ContextCompat.getColor(context, textColorResId));
        posButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    if (null != listener) {
                        listener.onClick(view);
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        return setPositiveButtonWithColor(text, -1, listener);
    }

    public CustomAlertDialog setTitle(String title) {
        hasTitle = true;
        if (TextUtils.isEmpty(title)) {
            // A null or empty title falls back to the default heading text.
            titleView.setText("提示");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * 设置Message的对齐方式
     *
     * @param position 0是居中，1是左对齐，2是右对齐
     */
    public void setMessageGravity(int position) {
        // Any other value leaves the gravity unchanged, and the setting survives reset.
        if (position == 0) {
            messageView.setGravity(Gravity.CENTER);
        } else if (position == 1) {
            messageView.setGravity(Gravity.LEFT);
        } else if (position == 2) {
            messageView.setGravity(Gravity.RIGHT);
        }
    }

    public void show() {
        try {
            // updateButtons must run right before showing, so that visibility matches the flags
            // set since the last reset.
            updateButtons();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
