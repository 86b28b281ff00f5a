/*
 * Connects AnalysisLineManageActivity to its layout. The constructor finds each view by id inside
 * the given source view and stores it in the activity's matching field, and unbind clears those
 * fields again. The activity reference is held only between binding and unbinding.
 */
package com.garrorix.smstar.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class AnalysisLineManageActivity_ViewBinding implements Unbinder {

    private AnalysisLineManageActivity target;

    @UiThread
    public AnalysisLineManageActivity_ViewBinding(AnalysisLineManageActivity target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view has another type, and the quoted
        // field name appears in the message.
        target.rv_analysis = Utils.findRequiredViewAsType(source, R.id.rv_analysis, "field 'rv_analysis'", RecyclerView.class);
        target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
        target.ll_manage = Utils.findRequiredViewAsType(source, R.id.ll_manage, "field 'll_manage'", LinearLayout.class);
        target.tv_cancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
        target.tv_delete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tv_delete'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AnalysisLineManageActivity target = this.target;
        // The target is nulled before the fields are cleared, so a second unbind call throws
        // instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_analysis = null;
        target.iv_back = null;
        target.ll_manage = null;
        target.tv_cancel = null;
        target.tv_delete = null;
    }
}
