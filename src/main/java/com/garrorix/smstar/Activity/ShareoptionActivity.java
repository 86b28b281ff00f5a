/*
 * Share-option screen whose title row opens a full-width drop-down panel below it. Opening the
 * panel dims the activity window to half opacity and swaps the down arrow for the up arrow. The
 * panel's close button reverses both. While the panel shows, the activity ignores all touches, so
 * the close button is the way to dismiss it. initData binds the views and click listeners;
 * initViews does nothing.
 */
package com.garrorix.smstar.Activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalhwkhw.moni.R;

public class ShareoptionActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleLayout;
    private PopupWindow popupWindow;
    private ImageView upArrow;
    private ImageView downArrow;

    /**
     * Builds a new PopupWindow on every call and overwrites the field, which dispatchTouchEvent
     * then checks.
     */
    private void showPopup(View v) {
        View popupView = getLayoutInflater().inflate(R.layout.pop, null);
        // The 120 by 120 constructor size is replaced right away by full width and a 400-pixel
        // height.
        popupWindow = new PopupWindow(popupView, 120, 120);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(400);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(dw);
        // Non-focusable and not outside-touchable, so taps outside the panel neither dismiss it
        // nor reach other windows; the close button below is what dismisses it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.style_pop_animation);
        int[] local = new int[2];
        v.getLocationOnScreen(local);
        setWindowAlpha(0.5f);
        popupWindow.showAsDropDown(v);
        Button button = popupView.findViewById(R.id.close);
        ListView listView = popupView.findViewById(R.id.this1);
        // Dismissing restores full window opacity and the down-arrow state that onClick changed
        // when the panel opened.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ShareoptionActivity.this, "Open", Toast.LENGTH_LONG).show();
                popupWindow.dismiss();
                setWindowAlpha(1f);
                downArrow.setVisibility(View.VISIBLE);
                upArrow.setVisibility(View.GONE);
            }
        });
    }
    @Override
    public  int getLayoutId(){
        return R.layout.shareoption;
    }
    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        ImageView backButton = findViewById(R.id.back);
        titleLayout = findViewById(R.id.ll_title);
        TextView shareExchangeText = (TextView) findViewById(R.id.share_exchange);
        TextView shareNameText = (TextView) findViewById(R.id.share_name);
        TextView shareCodeText = (TextView) findViewById(R.id.share_code);
        downArrow = findViewById(R.id.share_im_down);
        upArrow = findViewById(R.id.share_im_top);
        //下拉框
        Spinner period = (Spinner) findViewById(R.id.share_spinner);
        TextView shareNew = (TextView) findViewById(R.id.share_new);
        TextView shareOpen = (TextView) findViewById(R.id.share_open);
        TextView shareMax = (TextView) findViewById(R.id.share_max);
        TextView shareMix = (TextView) findViewById(R.id.share_mix);
        TextView shareBefore = (TextView) findViewById(R.id.share_before);
        Spinner option = (Spinner) findViewById(R.id.spinner2);
        Spinner type = (Spinner) findViewById(R.id.spinner3);
        ListView shareList = (ListView) findViewById(R.id.share_list);
        backButton.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
    }

    /**
     * The popup is its own window, so its touches do not pass through here; returning false while
     * it shows drops every touch aimed at the activity beneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            // The arrows flip after showPopup so the up arrow marks the open panel until the close
            // button flips them back.
            case R.id.ll_title: {
                showPopup(titleLayout);
                downArrow.setVisibility(View.GONE);
                upArrow.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                break;
            }
        }
    }

    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }
}
