/*
 * Connects the five view fields of PriceWarningListManageActivity to views found by id in the
 * given source view, and clears them again on unbind.
 */
package com.garrorix.smstar.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Weight.HRecyclerView;

public class PriceWarningListManageActivity_ViewBinding implements Unbinder {
  private PriceWarningListManageActivity target;

  @UiThread
  public PriceWarningListManageActivity_ViewBinding(PriceWarningListManageActivity target,
      View source) {
    this.target = target;

    // Each lookup requires the view to exist and have the named type; the field text is used in
    // the error when it does not.
    target.ll_price_warning = Utils.findRequiredViewAsType(source, R.id.ll_price_warning, "field 'll_price_warning'", LinearLayout.class);
    target.rv_price_warning = Utils.findRequiredViewAsType(source, R.id.rv_price_warning, "field 'rv_price_warning'", HRecyclerView.class);
    target.iv_add_price_warning = Utils.findRequiredViewAsType(source, R.id.iv_add_price_warning, "field 'iv_add_price_warning'", ImageView.class);
    target.iv_triggered = Utils.findRequiredViewAsType(source, R.id.iv_triggered, "field 'iv_triggered'", ImageView.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PriceWarningListManageActivity target = this.target;
    // A second unbind finds target null and throws, so unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields so the binding no longer refers to the activity.
    this.target = null;

    target.ll_price_warning = null;
    target.rv_price_warning = null;
    target.iv_add_price_warning = null;
    target.iv_triggered = null;
    target.iv_back = null;
  }
}
