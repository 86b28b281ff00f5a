package app.position;

import android.view.View;

/**
 * The 取消 button of the modify-order (改单) dialog: closes the dialog without sending anything.
 */
class CancelChangeListener implements View.OnClickListener {

    private final OrderItemClickListener listener;

    CancelChangeListener(OrderItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        WorkingOrderFragment.getOptionDialog(listener.listener.fragment).dismiss();
    }
}
