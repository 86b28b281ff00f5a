/*
 * Provides a reusable confirm/cancel dialog that subclasses complete by implementing
 * onCancelClicked and onConfirmClicked. The constructor stores the texts, then builds the whole
 * view in initViews, which hides any title, message or button whose text is empty. Button clicks
 * return through onClick, which dispatches by view id to the two callbacks. Extra views can be
 * placed in the inner container with addContentView.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalhwkhw.moni.R;

/**
 * 公共弹窗
 *
 */
public abstract class CommonDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private String title;

    private String content;

    private String okText;

    private String cancelText;

    private TextView titleText;

    private TextView lineTitleText;

    private TextView contentText;

    private LinearLayout container;

    /**
     * The buttons are public so subclasses or callers can restyle them after construction.
     */
    public Button okButton;

    public Button cancelButton;


    public CommonDialog(Context context, String content, String cancelText, String okText) {
        super(context, R.style.AlertDialogStyle);
        this.context = context;
        this.content = content;
        this.cancelText = cancelText;
        this.okText = okText;
        // initViews runs last because it reads content, okText and cancelText to decide what to
        // show. Changing those fields after construction would not update the views.
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
        lineTitleText = (TextView) view.findViewById(R.id.tv_line_title);
        contentText = (TextView) view.findViewById(R.id.tv_dialog_content);
        container = (LinearLayout) view.findViewById(R.id.ll_container);
        okButton = (Button) view.findViewById(R.id.btn_dialog_ok);
        cancelButton = (Button) view.findViewById(R.id.btn_dialog_cancel);

        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
            lineTitleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            lineTitleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }

        // A button with empty or null text is hidden entirely, so passing no okText gives a dialog
        // with only a cancel button.
        if (TextUtils.isEmpty(okText)) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setText(okText);
        }

        if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelText);
        }
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = this.getWindow();
        //设置对话框大小
        Display display = window.getWindowManager().getDefaultDisplay();
        // Window attributes are edited after setContentView. The height wraps the content, and the
        // width is truncated to an int: a 1080 px wide display gives 945 px.
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.8f;//背景变暗程度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = (int) (display.getWidth() * 0.875);//宽度为屏幕的87.5%
        window.setAttributes(params);

        // The dialog itself is the click listener for both buttons, so every click is routed
        // through onClick.
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }


    /**
     * 添加View 到容器中
     */
    public void addContentView(View subView) {
        // Adds the view to the ll_container layout inside the dialog rather than replacing the
        // content view. This one-argument overload is separate from Dialog.addContentView(View,
        // LayoutParams).
        container.addView(subView);
    }


    /**
     * 取消键的点击监听
     */
    public abstract void onCancelClicked();

    /**
     * 确定键的点击监听
     */
    public abstract void onConfirmClicked();


    @Override
    public void onClick(View v) {
        // Neither branch dismisses the dialog, so closing it is left to the callbacks. Ids other
        // than the two buttons are ignored.
        switch (v.getId()) {
            case R.id.btn_dialog_cancel: {
                onCancelClicked();
                break;
            }
            case R.id.btn_dialog_ok: {
                onConfirmClicked();
                break;
            }
            default:
                break;
        }
    }
}
