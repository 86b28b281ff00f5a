/*
 * Fills the eight view fields of an AnalysisLineAdapter.AnalysisLineViewHolder from the row's view
 * by resource id, and clears them again on unbind. The constructor needs a row layout that holds
 * every id it asks for. unbind may run only once per binding, because it drops its target and a
 * second call throws.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class AnalysisLineAdapter$AnalysisLineViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder whose fields this binding fills. It becomes null once unbind has run, which is
     * how a repeated unbind is detected.
     */
    private AnalysisLineAdapter.AnalysisLineViewHolder target;

    @UiThread
    public AnalysisLineAdapter$AnalysisLineViewHolder_ViewBinding(AnalysisLineAdapter.AnalysisLineViewHolder analysisLineViewHolder, View view) {
        this.target = analysisLineViewHolder;
        // Each lookup fails with an error naming the quoted field if the id is absent from the
        // view or the view is not of the given class. Note that tv_contract_name is filled from
        // the tv_name id.
        analysisLineViewHolder.tv_contract_name = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tv_contract_name'", TextView.class);
        analysisLineViewHolder.tv_period = Utils.findRequiredViewAsType(view, R.id.tv_period, "field 'tv_period'", TextView.class);
        analysisLineViewHolder.cb_analysis = Utils.findRequiredViewAsType(view, R.id.cb_analysis, "field 'cb_analysis'", CheckBox.class);
        analysisLineViewHolder.iv_horizontal = Utils.findRequiredViewAsType(view, R.id.iv_horizontal, "field 'iv_horizontal'", ImageView.class);
        analysisLineViewHolder.iv_trendline = Utils.findRequiredViewAsType(view, R.id.iv_trendline, "field 'iv_trendline'", ImageView.class);
        analysisLineViewHolder.iv_channel = Utils.findRequiredViewAsType(view, R.id.iv_channel, "field 'iv_channel'", ImageView.class);
        analysisLineViewHolder.iv_broken = Utils.findRequiredViewAsType(view, R.id.iv_broken, "field 'iv_broken'", ImageView.class);
        analysisLineViewHolder.iv_golden = Utils.findRequiredViewAsType(view, R.id.iv_golden, "field 'iv_golden'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AnalysisLineAdapter.AnalysisLineViewHolder analysisLineViewHolder = this.target;
        // Clearing target before the fields means the next unbind call takes the throwing branch.
        if (analysisLineViewHolder != null) {
            this.target = null;
            analysisLineViewHolder.tv_contract_name = null;
            analysisLineViewHolder.tv_period = null;
            analysisLineViewHolder.cb_analysis = null;
            analysisLineViewHolder.iv_horizontal = null;
            analysisLineViewHolder.iv_trendline = null;
            analysisLineViewHolder.iv_channel = null;
            analysisLineViewHolder.iv_broken = null;
            analysisLineViewHolder.iv_golden = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
