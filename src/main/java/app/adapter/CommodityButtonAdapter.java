/*
 * Shows a list of commodities as clickable buttons, one row per commodity, each labeled with the
 * commodity's name. The caller supplies the list and can swap it with setCommodities, which
 * redraws every row. A click listener registered with setOnItemClickListener is attached to each
 * row as it is bound, and is called with the clicked view, its position and its commodity.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;

import marketfront.api.Models.RspMarketCommodityOuterClass;

public class CommodityButtonAdapter extends RecyclerView.Adapter<CommodityButtonAdapter.CommodityViewHolder> {

    /**
     * Kept by reference, not copied, so the caller's list is what the rows show; getItemCount
     * throws if it is null.
     */
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities;
    private CommodityClickListener listener;
    private Context context;

    public CommodityButtonAdapter(Context context, ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities) {
        this.commodities = commodities;
        this.context = context;
    }

    public interface CommodityClickListener {

        void onItemClick(View v, int position, RspMarketCommodityOuterClass.RspMarketCommodity item);

    }

    /**
     * Captures the position and item at bind time, but calls whatever listener the adapter holds
     * when the click happens.
     */
    private class CommodityItemClickListener implements View.OnClickListener {

        private int position;
        private RspMarketCommodityOuterClass.RspMarketCommodity commodity;

        public CommodityItemClickListener(int position, RspMarketCommodityOuterClass.RspMarketCommodity item) {
            this.position = position;
            this.commodity = item;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, position, commodity);

        }
    }

    @Override
    public void onBindViewHolder(CommodityViewHolder holder, int position) {

        // A null item or name leaves the text unchanged, so a recycled holder keeps the previous
        // row's name.
        if(commodities.get(position)!=null&& commodities.get(position).getCommodityName()!=null)
            holder.nameView.setText(commodities.get(position).getCommodityName());

         int pos = holder.getAdapterPosition();
         // Rows get a click handler only if a listener was set before they were bound; rows bound
         // earlier stay without one until they are bound again.
         if(listener!=null)
             holder.itemView.setOnClickListener(new CommodityItemClickListener(position, commodities.get(pos)));
    }

    @Override
    public CommodityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false gives the row the parent's layout
        // params while leaving RecyclerView to add it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.main_button, parent, false);
        return new CommodityViewHolder(view);
    }

    public void setCommodities(ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities) {
        this.commodities = commodities;
        // Replaces the list reference and redraws all rows, since there is no record of which
        // items changed.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(CommodityClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return commodities.size();
    }


    class CommodityViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public CommodityViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_tv);
        }
    }

}
