/*
 * Inflates one page of an introduction pager from the layout id, index and count in the fragment's
 * arguments. Only the last page wires its OK button, which opens the main screen unless ClickGuard
 * reports a too-fast click.
 */
package guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.ClickGuard;
import app.util.NavigationHelper;

import com.dalhwkhw.moni.R;

public class GuidePageFragment extends Fragment {

    private View pageView;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // Arguments must be set before the view is created; missing keys read as 0. Example: with
        // count 3, only index 2 gets the button listener.
        final int index = arguments.getInt("index");
        final int layoutId = arguments.getInt("layoutId");
        final int count = arguments.getInt("count");
        pageView = inflater.inflate(layoutId, null);
        // 最后一页显示确认按钮
        if (index == count - 1) {
            pageView.findViewById(R.id.id_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps that ClickGuard flags as too fast are ignored, so one burst of
                    // taps does not start navigation several times.
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    NavigationHelper.navigateToMain(GuidePageFragment.this.getActivity());
                }
            });
        }
        return pageView;
    }

}
