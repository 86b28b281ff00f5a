/*
 * Binds the layout's views into ChartShowLineSettingActivity for ButterKnife. The constructor
 * looks up each annotated view in source by ID, checks its type and writes it into the activity's
 * field. unbind clears those fields again. It is built on the UI thread before the activity uses
 * the fields, and unbind may run only once per instance.
 */
package com.garrorix.smstar.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class ChartShowLineSettingActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind clears it, which is how a second unbind call is detected.
   */
  private ChartShowLineSettingActivity target;

  @UiThread
  public ChartShowLineSettingActivity_ViewBinding(ChartShowLineSettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent from source or the view is not of the
    // given class. The quoted string names the field in that error.
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.rg_stop_loss = Utils.findRequiredViewAsType(source, R.id.rg_stop_loss, "field 'rg_stop_loss'", RadioGroup.class);
    target.rb_stop_loss_invisiable = Utils.findRequiredViewAsType(source, R.id.rb_stop_loss_invisiable, "field 'rb_stop_loss_invisiable'", RadioButton.class);
    target.rb_stop_loss_visiable = Utils.findRequiredViewAsType(source, R.id.rb_stop_loss_visiable, "field 'rb_stop_loss_visiable'", RadioButton.class);
    // Every @BindView field of the activity gets a line here, 19 in all, including
    // rg_position_line and rg_order, which are declared apart from the others.
    target.rg_position_line = Utils.findRequiredViewAsType(source, R.id.rg_position_line, "field 'rg_position_line'", RadioGroup.class);
    target.rb_position_invisiable = Utils.findRequiredViewAsType(source, R.id.rb_position_invisiable, "field 'rb_position_invisiable'", RadioButton.class);
    target.rb_position_visiable = Utils.findRequiredViewAsType(source, R.id.rb_position_visiable, "field 'rb_position_visiable'", RadioButton.class);
    target.rg_order = Utils.findRequiredViewAsType(source, R.id.rg_order, "field 'rg_order'", RadioGroup.class);
    target.rb_order_invisiable = Utils.findRequiredViewAsType(source, R.id.rb_order_invisiable, "field 'rb_order_invisiable'", RadioButton.class);
    target.rb_order_visiable = Utils.findRequiredViewAsType(source, R.id.rb_order_visiable, "field 'rb_order_visiable'", RadioButton.class);
    target.rg_analysis_line = Utils.findRequiredViewAsType(source, R.id.rg_analysis_line, "field 'rg_analysis_line'", RadioGroup.class);
    target.rb_analysis_invisiable = Utils.findRequiredViewAsType(source, R.id.rb_analysis_invisiable, "field 'rb_analysis_invisiable'", RadioButton.class);
    target.rb_analysis_visiable = Utils.findRequiredViewAsType(source, R.id.rb_analysis_visiable, "field 'rb_analysis_visiable'", RadioButton.class);
    target.rg_warning_line = Utils.findRequiredViewAsType(source, R.id.rg_warning_line, "field 'rg_warning_line'", RadioGroup.class);
    target.rb_warning_invisiable = Utils.findRequiredViewAsType(source, R.id.rb_warning_invisiable, "field 'rb_warning_invisiable'", RadioButton.class);
    target.rb_warning_visiable = Utils.findRequiredViewAsType(source, R.id.rb_warning_visiable, "field 'rb_warning_visiable'", RadioButton.class);
    target.rg_guadan_line = Utils.findRequiredViewAsType(source, R.id.rg_guadan_line, "field 'rg_guadan_line'", RadioGroup.class);
    target.rb_guadan_invisiable = Utils.findRequiredViewAsType(source, R.id.rb_guadan_invisiable, "field 'rb_guadan_invisiable'", RadioButton.class);
    target.rb_guadan_visiable = Utils.findRequiredViewAsType(source, R.id.rb_guadan_visiable, "field 'rb_guadan_visiable'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChartShowLineSettingActivity target = this.target;
    // A second call finds target null and throws, instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled in the same order they were bound. After this, any activity code that
    // reads them gets null.
    target.iv_back = null;
    target.rg_stop_loss = null;
    target.rb_stop_loss_invisiable = null;
    target.rb_stop_loss_visiable = null;
    target.rg_position_line = null;
    target.rb_position_invisiable = null;
    target.rb_position_visiable = null;
    target.rg_order = null;
    target.rb_order_invisiable = null;
    target.rb_order_visiable = null;
    target.rg_analysis_line = null;
    target.rb_analysis_invisiable = null;
    target.rb_analysis_visiable = null;
    target.rg_warning_line = null;
    target.rb_warning_invisiable = null;
    target.rb_warning_visiable = null;
    target.rg_guadan_line = null;
    target.rb_guadan_invisiable = null;
    target.rb_guadan_visiable = null;
  }
}
