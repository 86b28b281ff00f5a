/*
 * Binds the name text view of an index grid cell holder by id and clears it on unbind. The stored
 * target is nulled on the first unbind, so a repeated call throws IllegalStateException.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class IndexSettingAdapter$KLineIndexViewHolder_ViewBinding implements Unbinder {
  private IndexSettingAdapter.KLineIndexViewHolder target;

  @UiThread
  public IndexSettingAdapter$KLineIndexViewHolder_ViewBinding(
      IndexSettingAdapter.KLineIndexViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexSettingAdapter.KLineIndexViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
