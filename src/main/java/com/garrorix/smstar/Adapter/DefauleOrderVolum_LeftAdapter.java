/*
 * Shows a list of exchanges as a single-choice column of text rows. Each row displays the exchange
 * name. The row at selectedPosition is marked selected and pressed and given the not_market color;
 * the rest get the theme's chaojia_left attribute color. Row clicks go to the
 * LeftItemClickListener with the clicked position, and setSelectedPosition redraws all rows.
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

public class DefauleOrderVolum_LeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Begins empty, so no rows show until setItems is called.
     */
    private List<RspMarketExchangeOuterClass.RspMarketExchange> items = new ArrayList<>();
    private Context context;
    private LeftItemClickListener listener;
    private int selectedPosition = 0;

    public DefauleOrderVolum_LeftAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list by reference without notifying the RecyclerView, so the adapter must be
     * refreshed separately after a change.
     */
    public void setItems(List<RspMarketExchangeOuterClass.RspMarketExchange> items) {
        this.items = items;
    }

    public void setListener(LeftItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Position 0 is selected by default. A value outside the list matches no row.
     * notifyDataSetChanged rebinds every row to move the highlight.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }



    public class DefaultOrderVolumViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_item)
        TextView tv_item;

        public DefaultOrderVolumViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListener(DefauleOrderVolum_LeftAdapter.this) != null) {
                        // getLayoutPosition gives the row's current position in the layout, or -1
                        // if the row is not laid out.
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.setIsRecyclable(false);
        ((DefaultOrderVolumViewHolder) holder).tv_item.setText(items.get(position).getExchangeName());
        // Every bind sets all three of selected, pressed and background, so a row that loses the
        // selection is reset rather than keeping its old highlight.
        if (selectedPosition == position) {
            ((DefaultOrderVolumViewHolder) holder).tv_item.setSelected(true);
            ((DefaultOrderVolumViewHolder) holder).tv_item.setPressed(true);
            ((DefaultOrderVolumViewHolder) holder).tv_item.setBackgroundColor(context.getResources().getColor(R.color.not_market));
        } else {
            ((DefaultOrderVolumViewHolder) holder).tv_item.setSelected(false);
            ((DefaultOrderVolumViewHolder) holder).tv_item.setPressed(false);
            ((DefaultOrderVolumViewHolder) holder).tv_item.setBackgroundColor(ThemeUtils.getThemeAttrData(context, R.attr.chaojia_left));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_left_new, parent, false);
        return new DefaultOrderVolumViewHolder(view);
    }

    static LeftItemClickListener getListener(DefauleOrderVolum_LeftAdapter adapter) {
        return adapter.listener;
    }

    /**
     * Callback for row taps; position is the tapped row's index in the list.
     */
    public interface LeftItemClickListener {
        void onItemClick(View view, int position);
    }

}
