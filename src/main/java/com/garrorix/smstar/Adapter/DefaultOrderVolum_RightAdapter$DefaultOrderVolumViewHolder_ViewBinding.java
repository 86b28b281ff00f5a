/*
 * Connects the two fields of a DefaultOrderVolum_RightAdapter.DefaultOrderVolumViewHolder, a
 * TextView and a KeyboardEditTextshoushu_new input, to the row view. unbind clears both and throws
 * if the binding was already cleared.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;

public class DefaultOrderVolum_RightAdapter$DefaultOrderVolumViewHolder_ViewBinding implements Unbinder {
  private DefaultOrderVolum_RightAdapter.DefaultOrderVolumViewHolder target;

  @UiThread
  public DefaultOrderVolum_RightAdapter$DefaultOrderVolumViewHolder_ViewBinding(
      DefaultOrderVolum_RightAdapter.DefaultOrderVolumViewHolder target, View source) {
    this.target = target;

    target.tv_item2 = Utils.findRequiredViewAsType(source, R.id.tv_item2, "field 'tv_item2'", TextView.class);
    // The tv_item4 view must be a KeyboardEditTextshoushu_new, or ButterKnife's type check throws.
    target.tv_item4 = Utils.findRequiredViewAsType(source, R.id.tv_item4, "field 'tv_item4'", KeyboardEditTextshoushu_new.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefaultOrderVolum_RightAdapter.DefaultOrderVolumViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_item2 = null;
    target.tv_item4 = null;
  }
}
