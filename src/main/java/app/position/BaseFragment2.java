package app.position;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import api.TradeApi;

import app.ui.dialog.SessionManager;

/**
 * Base of the tab fragments of the account and stop-profit/stop-loss screens. The subclass builds
 * its view in createView and finds its views in initViews; it loads in initData, then onPrepare
 * and onLazyLoad follow, the first time the tab is shown after its view exists (a page the pager
 * builds beside the current one waits until its tab is selected, so hidden pages neither query nor
 * listen). onFragmentPause runs each time the fragment pauses (the place to drop callbacks and
 * popups).
 */
public abstract class BaseFragment2 extends Fragment {

    protected View rootView;
    protected Context context;
    private boolean viewReady;
    private boolean lazyLoaded;

    protected abstract View createView(LayoutInflater inflater);

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void onPrepare() {
    }

    protected void onLazyLoad() {
    }

    protected void onFragmentPause() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        rootView = createView(inflater);
        initViews();
        viewReady = true;
        if (getUserVisibleHint()) {
            lazyLoad();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewReady) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        if (!lazyLoaded) {
            lazyLoaded = true;
            initData();
            onPrepare();
            onLazyLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
        lazyLoaded = false;
    }

    /** The market channel: quote subscriptions and quote pushes. */
    public TradeApi getChannel() {
        return SessionManager.getInstance().getMarketSession();
    }

    public TradeApi getMarketApi() {
        return getChannel();
    }

    public TradeApi getMessageDispatcher() {
        return getChannel();
    }
}
