package callback;

import android.view.View;

import app.util.ClickGuard;

/**
 * A button listener for dialogs and icons: a tap is passed to onSingleClick unless it repeats
 * the previous one too quickly (see ClickGuard). Overriding onClick handles every tap.
 */
public abstract class DialogClickCallback implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if (!ClickGuard.isFastClick()) {
            onSingleClick(view);
        }
    }

    public void onSingleClick(View view) {
    }
}
