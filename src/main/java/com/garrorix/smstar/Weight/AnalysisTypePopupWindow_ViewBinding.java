/*
 * Fills the popup's six view fields from the inflated source view and clears them on unbind. Each
 * lookup uses Utils.findRequiredViewAsType, which throws if the id is absent or the view is not of
 * the given class; the quoted text names the field in that error.
 */
package com.garrorix.smstar.Weight;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class AnalysisTypePopupWindow_ViewBinding implements Unbinder {
  private AnalysisTypePopupWindow target;

  @UiThread
  public AnalysisTypePopupWindow_ViewBinding(AnalysisTypePopupWindow target, View source) {
    this.target = target;

    // ll_analysis_type is the container whose children updateSelection walks.
    target.ll_analysis_type = Utils.findRequiredViewAsType(source, R.id.ll_analysis_type, "field 'll_analysis_type'", LinearLayout.class);
    target.bt_shuipingxian = Utils.findRequiredViewAsType(source, R.id.bt_shuipingxian, "field 'bt_shuipingxian'", RadioButton.class);
    target.bt_qushixian = Utils.findRequiredViewAsType(source, R.id.bt_qushixian, "field 'bt_qushixian'", RadioButton.class);
    target.bt_tongdaoxian = Utils.findRequiredViewAsType(source, R.id.bt_tongdaoxian, "field 'bt_tongdaoxian'", RadioButton.class);
    target.bt_zhexian = Utils.findRequiredViewAsType(source, R.id.bt_zhexian, "field 'bt_zhexian'", RadioButton.class);
    target.bt_huangjinlv = Utils.findRequiredViewAsType(source, R.id.bt_huangjinlv, "field 'bt_huangjinlv'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnalysisTypePopupWindow target = this.target;
    // unbind works once: target is cleared before the fields, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_analysis_type = null;
    target.bt_shuipingxian = null;
    target.bt_qushixian = null;
    target.bt_tongdaoxian = null;
    target.bt_zhexian = null;
    target.bt_huangjinlv = null;
  }
}
