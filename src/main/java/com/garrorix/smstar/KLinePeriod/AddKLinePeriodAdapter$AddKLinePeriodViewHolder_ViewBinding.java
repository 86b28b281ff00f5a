/*
 * Binds the "add" row holder's name text and delete icon by id from the item view, and nulls both
 * fields on unbind. A second unbind throws, because the stored target has already been cleared.
 */
package com.garrorix.smstar.KLinePeriod;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class AddKLinePeriodAdapter$AddKLinePeriodViewHolder_ViewBinding implements Unbinder {
  private AddKLinePeriodAdapter.AddKLinePeriodViewHolder target;

  @UiThread
  public AddKLinePeriodAdapter$AddKLinePeriodViewHolder_ViewBinding(
      AddKLinePeriodAdapter.AddKLinePeriodViewHolder target, View source) {
    this.target = target;

    // Both lookups are required, so the item layout must contain tv_name as a TextView and
    // iv_delete as an ImageView.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.iv_delete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddKLinePeriodAdapter.AddKLinePeriodViewHolder target = this.target;
    // Throwing here, instead of returning, exposes a double unbind on the same holder binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.iv_delete = null;
  }
}
