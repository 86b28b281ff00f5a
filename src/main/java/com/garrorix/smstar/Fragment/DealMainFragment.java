/*
 * Inflates the dealmain layout and binds its text fields, pie chart, list and buttons through
 * ButterKnife, then clears those bindings when the view is destroyed. createView stores the
 * Unbinder that onDestroyView later calls, so createView must run first. Clicks on the four
 * clickable controls all go to one handler that switches on the clicked view's id.
 */
package com.garrorix.smstar.Fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.charts.PieChart;

import app.position.BaseFragment;

public class DealMainFragment extends BaseFragment {
    @BindView(R.id.benefit)
    TextView benefit;
    @BindView(R.id.account)
    TextView account;
    @BindView(R.id.floating)
    TextView floating;
    @BindView(R.id.disposit)
    TextView disposit;
    @BindView(R.id.hazard)
    TextView hazard;
    @BindView(R.id.roundness)
    PieChart roundness;
    /**
     * Bound to the textView2 id but typed as LinearLayout, so that element in dealmain must be a
     * LinearLayout or the cast fails during binding.
     */
    @BindView(R.id.textView2)
    LinearLayout llPlaceorder;
    @BindView(R.id.hight)
    Button hight;
    @BindView(R.id.change_psw)
    Button changePsw;
    @BindView(R.id.log_out)
    Button logOut;
    @BindView(R.id.list)
    ListView list;

    /**
     * Set only in createView; it stays null until then, and onDestroyView depends on it.
     */
    private Unbinder unbinder;

    @Override
    protected void initViews() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the fragment's references to the destroyed views and detaches the click listeners;
        // a second unbind on the same binding throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    protected View createView(android.view.LayoutInflater inflater) {
        // Inflated with no parent, so the root element's layout parameters are not resolved
        // against a container.
        View view = View.inflate(context, R.layout.dealmain, null);
        // Every bound view must exist in this layout, because each lookup is a required one that
        // fails when its id is missing.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @OnClick({R.id.textView2, R.id.hight, R.id.change_psw, R.id.log_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.textView2:
                break;
            case R.id.hight:
                break;
            case R.id.change_psw:
                break;
            case R.id.log_out:
                break;
        }
    }
}
