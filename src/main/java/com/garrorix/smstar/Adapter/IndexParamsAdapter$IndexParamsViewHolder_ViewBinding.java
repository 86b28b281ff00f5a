/*
 * Binds the three views of a parameter row holder to its fields by finding each id inside the
 * given source view, and clears those fields again on unbind. The constructor fills the holder,
 * and unbind nulls the stored target first, so a second unbind call throws IllegalStateException.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;

public class IndexParamsAdapter$IndexParamsViewHolder_ViewBinding implements Unbinder {
  private IndexParamsAdapter.IndexParamsViewHolder target;

  @UiThread
  public IndexParamsAdapter$IndexParamsViewHolder_ViewBinding(
      IndexParamsAdapter.IndexParamsViewHolder target, View source) {
    this.target = target;

    // Each lookup requires a view with this id and type under source; the quoted field name is
    // only used to describe a failed lookup.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.llParam = Utils.findRequiredViewAsType(source, R.id.ll_param, "field 'llParam'", LinearLayout.class);
    target.et_value = Utils.findRequiredViewAsType(source, R.id.et_value, "field 'et_value'", KeyboardEditTextshoushu_new.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexParamsAdapter.IndexParamsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.llParam = null;
    target.et_value = null;
  }
}
