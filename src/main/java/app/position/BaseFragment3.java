package app.position;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the pager fragments: the subclass builds its view in createView and finds its views in
 * initViews; each time the page comes to the front its data is cleared and loaded again.
 */
public abstract class BaseFragment3 extends Fragment {

    protected View rootView;

    public abstract View createView(LayoutInflater inflater);

    public void initViews() {
    }

    public void onPrepare() {
    }

    protected void loadData() {
    }

    protected void clearData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(inflater);
        initViews();
        onPrepare();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        clearData();
        loadData();
    }
}
