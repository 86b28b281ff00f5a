/*
 * Wires DealMainFragment to an inflated layout by looking up each required view by id and
 * assigning it to the matching fragment field. The four clickable views get debounced click
 * listeners that forward the clicked view to the fragment's onViewClicked. The binding keeps the
 * target and those four views so that unbind can null every fragment field and detach each
 * listener. After unbind the target is null, which makes a second unbind fail rather than run
 * again.
 */
package com.garrorix.smstar.Fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.charts.PieChart;

public class DealMainFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and unbind; unbind uses its null state to detect a
     * repeated call.
     */
    private DealMainFragment target;

    /**
     * The clickable views are kept here because unbind must remove their listeners after the
     * fragment's own fields are already nulled.
     */
    private View llPlaceorderView;
    private View hightView;
    private View changePswView;
    private View logOutView;

    @UiThread
    public DealMainFragment_ViewBinding(DealMainFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with a message naming the field when the id is absent or the
        // view has the wrong type.
        target.benefit = Utils.findRequiredViewAsType(source, R.id.benefit, "field 'benefit'", TextView.class);
        target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
        target.floating = Utils.findRequiredViewAsType(source, R.id.floating, "field 'floating'", TextView.class);
        target.disposit = Utils.findRequiredViewAsType(source, R.id.disposit, "field 'disposit'", TextView.class);
        target.hazard = Utils.findRequiredViewAsType(source, R.id.hazard, "field 'hazard'", TextView.class);
        target.roundness = Utils.findRequiredViewAsType(source, R.id.roundness, "field 'roundness'", PieChart.class);
        // The find and the cast are done as separate steps so the same View can be stored, cast
        // into the field and given a listener.
        view = Utils.findRequiredView(source, R.id.textView2, "field 'llPlaceorder' and method 'onViewClicked'");
        target.llPlaceorder = Utils.castView(view, R.id.textView2, "field 'llPlaceorder'", LinearLayout.class);
        llPlaceorderView = view;
        // DebouncingOnClickListener drops clicks that arrive before the previous click has
        // finished posting, so a fast double tap reaches onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.hight, "field 'hight' and method 'onViewClicked'");
        target.hight = Utils.castView(view, R.id.hight, "field 'hight'", Button.class);
        hightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.change_psw, "field 'changePsw' and method 'onViewClicked'");
        target.changePsw = Utils.castView(view, R.id.change_psw, "field 'changePsw'", Button.class);
        changePswView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.log_out, "field 'logOut' and method 'onViewClicked'");
        target.logOut = Utils.castView(view, R.id.log_out, "field 'logOut'", Button.class);
        logOutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The list has no click handler, so it is only looked up and cast.
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DealMainFragment target = this.target;
        // Checking and then nulling target first makes unbind run at most once for each binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.benefit = null;
        target.account = null;
        target.floating = null;
        target.disposit = null;
        target.hazard = null;
        target.roundness = null;
        target.llPlaceorder = null;
        target.hight = null;
        target.changePsw = null;
        target.logOut = null;
        target.list = null;

        // Removing the listeners breaks the anonymous classes' hold on the fragment through
        // target, and nulling the fields releases the views themselves.
        llPlaceorderView.setOnClickListener(null);
        llPlaceorderView = null;
        hightView.setOnClickListener(null);
        hightView = null;
        changePswView.setOnClickListener(null);
        changePswView = null;
        logOutView.setOnClickListener(null);
        logOutView = null;
    }
}
