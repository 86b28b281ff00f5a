/*
 * Connects the single TextView field tv_item of a
 * DefauleOrderVolum_LeftAdapter.DefaultOrderVolumViewHolder to the row view. unbind clears it
 * again and throws if called a second time.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class DefauleOrderVolum_LeftAdapter$DefaultOrderVolumViewHolder_ViewBinding implements Unbinder {
  private DefauleOrderVolum_LeftAdapter.DefaultOrderVolumViewHolder target;

  @UiThread
  public DefauleOrderVolum_LeftAdapter$DefaultOrderVolumViewHolder_ViewBinding(
      DefauleOrderVolum_LeftAdapter.DefaultOrderVolumViewHolder target, View source) {
    this.target = target;

    // The view with id tv_item must exist in source and be a TextView, or ButterKnife throws.
    target.tv_item = Utils.findRequiredViewAsType(source, R.id.tv_item, "field 'tv_item'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefauleOrderVolum_LeftAdapter.DefaultOrderVolumViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_item = null;
  }
}
