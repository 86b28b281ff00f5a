/*
 * Lists market exchanges by name in a RecyclerView and highlights one of them as selected.
 * setItems only stores the list, so the view is refreshed by setSelectedPosition, which records
 * the row to highlight and redraws all rows. Row taps go to the OnItemClickListener, which
 * receives the row view and its layout position.
 */
package com.garrorix.smstar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketExchangeOuterClass;

public class Dataset_LeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<RspMarketExchangeOuterClass.RspMarketExchange> items = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * The row drawn as selected. The value 0 highlights the first exchange until
     * setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public Dataset_LeftAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list without notifying the adapter, so a later notify is needed before the
     * rows change. A null list would make getItemCount fail.
     */
    public void setItems(List<RspMarketExchangeOuterClass.RspMarketExchange> items) {
        this.items = items;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Marks the holder as not recyclable, so RecyclerView does not hand it to another position
        // from its recycled pool.
        viewHolder.setIsRecyclable(false);
        Dataset_LeftViewHolder dataset_LeftViewHolder = (Dataset_LeftViewHolder) viewHolder;
        dataset_LeftViewHolder.tv_item.setText(this.items.get(i).getExchangeName());
        // The selected row gets selected and pressed states on and the not_market colour as
        // background. Every other row gets both states off and the chaojia_left theme colour, so a
        // redraw after moving the selection resets the old row.
        if (this.selectedPosition == i) {
            dataset_LeftViewHolder.tv_item.setSelected(true);
            dataset_LeftViewHolder.tv_item.setPressed(true);
            dataset_LeftViewHolder.tv_item.setBackgroundColor(this.context.getResources().getColor(R.color.not_market));
            return;
        }
        dataset_LeftViewHolder.tv_item.setSelected(false);
        dataset_LeftViewHolder.tv_item.setPressed(false);
        dataset_LeftViewHolder.tv_item.setBackgroundColor(ThemeUtils.getThemeAttrData(this.context, R.attr.chaojia_left));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new Dataset_LeftViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_left_new, viewGroup, false));
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    public class Dataset_LeftViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_item)
        TextView tv_item;

        public Dataset_LeftViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // Without a listener, taps are ignored.
                    if (listener != null) {
                        listener.onItemClick(view, Dataset_LeftViewHolder.this.getLayoutPosition());
                    }
                }
            });
        }
    }
}
