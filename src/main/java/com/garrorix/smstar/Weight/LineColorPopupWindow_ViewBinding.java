/*
 * The Butter Knife binding for LineColorPopupWindow. The constructor finds the colour container
 * and its five options by id in the inflated view and assigns them to the popup's fields; unbind
 * sets the same six fields to null.
 */
package com.garrorix.smstar.Weight;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;

public class LineColorPopupWindow_ViewBinding implements Unbinder {
    private LineColorPopupWindow target;

    @UiThread
    public LineColorPopupWindow_ViewBinding(LineColorPopupWindow target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when a view with this id is absent or is not a
        // LinearLayout, so the layout must contain all six.
        target.ll_color = Utils.findRequiredViewAsType(source, R.id.ll_color, "field 'll_color'", LinearLayout.class);
        target.ll_white = Utils.findRequiredViewAsType(source, R.id.ll_white, "field 'll_white'", LinearLayout.class);
        target.ll_yellow = Utils.findRequiredViewAsType(source, R.id.ll_yellow, "field 'll_yellow'", LinearLayout.class);
        target.ll_green = Utils.findRequiredViewAsType(source, R.id.ll_green, "field 'll_green'", LinearLayout.class);
        target.ll_blue = Utils.findRequiredViewAsType(source, R.id.ll_blue, "field 'll_blue'", LinearLayout.class);
        target.ll_red = Utils.findRequiredViewAsType(source, R.id.ll_red, "field 'll_red'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LineColorPopupWindow target = this.target;
        // Clearing target before nulling the fields makes any later unbind throw instead of
        // touching the popup again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_color = null;
        target.ll_white = null;
        target.ll_yellow = null;
        target.ll_green = null;
        target.ll_blue = null;
        target.ll_red = null;
    }
}
