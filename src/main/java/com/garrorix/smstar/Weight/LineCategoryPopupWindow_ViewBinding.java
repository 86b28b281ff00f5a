/*
 * The Butter Knife binding that ButterKnife.bind uses for LineCategoryPopupWindow. The constructor
 * finds four views by id in the inflated popup and stores them in the popup's fields, and unbind
 * clears them.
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

public class LineCategoryPopupWindow_ViewBinding implements Unbinder {
    private LineCategoryPopupWindow target;

    @UiThread
    public LineCategoryPopupWindow_ViewBinding(LineCategoryPopupWindow target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has a different
        // type.
        target.ll_line_category = Utils.findRequiredViewAsType(source, R.id.ll_line_category, "field 'll_line_category'", LinearLayout.class);
        target.bt_zhixian = Utils.findRequiredViewAsType(source, R.id.bt_zhixian, "field 'bt_zhixian'", RadioButton.class);
        target.bt_shexian = Utils.findRequiredViewAsType(source, R.id.bt_shexian, "field 'bt_shexian'", RadioButton.class);
        target.bt_xianduan = Utils.findRequiredViewAsType(source, R.id.bt_xianduan, "field 'bt_xianduan'", RadioButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LineCategoryPopupWindow target = this.target;
        // A second unbind fails, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_line_category = null;
        target.bt_zhixian = null;
        target.bt_shexian = null;
        target.bt_xianduan = null;
    }
}
