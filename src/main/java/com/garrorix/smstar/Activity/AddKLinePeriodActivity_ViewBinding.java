/*
 * Binds the period grid and back icon of AddKLinePeriodActivity by view id and fails if either
 * view is missing. unbind() nulls both fields once and throws if it is called again.
 */
package com.garrorix.smstar.Activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class AddKLinePeriodActivity_ViewBinding implements Unbinder {
    private AddKLinePeriodActivity target;

    @UiThread
    public AddKLinePeriodActivity_ViewBinding(AddKLinePeriodActivity target, View source) {
        this.target = target;

        target.rv_period = Utils.findRequiredViewAsType(source, R.id.rv_period, "field 'rv_period'", RecyclerView.class);
        target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddKLinePeriodActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_period = null;
        target.iv_back = null;
    }
}
