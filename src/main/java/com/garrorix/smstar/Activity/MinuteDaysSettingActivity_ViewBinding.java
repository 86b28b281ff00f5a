/*
 * Connects MinuteDaysSettingActivity's four view fields to the views with matching ids inside a
 * source view, and later clears them. The constructor must run before those fields are read, and
 * unbind works only once.
 */
package com.garrorix.smstar.Activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class MinuteDaysSettingActivity_ViewBinding implements Unbinder {
  private MinuteDaysSettingActivity target;

  @UiThread
  public MinuteDaysSettingActivity_ViewBinding(MinuteDaysSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view has another
    // type.
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save_params, "field 'tvSave'", TextView.class);
    target.tvDefault = Utils.findRequiredViewAsType(source, R.id.tv_default, "field 'tvDefault'", TextView.class);
    target.et_value = Utils.findRequiredViewAsType(source, R.id.et_value, "field 'et_value'", EditText.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MinuteDaysSettingActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSave = null;
    target.tvDefault = null;
    target.et_value = null;
    target.iv_back = null;
  }
}
