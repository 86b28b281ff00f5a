/*
 * Lets the user pick one of five line widths for a LineAnalysisEntity and reports the choice on
 * the default EventBus. refreshLineWidth stores the entity and highlights the row for its current
 * width. A click on a row writes width 0 to 4 into the same entity, moves the highlight and
 * dismisses. Each dismissal sets flag 2 and posts the entity.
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

public class LineWidthPopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private Context context;

    public LineWidthPopupWindow(Context context) {
        this.context = context;
        initView();
    }

    @BindView(R.id.ll_width)
    LinearLayout ll_width;
    @BindView(R.id.ll_width1)
    LinearLayout ll_width1;
    @BindView(R.id.ll_width2)
    LinearLayout ll_width2;
    @BindView(R.id.ll_width3)
    LinearLayout ll_width3;
    @BindView(R.id.ll_width4)
    LinearLayout ll_width4;
    @BindView(R.id.ll_width5)
    LinearLayout ll_width5;

    /**
     * Supplied by refreshLineWidth and then edited and posted by the click and dismiss handlers.
     */
    private LineAnalysisEntity lineEntity;

    private void initView() {
        contentView = View.inflate(context, R.layout.pop_line_width, null);
        // Fills the row fields, which the click listeners below depend on.
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes every touch on to normal dispatch.
                return false;
            }
        });
        setFocusable(false);
        setOutsideTouchable(true);
        ll_width1.setOnClickListener(this);
        ll_width2.setOnClickListener(this);
        ll_width3.setOnClickListener(this);
        ll_width4.setOnClickListener(this);
        ll_width5.setOnClickListener(this);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Also fires for the dismiss in onClick, so the width is already updated when the
                // entity is posted.
                lineEntity.setFlag(2);
                EventBus.getDefault().post(lineEntity);
            }
        });
    }

    /**
     * Highlights only a LinearLayout child whose id matches and clears every other child; a null
     * layout is ignored.
     */
    private void updateSelection(LinearLayout linearLayout, int selectedId) {
        if (linearLayout != null) {
            int childCount = linearLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = linearLayout.getChildAt(i);
                if (child instanceof LinearLayout && child.getId() == selectedId) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }
        }
    }

    public void refreshLineWidth(LineAnalysisEntity lineEntity) {
        this.lineEntity = lineEntity;
        int lineWidth = lineEntity.getLineWidth();
        // Widths without a case keep the current highlight; width 3, for example, selects
        // ll_width4 and clears the rest.
        switch (lineWidth) {
            case 0:
                updateSelection(ll_width, R.id.ll_width1);
                break;
            case 1:
                updateSelection(ll_width, R.id.ll_width2);
                break;
            case 2:
                updateSelection(ll_width, R.id.ll_width3);
                break;
            case 3:
                updateSelection(ll_width, R.id.ll_width4);
                break;
            case 4:
                updateSelection(ll_width, R.id.ll_width5);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Row n maps to width n minus 1, so ll_width1 gives 0 and ll_width5 gives 4.
        switch (v.getId()) {
            case R.id.ll_width1:
                lineEntity.setLineWidth(0);
                break;
            case R.id.ll_width2:
                lineEntity.setLineWidth(1);
                break;
            case R.id.ll_width3:
                lineEntity.setLineWidth(2);
                break;
            case R.id.ll_width4:
                lineEntity.setLineWidth(3);
                break;
            case R.id.ll_width5:
                lineEntity.setLineWidth(4);
                break;
        }
        // The width is set first because dismiss posts the entity straight away.
        updateSelection(ll_width, v.getId());
        dismiss();
    }
}
