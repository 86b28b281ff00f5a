/*
 * Fills the two grid fields and the back icon of IndexSettingActivity from a source view, and
 * clears them again on unbind.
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

public class IndexSettingActivity_ViewBinding implements Unbinder {
	private IndexSettingActivity target;

	@UiThread
	public IndexSettingActivity_ViewBinding(IndexSettingActivity target, View source) {
		this.target = target;

		// A missing view, or one of the wrong class, throws with the quoted field description.
		target.rv_trend = Utils.findRequiredViewAsType(source, R.id.rv_trend, "field 'rv_trend'", RecyclerView.class);
		target.rv_swing = Utils.findRequiredViewAsType(source, R.id.rv_swing, "field 'rv_swing'", RecyclerView.class);
		target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		IndexSettingActivity target = this.target;
		// Because target is nulled on the first unbind, a second call throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.rv_trend = null;
		target.rv_swing = null;
		target.iv_back = null;
	}
}
