/*
 * Popup that shows K-line period choices in a five-column grid through a PeriodAdapter. Picking a
 * period first dismisses the popup and then passes the period to the registered listener, if there
 * is one. setPeriods replaces the adapter's data.
 */
package com.garrorix.smstar.Weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dalhwkhw.moni.R;

import app.adapter.PeriodAdapter;

import kline.KLinePeriod;

import java.util.LinkedList;
import java.util.List;

public class TimePeriodPopup extends PopupWindow {
    private Context context;
    private GridView periodGrid;
    private List<KLinePeriod> periods = new LinkedList<>();
    private PeriodAdapter adapter;
    private OnPeriodSelectedListener listener;

    public TimePeriodPopup(Context context) {
        this(context, null);
    }

    public TimePeriodPopup(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Both shorter constructors chain here. The context is stored before init because init
     * inflates the layout with it.
     */
    public TimePeriodPopup(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        this.context = context;

        init();
    }

    private void init() {

        View view = LayoutInflater.from(context).inflate(R.layout.check_time, null);
        periodGrid = (GridView) view.findViewById(R.id.gv_period);
        setContentView(view);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable and outside-touchable, so a touch outside the popup dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);

        setAnimationStyle(R.style.AnimationBottomFade);

        periodGrid.setNumColumns(5);


        adapter = new PeriodAdapter(context);
        periodGrid.setAdapter(adapter);
        // The adapter starts with an empty list until setPeriods is called.
        adapter.setData(periods);   //设置数据

        adapter.setListener(new PeriodAdapter.OnPeriodSelectListener() {
            @Override
            public void onPeriodSelected(KLinePeriod period) {
                dismiss();
                // The listener is optional; without one, a selection only dismisses the popup.
                if (null != listener) {
                    listener.onPeriodSelected(period);
                }
            }
        });



    }

    public void setPeriods(List<KLinePeriod> periods) {
        // Clears the adapter before giving it the new list.
        adapter.clear();
        adapter.setData(periods);
    }

    public void setOnPeriodSelectedListener(OnPeriodSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnPeriodSelectedListener {
        void onPeriodSelected(KLinePeriod period);
    }
}
