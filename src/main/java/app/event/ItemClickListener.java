package app.event;

import android.view.View;
import android.widget.AdapterView;

import app.util.ClickGuard;

/**
 * A list-row click listener that ignores repeated taps (see ClickGuard), so one tap opens one
 * screen.
 */
public abstract class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickGuard.isFastClick()) {
            onItemClicked(view, position);
        }
    }

    public abstract void onItemClicked(View view, int position);
}
