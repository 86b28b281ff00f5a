/*
 * Binds the single pie_chart field from the source view, throwing if R.id.pie_chart is absent or
 * not a PieChart, and nulls it on unbind, which may run only once before it throws
 * IllegalStateException.
 */
package com.garrorix.smstar.Weight;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.charts.PieChart;

public class CircleMenuPopupWindow_ViewBinding implements Unbinder {
  private CircleMenuPopupWindow target;

  @UiThread
  public CircleMenuPopupWindow_ViewBinding(CircleMenuPopupWindow target, View source) {
    this.target = target;

    target.pie_chart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'pie_chart'", PieChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CircleMenuPopupWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pie_chart = null;
  }
}
