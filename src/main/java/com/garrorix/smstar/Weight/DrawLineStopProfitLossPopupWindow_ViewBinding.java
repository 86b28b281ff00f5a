/*
 * Assigns six view fields of DrawLineStopProfitLossPopupWindow from a source view: three
 * LinearLayouts, one CustomKeyboardEditText and two Buttons. A missing id or a view of another
 * class makes construction throw, and unbind nulls the same six fields.
 */
package com.garrorix.smstar.Weight;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class DrawLineStopProfitLossPopupWindow_ViewBinding implements Unbinder {
  private DrawLineStopProfitLossPopupWindow target;

  @UiThread
  public DrawLineStopProfitLossPopupWindow_ViewBinding(DrawLineStopProfitLossPopupWindow target,
      View source) {
    this.target = target;

    target.ll_view_content = Utils.findRequiredViewAsType(source, R.id.ll_view_content, "field 'll_view_content'", LinearLayout.class);
    target.ll_count = Utils.findRequiredViewAsType(source, R.id.ll_count, "field 'll_count'", LinearLayout.class);
    // The view under R.id.et_count must be a CustomKeyboardEditText or a subclass of it.
    target.et_count = Utils.findRequiredViewAsType(source, R.id.et_count, "field 'et_count'", CustomKeyboardEditText.class);
    target.view_keyboard_view = Utils.findRequiredViewAsType(source, R.id.view_keyboard_view, "field 'view_keyboard_view'", LinearLayout.class);
    target.bt_save = Utils.findRequiredViewAsType(source, R.id.bt_save, "field 'bt_save'", Button.class);
    target.bt_delete = Utils.findRequiredViewAsType(source, R.id.bt_delete, "field 'bt_delete'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawLineStopProfitLossPopupWindow target = this.target;
    // unbind runs once; target is cleared first, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_view_content = null;
    target.ll_count = null;
    target.et_count = null;
    target.view_keyboard_view = null;
    target.bt_save = null;
    target.bt_delete = null;
  }
}
