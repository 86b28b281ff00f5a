/*
 * Fills the three view fields of IndexParamModifyActivity from a source view, and clears them
 * again on unbind.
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

public class IndexParamModifyActivity_ViewBinding implements Unbinder {
	private IndexParamModifyActivity target;

	@UiThread
	public IndexParamModifyActivity_ViewBinding(IndexParamModifyActivity target, View source) {
		this.target = target;

		// A missing or mistyped view throws, and the quoted field description appears in the error
		// message.
		target.rv_index = Utils.findRequiredViewAsType(source, R.id.rv_index, "field 'rv_index'", RecyclerView.class);
		target.rv_param = Utils.findRequiredViewAsType(source, R.id.rv_param, "field 'rv_param'", RecyclerView.class);
		target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		IndexParamModifyActivity target = this.target;
		// target is cleared on the first unbind, so a second call throws instead of clearing the
		// fields again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.rv_index = null;
		target.rv_param = null;
		target.iv_back = null;
	}
}
