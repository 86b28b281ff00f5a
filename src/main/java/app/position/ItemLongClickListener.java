/*
 * Opens a centered menu with "改单" and "撤单" when a working-order row is long-pressed, and hands the
 * tapped entry to OrderItemClickListener together with that row's order and local order number.
 * The menu dialog is stored on the fragment before it is shown, so the entry handler and the
 * cancel confirmation can dismiss it.
 */
package app.position;

import ML.Models.Trade.RspOrderOuterClass;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalhwkhw.moni.R;
import com.longsh.optionframelibrary.OptionCenterDialog;

import java.util.ArrayList;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    /**
     * Gives this listener and OrderItemClickListener the order list, the activity and the dialog
     * slots.
     */
    WorkingOrderFragment fragment;

    public ItemLongClickListener(WorkingOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes workingOrders directly; this holds because OrderAdapter draws
        // its rows from that same list.
        RspOrderOuterClass.RspOrder order = fragment.workingOrders.get(position);
        String orderNo = order.getLocalOrderNo();
        ArrayList<String> menuItems = new ArrayList<String>();
        // These labels are matched by text in OrderItemClickListener, so a change here must be
        // made there too.
        menuItems.add("改单");
        menuItems.add("撤单");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getActivity(), R.layout.option_item_center, menuItems);

        OptionCenterDialog.Builder builder = new OptionCenterDialog.Builder(fragment.getActivity());
        View optionView = fragment.getActivity().getLayoutInflater().inflate(R.layout.extension, null);
        ListView optionList = (ListView) optionView.findViewById(R.id.more_list);
        optionList.setAdapter(adapter);
        builder.setContentView(optionList);
        WorkingOrderFragment.setOptionCenterDialog(fragment, builder.create());
        //监听事件
        optionList.setOnItemClickListener(new OrderItemClickListener(this, menuItems, order, orderNo));


        WorkingOrderFragment.getOptionCenterDialog(fragment).show();
        return true;
    }
}
