/*
 * Wires the four row views of a dataset view holder to its fields by resource id, and clears them
 * again. ButterKnife.bind on the holder runs the constructor. unbind may run only once afterwards,
 * because a second call finds the target already cleared and throws.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;

public class OpenStop_DatasetsRightAdapter$OpenStop_DatasetViewHolder_ViewBinding implements Unbinder {
  private OpenStop_DatasetsRightAdapter.OpenStop_DatasetViewHolder target;

  @UiThread
  public OpenStop_DatasetsRightAdapter$OpenStop_DatasetViewHolder_ViewBinding(
      OpenStop_DatasetsRightAdapter.OpenStop_DatasetViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view there has another type, so the row
    // layout must define all four views.
    target.tv_item2 = Utils.findRequiredViewAsType(source, R.id.tv_item2, "field 'tv_item2'", TextView.class);
    target.tv_item3 = Utils.findRequiredViewAsType(source, R.id.tv_item3, "field 'tv_item3'", KeyboardEditTextshoushu_new.class);
    target.tv_item4 = Utils.findRequiredViewAsType(source, R.id.tv_item4, "field 'tv_item4'", KeyboardEditTextshoushu_new.class);
    target.cb_item5 = Utils.findRequiredViewAsType(source, R.id.cb_item5, "field 'cb_item5'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenStop_DatasetsRightAdapter.OpenStop_DatasetViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_item2 = null;
    target.tv_item3 = null;
    target.tv_item4 = null;
    target.cb_item5 = null;
  }
}
