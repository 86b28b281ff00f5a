package app.position;

import android.view.View;
import android.widget.EditText;

import app.util.ToastUtils;

/**
 * The 确定 button of the modify-order (改单) dialog: sends the order's new limit price and volume
 * and closes the dialog. Empty, unparsable or non-positive entries only show a toast.
 */
class ConfirmChangeListener implements View.OnClickListener {

    private final OrderItemClickListener listener;
    private final EditText volumeText;
    private final EditText priceText;

    ConfirmChangeListener(OrderItemClickListener listener, EditText volumeText, EditText priceText) {
        this.listener = listener;
        this.volumeText = volumeText;
        this.priceText = priceText;
    }

    @Override
    public void onClick(View v) {
        WorkingOrderFragment fragment = listener.listener.fragment;
        double price;
        int volume;
        try {
            price = Double.parseDouble(priceText.getText().toString().trim().replace(",", ""));
            volume = Integer.parseInt(volumeText.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtils.showShortToast(fragment.getActivity(), "请输入正确的价格和手数");
            return;
        }
        if (price <= 0 || volume <= 0) {
            ToastUtils.showShortToast(fragment.getActivity(), "请输入正确的价格和手数");
            return;
        }
        WorkingOrderFragment.modifyOrderDelayed(fragment, price, listener.orderNo, volume);
        WorkingOrderFragment.getOptionDialog(fragment).dismiss();
    }
}
