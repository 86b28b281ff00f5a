/*
 * Lists price alerts in a RecyclerView. Each row shows a contract's upper and lower price and
 * increase thresholds plus a note, and reveals a bottom bar with modify and delete buttons while
 * the bean is marked selected. Row taps go to the ItemActionCallback given at construction, with
 * the bean's index in the list. The two buttons go to the WarningActionListener set through
 * setListener. prepareItemView scrolls every row container by the inherited scrollOffset, so all
 * rows share one horizontal position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.PriceWarningBean;

import java.util.List;

import app.holder.AdapterViewHolder;

public class PriceWarningAdapter extends BaseRecyclerAdapter<PriceWarningBean> {
    public void setListener(WarningActionListener listener) {
        this.listener = listener;
    }

    private WarningActionListener listener;
    private AdapterViewHolder.ItemActionCallback callback;

    public PriceWarningAdapter(Context context, List<PriceWarningBean> data, int resourceId, AdapterViewHolder.ItemActionCallback callback) {
        super(context, data, resourceId);
        this.callback = callback;
    }

    @Override
    protected View prepareItemView(AdapterViewHolder helper) {
        LinearLayout llItem = (LinearLayout) helper.getView(R.id.ll_item);
        // scrollOffset comes from the base adapter and is applied to each prepared row, so a
        // recycled row takes the current offset rather than keeping its old one.
        llItem.scrollTo(scrollOffset, 0);
        return llItem;
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, int position) {
        // The bean is captured as a final value, so the button closures act on the item bound here
        // and do not look the position up again.
        final PriceWarningBean bean = items.get(position);
        Button btModify = (Button) holder.getView(R.id.bt_modify);
        Button btDel = (Button) holder.getView(R.id.bt_delete);
        btModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onModify(bean);
            }
        });
        btDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(bean);
            }
        });
        bindContent(holder,bean);
    }

    private void bindContent(AdapterViewHolder holder, final PriceWarningBean bean) {
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvPriceTop = (TextView) holder.getView(R.id.tv_price_top);
        TextView tvPriceBottom = (TextView) holder.getView(R.id.tv_price_bottom);
        TextView tvIncreaseTop = (TextView) holder.getView(R.id.tv_increase_top);
        TextView tvIncreaseBottom = (TextView) holder.getView(R.id.tv_increase_bottom);
        TextView tvMark = (TextView) holder.getView(R.id.tv_mark);
        final LinearLayout llItem = (LinearLayout) holder.getView(R.id.ll_item);
        LinearLayout llBottom = (LinearLayout) holder.getView(R.id.ll_bottom);
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up when the tap happens, so it follows the bean if the list
                // has shifted since binding. A bean no longer in the list gives -1. Because
                // indexOf uses equals, equal beans report the first match.
                callback.onItemSelected(items.indexOf(bean));
            }
        });
        tvName.setText(bean.getContractName());
        tvPriceTop.setText(bean.getPriceTop());
        tvPriceBottom.setText(bean.getPriceBottom());
        tvIncreaseTop.setText(bean.getIncreaseTop());
        tvIncreaseBottom.setText(bean.getIncreaseBottom());
        tvMark.setText(bean.getMark());
        // Both branches set the background and the bar's visibility, because a recycled holder may
        // still carry the look of a previously selected row.
        if (bean.isSelected()) {
            llItem.setBackground(context.getResources().getDrawable(R.drawable.chicangadapter_item_selector));
            llBottom.setVisibility(View.VISIBLE);
        } else {
            llItem.setBackground(null);
            llBottom.setVisibility(View.GONE);
        }
    }


    public interface WarningActionListener {
        void onDelete(PriceWarningBean bean);

        void onModify(PriceWarningBean bean);
    }
}
