/*
 * Connects the five TextView fields of a DealDetailsAdapter.DetailsViewHolder to the views of one
 * inflated deal row, and later disconnects them. The constructor fills the fields from the row
 * view, and unbind clears them; unbind may run only once per binding.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class DealDetailsAdapter$DetailsViewHolder_ViewBinding implements Unbinder {
  private DealDetailsAdapter.DetailsViewHolder target;

  @UiThread
  public DealDetailsAdapter$DetailsViewHolder_ViewBinding(
      DealDetailsAdapter.DetailsViewHolder target, View source) {
    this.target = target;

    // Each lookup finds the view by id inside source and casts it to TextView. ButterKnife throws
    // if the id is absent, and uses the quoted field name in its message.
    target.deal_time = Utils.findRequiredViewAsType(source, R.id.deal_time, "field 'deal_time'", TextView.class);
    target.deal_price = Utils.findRequiredViewAsType(source, R.id.deal_price, "field 'deal_price'", TextView.class);
    target.deal_count = Utils.findRequiredViewAsType(source, R.id.deal_count, "field 'deal_count'", TextView.class);
    target.deal_kaiping = Utils.findRequiredViewAsType(source, R.id.deal_kaiping, "field 'deal_kaiping'", TextView.class);
    target.deal_zhangdie = Utils.findRequiredViewAsType(source, R.id.deal_zhangdie, "field 'deal_zhangdie'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealDetailsAdapter.DetailsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deal_time = null;
    target.deal_price = null;
    target.deal_count = null;
    target.deal_kaiping = null;
    target.deal_zhangdie = null;
  }
}
