/*
 * Binds the three view fields of a Dataset_RightAdapter.DatasetViewHolder by id and clears them on
 * unbind. unbind throws if called again after the target has been cleared.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;

public class Dataset_RightAdapter$DatasetViewHolder_ViewBinding implements Unbinder {
    private Dataset_RightAdapter.DatasetViewHolder target;

    @UiThread
    public Dataset_RightAdapter$DatasetViewHolder_ViewBinding(Dataset_RightAdapter.DatasetViewHolder datasetViewHolder, View view) {
        this.target = datasetViewHolder;
        datasetViewHolder.tv_item2 = Utils.findRequiredViewAsType(view, R.id.tv_item2, "field 'tv_item2'", TextView.class);
        datasetViewHolder.tv_item3 = Utils.findRequiredViewAsType(view, R.id.tv_item3, "field 'tv_item3'", TextView.class);
        // tv_item4 must be a KeyboardEditTextshoushu_new in the row layout. A missing id or
        // another view class makes the lookup fail with an error naming the field.
        datasetViewHolder.tv_item4 = Utils.findRequiredViewAsType(view, R.id.tv_item4, "field 'tv_item4'", KeyboardEditTextshoushu_new.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Dataset_RightAdapter.DatasetViewHolder datasetViewHolder = this.target;
        // The target is dropped before the fields, so only the first unbind succeeds.
        if (datasetViewHolder != null) {
            this.target = null;
            datasetViewHolder.tv_item2 = null;
            datasetViewHolder.tv_item3 = null;
            datasetViewHolder.tv_item4 = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
