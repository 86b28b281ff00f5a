/*
 * Binds the single tv_item text view of a Dataset_LeftAdapter.Dataset_LeftViewHolder by id and
 * clears it on unbind. The lookup fails with an error naming tv_item if the row lacks that id or
 * the view is not a TextView.
 */
package com.garrorix.smstar.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class Dataset_LeftAdapter$Dataset_LeftViewHolder_ViewBinding implements Unbinder {
    private Dataset_LeftAdapter.Dataset_LeftViewHolder target;

    @UiThread
    public Dataset_LeftAdapter$Dataset_LeftViewHolder_ViewBinding(Dataset_LeftAdapter.Dataset_LeftViewHolder dataset_LeftViewHolder, View view) {
        this.target = dataset_LeftViewHolder;
        dataset_LeftViewHolder.tv_item = Utils.findRequiredViewAsType(view, R.id.tv_item, "field 'tv_item'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Dataset_LeftAdapter.Dataset_LeftViewHolder dataset_LeftViewHolder = this.target;
        // A null target means unbind already ran, so a second call throws.
        if (dataset_LeftViewHolder != null) {
            this.target = null;
            dataset_LeftViewHolder.tv_item = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
