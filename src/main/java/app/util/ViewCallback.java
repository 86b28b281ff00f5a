package app.util;

import android.view.View;

/**
 * Click listener whose implementations override one of the hooks below. onClick forwards along
 * the chain onViewClick, onViewClicked, onAction, so whichever hook is overridden gets the click.
 * It is an interface because some listeners implement it next to their own fields.
 */
public interface ViewCallback extends View.OnClickListener {

    @Override
    default void onClick(View view) {
        onViewClick(view);
    }

    default void onViewClick(View view) {
        onViewClicked(view);
    }

    default void onViewClicked(View view) {
        onAction(view);
    }

    default void onAction(View view) {
    }
}
