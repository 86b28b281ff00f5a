/*
 * Carries out the entry picked from the long-press menu. "改单" opens a modify dialog prefilled from
 * the order, with its buttons handled by ConfirmChangeListener and CancelChangeListener. "撤单"
 * passes the local order number to the fragment's cancel confirmation. The fragment is reached
 * through the ItemLongClickListener given to the constructor.
 */
package app.position;

import ML.Models.Trade.RspOrderOuterClass;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;

class OrderItemClickListener implements AdapterView.OnItemClickListener {

    ArrayList<String> menuItems;
    ItemLongClickListener listener;
    RspOrderOuterClass.RspOrder order;
    String orderNo;

    public OrderItemClickListener(ItemLongClickListener listener, ArrayList<String> menuItems, RspOrderOuterClass.RspOrder order, String orderNo) {
        this.listener = listener;
        this.menuItems = menuItems;
        this.order = order;
        this.orderNo = orderNo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries are compared by text; a label other than the two handled here does nothing.
        if (menuItems.get(position).equals("改单")) {
            //改单
            AlertDialog.Builder builder = new AlertDialog.Builder(listener.fragment.getActivity());

            View msgView = listener.fragment.getActivity().getLayoutInflater().inflate(R.layout.change_order, null);
            builder.setView(msgView);
            // Kept on the fragment so the order-action reply can dismiss it.
            WorkingOrderFragment.setOptionDialog(listener.fragment, builder.create());
            Button cancelBuilder = (Button) msgView.findViewById(R.id.quxiao);
            Button okBuilder = (Button) msgView.findViewById(R.id.sure);
            final EditText number = (EditText) msgView.findViewById(R.id.amount_data);
            final EditText price = (EditText) msgView.findViewById(R.id.amount_price);
            // Values are shown by string concatenation, e.g. a limit price of 12.5 and a volume of
            // 3 appear as "12.5" and "3".
            price.setText(order.getLimitPrice() + "");
            number.setText(order.getVolume() + "");
            okBuilder.setOnClickListener(new ConfirmChangeListener(this, number, price));
            cancelBuilder.setOnClickListener(new CancelChangeListener(this));
            WorkingOrderFragment.getOptionDialog(listener.fragment).show();
            // The menu closes only after the modify dialog is up; on the cancel path it stays open
            // until the confirmation's positive button dismisses it.
            WorkingOrderFragment.getOptionCenterDialog(listener.fragment).dismiss();

        } else if (menuItems.get(position).equals("撤单")) {
            WorkingOrderFragment.confirmCancelOnUi(listener.fragment, orderNo);
        }
    }
}
