/*
 * Binds the views of the stop-profit/stop-loss open-position layout to
 * StopProfitLossOpenPopupWindow's fields, and releases them again. The constructor resolves each
 * id within source into the matching field. unbind clears the same fields and the stored target,
 * so each binding can be unbound only once.
 */
package com.garrorix.smstar.Weight;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Units.KeyboardEditText_new;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;

public class StopProfitLossOpenPopupWindow_ViewBinding implements Unbinder {
  private StopProfitLossOpenPopupWindow target;

  @UiThread
  public StopProfitLossOpenPopupWindow_ViewBinding(StopProfitLossOpenPopupWindow target,
      View source) {
    this.target = target;

    // A missing id, or a view of another type, raises an exception naming the field. Every one of
    // these ids must therefore exist in the layout passed as source.
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
    target.contract_name = Utils.findRequiredViewAsType(source, R.id.contract_name, "field 'contract_name'", TextView.class);
    target.tv_lastprice = Utils.findRequiredViewAsType(source, R.id.tv_lastprice, "field 'tv_lastprice'", TextView.class);
    target.tv_buyortell = Utils.findRequiredViewAsType(source, R.id.tv_buyortell, "field 'tv_buyortell'", TextView.class);
    target.ll_shoushu = Utils.findRequiredViewAsType(source, R.id.ll_shoushu, "field 'll_shoushu'", LinearLayout.class);
    // The quantity, stop-loss and stop-profit inputs share KeyboardEditTextshoushu_new, while the
    // price input is KeyboardEditText_new. The layout's view classes must match these types.
    target.et_shoushu = Utils.findRequiredViewAsType(source, R.id.et_shoushu, "field 'et_shoushu'", KeyboardEditTextshoushu_new.class);
    target.et_price = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'et_price'", KeyboardEditText_new.class);
    target.et_stop_loss = Utils.findRequiredViewAsType(source, R.id.et_stop_loss, "field 'et_stop_loss'", KeyboardEditTextshoushu_new.class);
    target.et_stop_profit = Utils.findRequiredViewAsType(source, R.id.et_stop_profit, "field 'et_stop_profit'", KeyboardEditTextshoushu_new.class);
    target.bt_cancel = Utils.findRequiredViewAsType(source, R.id.bt_cancel, "field 'bt_cancel'", Button.class);
    target.bt_sure = Utils.findRequiredViewAsType(source, R.id.bt_sure, "field 'bt_sure'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StopProfitLossOpenPopupWindow target = this.target;
    // Once target is nulled below, a repeated call ends up here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These fields are nulled as the same set that was bound, so adding a binding means adding its
    // reset here too.
    target.iv_close = null;
    target.contract_name = null;
    target.tv_lastprice = null;
    target.tv_buyortell = null;
    target.ll_shoushu = null;
    target.et_shoushu = null;
    target.et_price = null;
    target.et_stop_loss = null;
    target.et_stop_profit = null;
    target.bt_cancel = null;
    target.bt_sure = null;
  }
}
