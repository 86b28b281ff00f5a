/*
 * Fills the popup's four @BindView fields from its inflated layout and clears them again. The
 * constructor looks each id up in the source view as a required view of the given type. unbind
 * nulls the fields and drops its target, so calling it twice throws IllegalStateException.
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

public class DrawLineWarningPopupWindow_ViewBinding implements Unbinder {
  private DrawLineWarningPopupWindow target;

  @UiThread
  public DrawLineWarningPopupWindow_ViewBinding(DrawLineWarningPopupWindow target, View source) {
    this.target = target;

    target.ll_view_content = Utils.findRequiredViewAsType(source, R.id.ll_view_content, "field 'll_view_content'", LinearLayout.class);
    target.bt_save = Utils.findRequiredViewAsType(source, R.id.bt_save, "field 'bt_save'", Button.class);
    target.bt_delete = Utils.findRequiredViewAsType(source, R.id.bt_delete, "field 'bt_delete'", Button.class);
    target.bt_add = Utils.findRequiredViewAsType(source, R.id.bt_add, "field 'bt_add'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawLineWarningPopupWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_view_content = null;
    target.bt_save = null;
    target.bt_delete = null;
    target.bt_add = null;
  }
}
