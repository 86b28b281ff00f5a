/*
 * Binds the save and restore-default text views of the trailing button row holder by id, and
 * releases them on unbind. The target is cleared on the first unbind, so calling unbind twice
 * throws IllegalStateException.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class IndexParamsAdapter$SaveButtonViewHolder_ViewBinding implements Unbinder {
  private IndexParamsAdapter.SaveButtonViewHolder target;

  @UiThread
  public IndexParamsAdapter$SaveButtonViewHolder_ViewBinding(
      IndexParamsAdapter.SaveButtonViewHolder target, View source) {
    this.target = target;

    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save_params, "field 'tvSave'", TextView.class);
    target.tvDefault = Utils.findRequiredViewAsType(source, R.id.tv_default, "field 'tvDefault'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexParamsAdapter.SaveButtonViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Fields are nulled only after the target reference is dropped, so the holder no longer points
    // at its views once unbind returns.
    this.target = null;

    target.tvSave = null;
    target.tvDefault = null;
  }
}
