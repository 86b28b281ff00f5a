/*
 * Lists exchanges by name and highlights the one at selectedPosition. setExchanges and
 * setSelectedPosition each refresh the whole list, and onBindViewHolder chooses the highlighted or
 * plain look per row by comparing its position with selectedPosition. Row clicks are only reported
 * to the listener with their layout position; the highlight moves only when setSelectedPosition is
 * called.
 */
package com.garrorix.smstar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.theme.ThemeUtils;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketExchangeOuterClass;

public class OpenStop_DatasetLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context         context;
    private List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges = new ArrayList<>();
    /**
     * Starts at 0, so the first exchange is highlighted; a position outside the list highlights no
     * row.
     */
    private int selectedPosition = 0;

    public OpenStop_DatasetLeftAdapter(Context context) {
        this.context = context;
    }

    public void setExchanges(List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges) {
        // A null list is ignored and the previous exchanges stay; a non-null list is kept by
        // reference, not copied.
        if (exchanges != null){
            this.exchanges = exchanges;
            notifyDataSetChanged();
        }
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh is used so both the previously highlighted row and the new one are
        // redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return exchanges.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        // Rows are marked not recyclable, so RecyclerView does not put them back into its reuse
        // pool.
        holder.setIsRecyclable(false);
        OpenStop_LeftExechangeViewHolder leftViewHolder = (OpenStop_LeftExechangeViewHolder) holder;
        leftViewHolder.tv_item.setText(exchanges.get(position).getExchangeName());

        // Both branches set selected, pressed and background together, so a row never keeps the
        // look of the other state.
        if (selectedPosition == position) {
            leftViewHolder.tv_item.setSelected(true);
            leftViewHolder.tv_item.setPressed(true);
            leftViewHolder.tv_item.setBackgroundColor(context.getResources().getColor(R.color.not_market));
        } else {
            leftViewHolder.tv_item.setSelected(false);
            leftViewHolder.tv_item.setPressed(false);
            // Unselected rows take their background from a theme attribute, while the selected row
            // uses a fixed color resource.
            leftViewHolder.tv_item.setBackgroundColor(ThemeUtils.getThemeAttrData(context, R.attr.chaojia_left));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflater = LayoutInflater.from(context).inflate(R.layout.item_left_new, parent, false);
        return new OpenStop_LeftExechangeViewHolder(inflater);
    }

    public class OpenStop_LeftExechangeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_item)
        TextView tv_item;

        public OpenStop_LeftExechangeViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind time; with no
                    // listener the click does nothing.
                    if (listener != null) listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    /**
     * The callback gets the clicked row view and its adapter-layout position.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
