/*
 * Assigns eight view fields of DrawLineOrderPopupWindow from a source view: three LinearLayouts,
 * one CustomKeyboardEditText, three Buttons and one RadioGroup. Each lookup throws if its id is
 * absent or the view has another class, and unbind nulls all eight.
 */
package com.garrorix.smstar.Weight;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class DrawLineOrderPopupWindow_ViewBinding implements Unbinder {
  private DrawLineOrderPopupWindow target;

  @UiThread
  public DrawLineOrderPopupWindow_ViewBinding(DrawLineOrderPopupWindow target, View source) {
    this.target = target;

    target.ll_view_content = Utils.findRequiredViewAsType(source, R.id.ll_view_content, "field 'll_view_content'", LinearLayout.class);
    target.ll_count = Utils.findRequiredViewAsType(source, R.id.ll_count, "field 'll_count'", LinearLayout.class);
    // et_count is typed as CustomKeyboardEditText, so the view under R.id.et_count must be that
    // class or a subclass.
    target.et_count = Utils.findRequiredViewAsType(source, R.id.et_count, "field 'et_count'", CustomKeyboardEditText.class);
    target.view_keyboard_view = Utils.findRequiredViewAsType(source, R.id.view_keyboard_view, "field 'view_keyboard_view'", LinearLayout.class);
    target.bt_save = Utils.findRequiredViewAsType(source, R.id.bt_save, "field 'bt_save'", Button.class);
    target.bt_delete = Utils.findRequiredViewAsType(source, R.id.bt_delete, "field 'bt_delete'", Button.class);
    target.bt_add = Utils.findRequiredViewAsType(source, R.id.bt_add, "field 'bt_add'", Button.class);
    // rg_direction is bound as a RadioGroup, so the layout must use that type for
    // R.id.rg_direction.
    target.rg_direction = Utils.findRequiredViewAsType(source, R.id.rg_direction, "field 'rg_direction'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawLineOrderPopupWindow target = this.target;
    // A second unbind throws, since target is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_view_content = null;
    target.ll_count = null;
    target.et_count = null;
    target.view_keyboard_view = null;
    target.bt_save = null;
    target.bt_delete = null;
    target.bt_add = null;
    target.rg_direction = null;
  }
}
