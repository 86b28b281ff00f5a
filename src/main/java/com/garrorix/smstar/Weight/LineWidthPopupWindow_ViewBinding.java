/*
 * Binds LineWidthPopupWindow's container and its five width rows from an inflated view, and
 * releases them on unbind.
 */
package com.garrorix.smstar.Weight;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class LineWidthPopupWindow_ViewBinding implements Unbinder {
  private LineWidthPopupWindow target;

  @UiThread
  public LineWidthPopupWindow_ViewBinding(LineWidthPopupWindow target, View source) {
    this.target = target;

    target.ll_width = Utils.findRequiredViewAsType(source, R.id.ll_width, "field 'll_width'", LinearLayout.class);
    target.ll_width1 = Utils.findRequiredViewAsType(source, R.id.ll_width1, "field 'll_width1'", LinearLayout.class);
    target.ll_width2 = Utils.findRequiredViewAsType(source, R.id.ll_width2, "field 'll_width2'", LinearLayout.class);
    target.ll_width3 = Utils.findRequiredViewAsType(source, R.id.ll_width3, "field 'll_width3'", LinearLayout.class);
    target.ll_width4 = Utils.findRequiredViewAsType(source, R.id.ll_width4, "field 'll_width4'", LinearLayout.class);
    target.ll_width5 = Utils.findRequiredViewAsType(source, R.id.ll_width5, "field 'll_width5'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LineWidthPopupWindow target = this.target;
    // Clearing target first means a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The view references are nulled so the popup no longer holds the inflated layout's views.
    target.ll_width = null;
    target.ll_width1 = null;
    target.ll_width2 = null;
    target.ll_width3 = null;
    target.ll_width4 = null;
    target.ll_width5 = null;
  }
}
