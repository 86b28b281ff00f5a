/*
 * Binds the single text view of an exchange list row holder by id and clears it on unbind. Because
 * unbind drops the stored target before clearing, calling it a second time throws
 * IllegalStateException.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class OpenStop_DatasetLeftAdapter$OpenStop_LeftExechangeViewHolder_ViewBinding implements Unbinder {
  private OpenStop_DatasetLeftAdapter.OpenStop_LeftExechangeViewHolder target;

  @UiThread
  public OpenStop_DatasetLeftAdapter$OpenStop_LeftExechangeViewHolder_ViewBinding(
      OpenStop_DatasetLeftAdapter.OpenStop_LeftExechangeViewHolder target, View source) {
    this.target = target;

    target.tv_item = Utils.findRequiredViewAsType(source, R.id.tv_item, "field 'tv_item'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenStop_DatasetLeftAdapter.OpenStop_LeftExechangeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_item = null;
  }
}
