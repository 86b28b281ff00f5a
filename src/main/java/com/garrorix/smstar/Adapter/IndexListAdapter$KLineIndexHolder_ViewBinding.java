/*
 * Connects the tvName field of an IndexListAdapter.KLineIndexHolder to the row view. unbind clears
 * it and throws on a second call.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class IndexListAdapter$KLineIndexHolder_ViewBinding implements Unbinder {
  private IndexListAdapter.KLineIndexHolder target;

  @UiThread
  public IndexListAdapter$KLineIndexHolder_ViewBinding(
      IndexListAdapter.KLineIndexHolder target, View source) {
    this.target = target;

    // The view id is tv_name while the field is tvName. ButterKnife uses the quoted name in its
    // error if the view is missing.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexListAdapter.KLineIndexHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
