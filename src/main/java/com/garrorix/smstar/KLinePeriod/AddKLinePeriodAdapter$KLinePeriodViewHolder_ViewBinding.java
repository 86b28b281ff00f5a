/*
 * Binds a period row holder's name text and delete icon by id from the item view, and nulls both
 * fields on unbind. A second unbind throws, because the stored target is already null.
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

public class AddKLinePeriodAdapter$KLinePeriodViewHolder_ViewBinding implements Unbinder {
  private AddKLinePeriodAdapter.KLinePeriodViewHolder target;

  @UiThread
  public AddKLinePeriodAdapter$KLinePeriodViewHolder_ViewBinding(
      AddKLinePeriodAdapter.KLinePeriodViewHolder target, View source) {
    this.target = target;

    // The two ids are the same as for the add row, because both holder types inflate
    // item_add_kline_period.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.iv_delete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddKLinePeriodAdapter.KLinePeriodViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields ensures that a repeated unbind fails at the check above.
    this.target = null;

    target.tvName = null;
    target.iv_delete = null;
  }
}
