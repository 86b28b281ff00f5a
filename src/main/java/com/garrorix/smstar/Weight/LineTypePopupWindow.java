/*
 * Lets the user pick one of five line types for a LineAnalysisEntity and reports the choice on the
 * default EventBus. refreshLineType must be called first: it stores the entity and highlights the
 * button for its current type. A click writes type 0 to 4 into that same entity, moves the
 * highlight and dismisses. Every dismissal sets flag 3 and posts the entity.
 */
package com.garrorix.smstar.Weight;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.entity.LineAnalysisEntity;

import org.greenrobot.eventbus.EventBus;

public class LineTypePopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private Context context;

    public LineTypePopupWindow(Context context) {
        this.context = context;
        initView();
    }

    @BindView(R.id.ll_line_type)
    LinearLayout ll_line_type;
    @BindView(R.id.bt_shixian)
    ImageButton bt_shixian;
    @BindView(R.id.bt_changxuxian)
    ImageButton bt_changxuxian;
    @BindView(R.id.bt_duanxuxian)
    ImageButton bt_duanxuxian;
    @BindView(R.id.bt_dandianxuxian)
    ImageButton bt_dandianxuxian;
    @BindView(R.id.bt_shuangdianxuxian)
    ImageButton bt_shuangdianxuxian;

    /**
     * Set only by refreshLineType; the click and dismiss handlers both change and post this same
     * object.
     */
    private LineAnalysisEntity lineEntity;

    private void initView() {
        contentView = View.inflate(context, R.layout.pop_line_type, null);
        // Binding fills the button fields, so it has to run before the click listeners below are
        // attached.
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets each touch go on to normal dispatch instead of being
                // consumed here.
                return false;
            }
        });
        setFocusable(false);
        setOutsideTouchable(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on any dismissal, including the one onClick triggers, so the posted entity
                // already carries the newly chosen type.
                lineEntity.setFlag(3);
                EventBus.getDefault().post(lineEntity);
            }
        });

        bt_shixian.setOnClickListener(this);
        bt_changxuxian.setOnClickListener(this);
        bt_duanxuxian.setOnClickListener(this);
        bt_dandianxuxian.setOnClickListener(this);
        bt_shuangdianxuxian.setOnClickListener(this);
    }

    /**
     * Selects only a child that is an ImageButton with the given id and deselects every other
     * child; a null layout is ignored.
     */
    private void updateSelection(LinearLayout linearLayout, int selectedId) {
        if (linearLayout != null) {
            int childCount = linearLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = linearLayout.getChildAt(i);
                if (child instanceof ImageButton && child.getId() == selectedId) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }
        }
    }


    public void refreshLineType(LineAnalysisEntity lineEntity) {
        this.lineEntity = lineEntity;

        int lineType = lineEntity.getLineType();
        // Types outside 0 to 4 match no case and leave the highlight as it was; for example, type
        // 2 selects bt_duanxuxian and clears the other four buttons.
        switch (lineType) {
            case 0:
                updateSelection(ll_line_type, R.id.bt_shixian);
                break;
            case 1:
                updateSelection(ll_line_type, R.id.bt_changxuxian);
                break;
            case 2:
                updateSelection(ll_line_type, R.id.bt_duanxuxian);
                break;
            case 3:
                updateSelection(ll_line_type, R.id.bt_dandianxuxian);
                break;
            case 4:
                updateSelection(ll_line_type, R.id.bt_shuangdianxuxian);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each button to its type in layout order, 0 for bt_shixian through 4 for
        // bt_shuangdianxuxian.
        switch (v.getId()) {
            case R.id.bt_shixian:
                lineEntity.setLineType(0);
                break;
            case R.id.bt_changxuxian:
                lineEntity.setLineType(1);
                break;
            case R.id.bt_duanxuxian:
                lineEntity.setLineType(2);
                break;
            case R.id.bt_dandianxuxian:
                lineEntity.setLineType(3);
                break;
            case R.id.bt_shuangdianxuxian:
                lineEntity.setLineType(4);
                break;
        }
        // The type is written before dismiss because dismissing posts the entity at once.
        updateSelection(ll_line_type, v.getId());
        dismiss();
    }
}
