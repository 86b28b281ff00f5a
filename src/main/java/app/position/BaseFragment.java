package app.position;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import api.TradeApi;

import app.ui.dialog.SessionManager;

/**
 * Base of the pages of the main and contract screens (quote list, quote board, order board). The
 * subclass builds its view in createView, finds its views in initViews and loads in initData.
 * When a page of the pager is hidden it gets onInvisible, and when it is shown again refreshData,
 * so it can drop and take back its subscriptions.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected Activity mActivity;
    private boolean viewReady;

    protected abstract View createView(LayoutInflater inflater);

    protected void initViews() {
    }

    protected void initData() {
    }

    /** Reloads the page for the current contract when it is shown again. */
    protected void refreshData() {
    }

    /** The page left the screen. */
    protected void onInvisible() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);
        initViews();
        initData();
        viewReady = true;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (!viewReady || wasVisible == isVisibleToUser) {
            return;
        }
        if (isVisibleToUser) {
            refreshData();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
    }

    /** The market channel the page subscribes its quotes on. */
    public TradeApi getTradeApi() {
        return SessionManager.getInstance().getMarketSession();
    }

    public TradeApi getClient() {
        return getTradeApi();
    }
}
