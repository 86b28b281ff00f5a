/*
 * A full-width popup offering five line colours for a LineAnalysisEntity. setLineEntity stores the
 * entity and highlights the option for its colour code, 0 to 4. A click writes the chosen code and
 * dismisses the popup; the dismiss listener then sets flag 1 on the entity and posts it on the
 * default EventBus. setLineEntity must come before any click or dismissal, since both use the
 * stored entity.
 */
package com.garrorix.smstar.Weight;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.entity.LineAnalysisEntity;

import org.greenrobot.eventbus.EventBus;

public class LineColorPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * The container whose children updateSelection walks; the five option views are bound
     * separately for click handling.
     */
    @BindView(R.id.ll_color)
    LinearLayout ll_color;
    @BindView(R.id.ll_white)
    LinearLayout ll_white;
    @BindView(R.id.ll_yellow)
    LinearLayout ll_yellow;
    @BindView(R.id.ll_green)
    LinearLayout ll_green;
    @BindView(R.id.ll_blue)
    LinearLayout ll_blue;
    @BindView(R.id.ll_red)
    LinearLayout ll_red;

    private View rootView;
    private Context context;
    private LineAnalysisEntity lineEntity;

    public LineColorPopupWindow(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        rootView = View.inflate(context, R.layout.pop_line_color, null);

        ButterKnife.bind(this, rootView);

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        // Returning false leaves every touch to the popup's own views.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Touches outside a popup that is not focusable but is outside-touchable dismiss it, which
        // posts the entity just as a click does.
        setFocusable(false);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                lineEntity.setFlag(1);
                EventBus.getDefault().post(lineEntity);
            }
        });
        ll_white.setOnClickListener(this);
        ll_yellow.setOnClickListener(this);
        ll_green.setOnClickListener(this);
        ll_blue.setOnClickListener(this);
        ll_red.setOnClickListener(this);
    }

    /**
     * 更新控件的选择状态
     */
    private void updateSelection(LinearLayout view, int viewId) {
        // Only the LinearLayout child whose id matches is selected; all other children are
        // cleared.
        if (view != null) {
            int count = view.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = view.getChildAt(i);
                if (v instanceof LinearLayout && v.getId() == viewId) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
        }
    }

    public void setLineEntity(LineAnalysisEntity lineEntity) {
        this.lineEntity = lineEntity;
        // Codes outside 0 to 4 leave the current selection unchanged.
        switch (lineEntity.getLineColor()) {
            case 0:
                updateSelection(ll_color, R.id.ll_white);
                break;
            case 1:
                updateSelection(ll_color, R.id.ll_yellow);
                break;
            case 2:
                updateSelection(ll_color, R.id.ll_green);
                break;
            case 3:
                updateSelection(ll_color, R.id.ll_blue);
                break;
            case 4:
                updateSelection(ll_color, R.id.ll_red);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The codes match setLineEntity: white 0, yellow 1, green 2, blue 3, red 4.
        switch (view.getId()) {
            case R.id.ll_white:
                lineEntity.setLineColor(0);
                break;
            case R.id.ll_yellow:
                lineEntity.setLineColor(1);
                break;
            case R.id.ll_green:
                lineEntity.setLineColor(2);
                break;
            case R.id.ll_blue:
                lineEntity.setLineColor(3);
                break;
            case R.id.ll_red:
                lineEntity.setLineColor(4);
                break;
        }
        // Dismissing here triggers the listener that posts the updated entity.
        updateSelection(ll_color, view.getId());
        dismiss();
    }
}
