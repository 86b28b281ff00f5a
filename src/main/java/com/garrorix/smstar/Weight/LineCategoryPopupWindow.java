/*
 * A full-width popup offering three line categories for a LineAnalysisEntity. setLineEntity stores
 * the entity and highlights the matching button. A click writes the chosen category into the
 * entity and dismisses the popup; the dismiss listener then sets flag 4 on the entity and posts it
 * on the default EventBus. setLineEntity must run before any click or dismissal, because both use
 * the stored entity.
 */
package com.garrorix.smstar.Weight;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.entity.LineAnalysisEntity;

import org.greenrobot.eventbus.EventBus;

public class LineCategoryPopupWindow extends PopupWindow implements View.OnClickListener {
    @BindView(R.id.ll_line_category)
    LinearLayout ll_line_category;
    @BindView(R.id.bt_zhixian)
    RadioButton bt_zhixian;
    @BindView(R.id.bt_shexian)
    RadioButton bt_shexian;
    @BindView(R.id.bt_xianduan)
    RadioButton bt_xianduan;
    private Context context;
    private View rootView;
    private LineAnalysisEntity lineEntity;

    public LineCategoryPopupWindow(Context c) {
        this.context = c;
        initView();
    }

    private void initView() {
        rootView = View.inflate(context, R.layout.pop_line_category, null);

        // ButterKnife.bind fills the @BindView fields from the inflated layout, so the listeners
        // below can be attached only after it.
        ButterKnife.bind(this, rootView);

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        // Returning false consumes nothing, so touches reach the popup's views unchanged.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The popup is not focusable but is outside-touchable, so a touch outside dismisses it,
        // which also posts the entity.
        setFocusable(false);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal posts, whether it comes from a button click or from a touch
                // outside.
                lineEntity.setFlag(4);
                EventBus.getDefault().post(lineEntity);
            }
        });
        bt_zhixian.setOnClickListener(this);
        bt_shexian.setOnClickListener(this);
        bt_xianduan.setOnClickListener(this);
    }

    /**
     * 更新控件的选择状态
     */
    private void updateSelection(LinearLayout view, int viewId) {
        // A null container is ignored. Only a RadioButton with the given id is selected; every
        // other child, of any type, is cleared.
        if (view != null) {
            int count = view.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = view.getChildAt(i);
                if (v instanceof RadioButton && v.getId() == viewId) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
        }
    }

    public void setLineEntity(LineAnalysisEntity lineEntity) {
        this.lineEntity = lineEntity;
        // For analysis type 4 the first choice is hidden, and a stored category of 0 becomes 1, so
        // the selection never points at the hidden button. A category outside 0 to 2 leaves the
        // selection as it was.
        if (lineEntity.getAnalysisType() == 4) {
            bt_zhixian.setVisibility(View.GONE);
            switch (lineEntity.getLineCategory()) {
                case 0:
                case 1:
                    lineEntity.setLineCategory(1);
                    updateSelection(ll_line_category, R.id.bt_shexian);
                    break;
                case 2:
                    updateSelection(ll_line_category, R.id.bt_xianduan);
                    break;
            }
        } else {
            bt_zhixian.setVisibility(View.VISIBLE);
            switch (lineEntity.getLineCategory()) {
                case 0:
                    updateSelection(ll_line_category, R.id.bt_zhixian);
                    break;
                case 1:
                    updateSelection(ll_line_category, R.id.bt_shexian);
                    break;
                case 2:
                    updateSelection(ll_line_category, R.id.bt_xianduan);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_zhixian:
                lineEntity.setLineCategory(0);
                break;
            case R.id.bt_shexian:
                lineEntity.setLineCategory(1);
                break;
            case R.id.bt_xianduan:
                lineEntity.setLineCategory(2);
                break;
        }
        // The selection is updated before dismiss so it matches the value just written.
        updateSelection(ll_line_category, view.getId());
        dismiss();
    }
}
