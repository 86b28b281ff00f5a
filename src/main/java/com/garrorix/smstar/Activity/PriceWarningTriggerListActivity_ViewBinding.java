/*
 * Connects the triggered-list activity's two view fields to views found by id in the source view,
 * failing at once if either is missing or of the wrong type; unbind nulls both fields.
 */
package com.garrorix.smstar.Activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Weight.HRecyclerView;

public class PriceWarningTriggerListActivity_ViewBinding implements Unbinder {
  private PriceWarningTriggerListActivity target;

  @UiThread
  public PriceWarningTriggerListActivity_ViewBinding(PriceWarningTriggerListActivity target,
      View source) {
    this.target = target;

    target.rv_triggered_warning = Utils.findRequiredViewAsType(source, R.id.rv_triggered_warning, "field 'rv_triggered_warning'", HRecyclerView.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PriceWarningTriggerListActivity target = this.target;
    // Calling unbind a second time finds target null and throws, so it may run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_triggered_warning = null;
    target.iv_back = null;
  }
}
