/*
 * Shows a pie chart as a round menu in a popup, one slice per PieEntry. The constructor only
 * stores context and entries. initPopup must run before showing, as it inflates the layout, binds
 * pie_chart, sizes the window, loads the center font and then configures the chart and its data.
 * setCenterText takes effect only if called before initPopup. Tapping a slice, the hole or a spot
 * that clears selection dismisses the popup and, when a CircleMenuListener is set, reports the
 * event to it.
 */
package com.garrorix.smstar.Weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.DensityUtil;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.listener.OnPieChartHoleClickListener;

import java.util.ArrayList;
import java.util.List;

public class CircleMenuPopupWindow extends PopupWindow implements OnChartValueSelectedListener, OnPieChartHoleClickListener {


    private Context context;

    private View contentView;

    @BindView(R.id.pie_chart)
    PieChart pie_chart;

    private String centerText = "";

    private Typeface centerTypeface;

    /**
     * The data set is built from this list, and onValueSelected looks slices up in it by index.
     */
    private List<PieEntry> entries;

    /**
     * Slice colors. setupData creates the list when it is null and adds one fallback color when it
     * is empty; the chart cycles through its colors, so with one color every slice shares it.
     */
    private List<Integer> colors;

    private CircleMenuListener listener;

    /**
     * Zero means unset; initPopup then uses 70% of the screen width for both sides. For example, a
     * 1080 px width gives 1080 * 70 / 100 = 756 px, a square window.
     */
    private int width;

    private int height;


    public CircleMenuPopupWindow(Context context, List<PieEntry> entries) {
        this.context = context;
        this.entries = entries;
    }


    private SpannableString buildCenterText() {
        // A null text becomes empty, and both spans cover the whole text: 1.5 times the size and
        // white.
        if (centerText == null) {
            centerText = "";
        }
        SpannableString s = new SpannableString(centerText);
        s.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        return s;
    }

    private void configureChart() {

        pie_chart.setUsePercentValues(false);
        pie_chart.getDescription().setEnabled(false);
        pie_chart.setExtraOffsets(5, 10, 5, 5);
        pie_chart.setDragDecelerationFrictionCoef(0.95f);
        pie_chart.setCenterTextTypeface(centerTypeface);
        pie_chart.setCenterText(buildCenterText());
        pie_chart.setDrawHoleEnabled(true);
        pie_chart.setHoleColor(Color.parseColor("#F2282828"));
        pie_chart.setTransparentCircleColor(Color.WHITE);
        pie_chart.setTransparentCircleAlpha(110);
        pie_chart.setHoleRadius(50f);
        // Both radii are percent of the chart radius, so the see-through ring shows 3 percent
        // wider than the hole.
        pie_chart.setTransparentCircleRadius(53f);
        pie_chart.setDrawCenterText(true);
        pie_chart.setRotationAngle(0);
        pie_chart.setRotationEnabled(true);
        pie_chart.setHighlightPerTapEnabled(true);
        // These two registrations turn taps into dismissals and listener calls.
        pie_chart.setOnChartValueSelectedListener(this);
        pie_chart.setOnPieChartHoleClickListener(this);
        pie_chart.animateY(700, Easing.EaseInOutQuad);
        Legend l = pie_chart.getLegend();
        l.setEnabled(false);
    }

    private void setupData() {

        // The label is not shown, since the legend is turned off in configureChart.
        PieDataSet dataSet = new PieDataSet(entries, "Election Results");

        dataSet.setDrawIcons(true);
        dataSet.setDrawValues(false);
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);

        if (colors == null) {
            colors = new ArrayList<>();
        }

        if (colors.size() == 0) {
            colors.add(Color.parseColor("#F23D3D3D"));
        }

        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new PercentFormatter(pie_chart));
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        pie_chart.setData(pieData);
        // Clears any highlight so no slice starts out selected.
        pie_chart.highlightValues(null);
        pie_chart.invalidate();

    }

    public void initPopup() {

        contentView = View.inflate(context, R.layout.pop_circle_menu, null);

        ButterKnife.bind(this, contentView);

        setContentView(contentView);

        if (width == 0) {
            width = DensityUtil.getScreenWidth(context) * 70 / 100;
        }
        if (height == 0) {
            height = DensityUtil.getScreenWidth(context) * 70 / 100;
        }

        this.setWidth(width);

        this.setHeight(height);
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
        // Focusable, so the popup takes input focus and the back key dismisses it.
        this.setFocusable(true);
        // 设置点击popupwindow外屏幕其它地方popupwindow消失
        this.setOutsideTouchable(true);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // Must load before configureChart, which reads centerTypeface; the asset must exist or
        // createFromAsset throws.
        centerTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");

        configureChart();

        setupData();
    }


    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }

    public interface CircleMenuListener {

        void onSliceSelected(int index, PieEntry pieEntry);

        void onNothingSelected();

        void onPieHoleClick();
    }

    @Override
    public void onNothingSelected() {
        // Dismisses before notifying, as onPieHoleClick does; onValueSelected notifies first.
        dismiss();
        if (listener != null) {
            listener.onNothingSelected();
        }
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null) {
            return;
        }
        // For a pie chart the highlight's x is the slice index; for example, 2.0 for the third
        // slice gives entries.get(2).
        int setIndex = (int) h.getX();
        PieEntry pieEntry = entries.get(setIndex);

        if (listener != null) {
            listener.onSliceSelected(setIndex, pieEntry);
        }
        dismiss();
    }

    @Override
    public void onPieHoleClick() {
        dismiss();
        if (listener != null) {
            listener.onPieHoleClick();
        }
    }

    public void setCircleMenuListener(CircleMenuListener listener) {
        this.listener = listener;
    }

}
