/*
 * Lets the user pick one of five analysis types, numbered 0 to 4, for a LineAnalysisEntity.
 * bindEntity must run before the popup is shown, because both the click handler and the dismiss
 * listener write to the bound entity. bindEntity marks the button that matches the entity's
 * current type; a click stores the new type, moves the mark and dismisses. Every dismiss, by click
 * or by an outside touch, sets the entity's flag to 0 and posts it on the default EventBus, so
 * subscribers get it whether or not a type changed.
 */
package com.garrorix.smstar.Weight;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.entity.LineAnalysisEntity;

import org.greenrobot.eventbus.EventBus;

public class AnalysisTypePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;

    private View contentView;

    @BindView(R.id.ll_analysis_type)
    LinearLayout ll_analysis_type;

    @BindView(R.id.bt_shuipingxian)
    RadioButton bt_shuipingxian;

    @BindView(R.id.bt_qushixian)
    RadioButton bt_qushixian;

    @BindView(R.id.bt_tongdaoxian)
    RadioButton bt_tongdaoxian;

    @BindView(R.id.bt_zhexian)
    RadioButton bt_zhexian;

    @BindView(R.id.bt_huangjinlv)
    RadioButton bt_huangjinlv;

    private LineAnalysisEntity lineEntity;


    public AnalysisTypePopupWindow(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {

        contentView = View.inflate(context, R.layout.pop_analysis_type, null);

        // Fills the @BindView fields from contentView; the click listeners set at the end of this
        // method depend on this having run.
        ButterKnife.bind(this, contentView);

        setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setTouchable(true);
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // The popup does not take input focus; outside touches still dismiss it through
        // setOutsideTouchable below.
        this.setFocusable(false);
        // 设置点击popupwindow外屏幕其它地方popupwindow消失
        this.setOutsideTouchable(true);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Posts the same entity object the caller bound, with flag reset to 0 and any type
                // chosen by onClick already stored.
                lineEntity.setFlag(0);
                EventBus.getDefault().post(lineEntity);
            }
        });


        bt_shuipingxian.setOnClickListener(this);
        bt_qushixian.setOnClickListener(this);
        bt_tongdaoxian.setOnClickListener(this);
        bt_zhexian.setOnClickListener(this);
        bt_huangjinlv.setOnClickListener(this);
    }


    /**
     * Uses the selected state, not the checked state: true only for a RadioButton whose id
     * matches, false for every other child. Nothing happens for a null layout.
     */
    private void updateSelection(LinearLayout linearLayout, int id) {

        if (linearLayout != null) {
            int childCount = linearLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = linearLayout.getChildAt(i);
                if (childAt instanceof RadioButton && childAt.getId() == id) {
                    childAt.setSelected(true);
                } else {
                    childAt.setSelected(false);
                }
            }
        }
    }


    public void bindEntity(LineAnalysisEntity lineEntity) {
        this.lineEntity = lineEntity;
        // Types 0 to 4 mark the matching button; any other value clears all five marks.
        switch (lineEntity.getAnalysisType()) {
            case 0:
                updateSelection(ll_analysis_type, R.id.bt_shuipingxian);
                break;
            case 1:
                updateSelection(ll_analysis_type, R.id.bt_qushixian);
                break;
            case 2:
                updateSelection(ll_analysis_type, R.id.bt_tongdaoxian);
                break;
            case 3:
                updateSelection(ll_analysis_type, R.id.bt_zhexian);
                break;
            case 4:
                updateSelection(ll_analysis_type, R.id.bt_huangjinlv);
                break;
            default:
                bt_shuipingxian.setSelected(false);
                bt_qushixian.setSelected(false);
                bt_tongdaoxian.setSelected(false);
                bt_zhexian.setSelected(false);
                bt_huangjinlv.setSelected(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_shuipingxian:
                lineEntity.setAnalysisType(0);
                break;
            case R.id.bt_qushixian:
                lineEntity.setAnalysisType(1);
                break;
            case R.id.bt_tongdaoxian:
                lineEntity.setAnalysisType(2);
                break;
            case R.id.bt_zhexian:
                lineEntity.setAnalysisType(3);
                break;
            case R.id.bt_huangjinlv:
                lineEntity.setAnalysisType(4);

                // Choosing type 4 also moves a line category of 0 to 1; other categories are kept.
                if (lineEntity.getLineCategory() == 0) {
                    lineEntity.setLineCategory(1);
                }
                break;
            default:
                break;
        }

        updateSelection(ll_analysis_type, v.getId());

        // dismiss fires the listener set in initViews, which posts the entity with the type just
        // set.
        dismiss();
    }
}
