/*
 * Attaches the views of a price-warning popup layout to the fields of a PriceWarningPopupWindow,
 * and later detaches them. The constructor looks up each view by resource id inside the inflated
 * source view and stores it in the matching target field. unbind nulls those same fields and
 * forgets the target. The two calls go in pairs: the instance keeps its target only until unbind
 * runs.
 */
package com.garrorix.smstar.Weight;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class PriceWarningPopupWindow_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind. A null value afterwards marks the binding as
   * cleared.
   */
  private PriceWarningPopupWindow target;

  @UiThread
  public PriceWarningPopupWindow_ViewBinding(PriceWarningPopupWindow target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from source or the view
    // has another type. A layout change to any of these ids therefore breaks construction instead
    // of leaving a null field.
    target.tv_top_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_top_title'", TextView.class);
    target.ll_price_top = Utils.findRequiredViewAsType(source, R.id.ll_price_top, "field 'll_price_top'", LinearLayout.class);
    // The four price and increase inputs are bound as CustomKeyboardEditText, so the layout must
    // declare that view class for these ids.
    target.et_price_top = Utils.findRequiredViewAsType(source, R.id.et_price_top, "field 'et_price_top'", CustomKeyboardEditText.class);
    target.ll_price_bottom = Utils.findRequiredViewAsType(source, R.id.ll_price_bottom, "field 'll_price_bottom'", LinearLayout.class);
    target.et_price_bottom = Utils.findRequiredViewAsType(source, R.id.et_price_bottom, "field 'et_price_bottom'", CustomKeyboardEditText.class);
    target.ll_increase_top = Utils.findRequiredViewAsType(source, R.id.ll_increase_top, "field 'll_increase_top'", LinearLayout.class);
    target.et_increase_top = Utils.findRequiredViewAsType(source, R.id.et_increase_top, "field 'et_increase_top'", CustomKeyboardEditText.class);
    target.ll_increase_bottom = Utils.findRequiredViewAsType(source, R.id.ll_increase_bottom, "field 'll_increase_bottom'", LinearLayout.class);
    target.et_increase_bottom = Utils.findRequiredViewAsType(source, R.id.et_increase_bottom, "field 'et_increase_bottom'", CustomKeyboardEditText.class);
    target.et_mark = Utils.findRequiredViewAsType(source, R.id.et_mark, "field 'et_mark'", EditText.class);
    target.bt_cancel = Utils.findRequiredViewAsType(source, R.id.bt_cancel, "field 'bt_cancel'", Button.class);
    target.bt_sure = Utils.findRequiredViewAsType(source, R.id.bt_sure, "field 'bt_sure'", Button.class);
    target.tv_price_top_clear = Utils.findRequiredViewAsType(source, R.id.tv_price_top_clear, "field 'tv_price_top_clear'", TextView.class);
    target.tv_price_bottom_clear = Utils.findRequiredViewAsType(source, R.id.tv_price_bottom_clear, "field 'tv_price_bottom_clear'", TextView.class);
    target.tv_increase_top_clear = Utils.findRequiredViewAsType(source, R.id.tv_increase_top_clear, "field 'tv_increase_top_clear'", TextView.class);
    target.tv_increase_bottom_clear = Utils.findRequiredViewAsType(source, R.id.tv_increase_bottom_clear, "field 'tv_increase_bottom_clear'", TextView.class);
    target.view_keyboard_view = Utils.findRequiredViewAsType(source, R.id.view_keyboard_view, "field 'view_keyboard_view'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PriceWarningPopupWindow target = this.target;
    // Clearing target before the fields means a second unbind throws instead of quietly repeating
    // the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the popup's references to the view tree. This list must match the
    // set bound in the constructor.
    target.tv_top_title = null;
    target.ll_price_top = null;
    target.et_price_top = null;
    target.ll_price_bottom = null;
    target.et_price_bottom = null;
    target.ll_increase_top = null;
    target.et_increase_top = null;
    target.ll_increase_bottom = null;
    target.et_increase_bottom = null;
    target.et_mark = null;
    target.bt_cancel = null;
    target.bt_sure = null;
    target.tv_price_top_clear = null;
    target.tv_price_bottom_clear = null;
    target.tv_increase_top_clear = null;
    target.tv_increase_bottom_clear = null;
    target.view_keyboard_view = null;
  }
}
