package app.position;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garrorix.smstar.Activity.BaseActivity;

import api.TradeApi;

/**
 * Base of the pager fragments. The view is built in createView; initViews finds views and
 * registers listeners, then initData fills them. Each time the page comes to the front its data is
 * cleared and loaded again: the first time after onFirstVisible, later after onVisibleRefresh.
 */
public abstract class BaseFragment3 extends Fragment {

    protected View rootView;
    protected Context context;
    /** True once the page has been shown since its view was made. */
    public boolean isLoaded;
    private final Handler delayHandler = new Handler(Looper.getMainLooper());
    private final Runnable delayedUpdate = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                loadData();
            }
        }
    };

    protected View createView(LayoutInflater inflater) {
        return null;
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void onPrepare() {
    }

    protected void loadData() {
    }

    protected void clearData() {
    }

    protected void onFirstVisible() {
    }

    protected void onVisibleRefresh() {
    }

    protected void onInvisible() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(inflater);
        initViews();
        initData();
        onPrepare();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            shown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onInvisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            if (isVisibleToUser) {
                shown();
            } else {
                onInvisible();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        delayHandler.removeCallbacks(delayedUpdate);
        isLoaded = false;
    }

    private void shown() {
        if (!isLoaded) {
            isLoaded = true;
            onFirstVisible();
        } else {
            onVisibleRefresh();
        }
        clearData();
        loadData();
    }

    /** The history channel, which the chart pages load their bars from. */
    protected TradeApi getChannel() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getHistoryChannel() : null;
    }

    protected void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).closeLoadingDialog();
        }
    }

    /** Loads the page again after the delay; a later call replaces an earlier one. */
    protected void postDelayedUpdate(int delayMillis) {
        delayHandler.removeCallbacks(delayedUpdate);
        delayHandler.postDelayed(delayedUpdate, delayMillis);
    }
}
