package app.position;

import android.content.DialogInterface;
import android.widget.PopupWindow;

import com.garrorix.smstar.Activity.UseDeviceSizeApplication;

/**
 * The 确定 button of PendingOrderFragment's cancel dialog: sends the cancel of the chosen pending
 * order on the trade channel and closes the dialog and the order's popup.
 */
class CancelConfirmListener implements DialogInterface.OnClickListener {

    private final PendingOrderFragment fragment;
    private final String orderNo;

    CancelConfirmListener(PendingOrderFragment fragment, String orderNo) {
        this.fragment = fragment;
        this.orderNo = orderNo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PendingOrderFragment.setTrader(fragment, ((UseDeviceSizeApplication) PendingOrderFragment.getActivity2(fragment).getApplication()).getTradeApi());
        PendingOrderFragment.sendCancelRequestDelayed(fragment, orderNo);
        PopupWindow popup = PendingOrderFragment.getPopupWindow(fragment);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
