/*
 * Shows a list of deal records in a RecyclerView, with a title row on top. Row 0 inflates
 * item_detail_title and gets no data. Every later row inflates handitem and is filled from the
 * HandicapResponse one place earlier in the list. DetailsViewHolder colors price, volume and
 * deal_zhangdie by comparing each record's last price with the static
 * DealDetailFragment.preSettlementPrice, which is read at bind time. The holders reach the context
 * and PriceFormatter given to the constructor through the static accessors at the end.
 */
package com.garrorix.smstar.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.PriceFormatter;

import com.dalhwkhw.moni.R;

import app.position.DealDetailFragment;

import java.util.LinkedList;

import marketfront.api.Models.HandicapResponseOuterClass;

public class DealDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list, so getItemCount returns 1 (only the title) before any data arrives.
     */
    private LinkedList<HandicapResponseOuterClass.HandicapResponse> items;
    private Context context;
    private PriceFormatter priceFormatter;

    public DealDetailsAdapter(Context context, PriceFormatter priceFormatter) {
        items = new LinkedList<>();
        this.context = context;
        this.priceFormatter = priceFormatter;
    }

    /**
     * Replaces the list by reference and ignores null, keeping the old list. It does not call
     * notifyDataSetChanged, so the rows change only when the adapter is next refreshed.
     */
    public void setItems(LinkedList<HandicapResponseOuterClass.HandicapResponse> d) {
        if (d == null) return;
        items = d;
    }

    // One extra row for the title
    @Override
    public int getItemCount() {
        // With three records the count is 4: position 0 is the title, and positions 1 to 3 show
        // items 0 to 2.
        return items.size() + 1;
    }

    // Position 0 is the title row (type 1), all others are deal rows (type 0)
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 1;
        return 0;
    }

    public class DetailsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Entry point that onBindViewHolder uses to fill a deal row.
         */
        void bindTo(DetailsViewHolder holder, HandicapResponseOuterClass.HandicapResponse item) {
            // Delegates to the holder passed in rather than to this instance; onBindViewHolder
            // passes the same holder as both receiver and argument.
            holder.bindResponse(item);
        }

        public DetailsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @BindView(R.id.deal_time)
        TextView deal_time;
        @BindView(R.id.deal_price)
        TextView deal_price;
        @BindView(R.id.deal_count)
        TextView deal_count;
        @BindView(R.id.deal_kaiping)
        TextView deal_kaiping;
        @BindView(R.id.deal_zhangdie)
        TextView deal_zhangdie;

        private HandicapResponseOuterClass.HandicapResponse response;

        @SuppressLint("ResourceAsColor")
        private void bindResponse(HandicapResponseOuterClass.HandicapResponse res) {
            this.response = res;
            Log.e("bind: ", DealDetailFragment.preSettlementPrice + "");
            deal_time.setText(res.getUpdateTime());
            // There are three cases, by last price against preSettlementPrice: below, above or
            // equal. Each case picks one color for price, volume and deal_zhangdie.
            if (DealDetailFragment.preSettlementPrice > res.getLastPrice()) {
                deal_price.setTextColor(getContext(DealDetailsAdapter.this).getResources().getColor(R.color.ma40));
                deal_count.setTextColor(getContext(DealDetailsAdapter.this).getResources().getColor(R.color.ma40));
                deal_zhangdie.setTextColor(getContext(DealDetailsAdapter.this).getResources().getColor(R.color.ma40));
                // The difference is made positive and a minus sign is prefixed. For
                // preSettlementPrice 100.0 and last price 98.5, this shows "-" followed by the
                // formatted 1.5.
                deal_zhangdie.setText("-" + getPriceFormatter(DealDetailsAdapter.this).format(DealDetailFragment.preSettlementPrice - res.getLastPrice()));
            } else if (DealDetailFragment.preSettlementPrice < res.getLastPrice()) {
                deal_price.setTextColor(getContext(DealDetailsAdapter.this).getResources().getColor(R.color.color_text_main_item_limit_price_light));
                deal_count.setTextColor(getContext(DealDetailsAdapter.this).getResources().getColor(R.color.color_text_main_item_limit_price_light));
                deal_zhangdie.setTextColor(getContext(DealDetailsAdapter.this).getResources().getColor(R.color.color_text_main_item_limit_price_light));
                // Above the reference, the positive difference is shown with no sign; for example,
                // 101.0 against 100.0 gives the formatted 1.0.
                deal_zhangdie.setText("" + getPriceFormatter(DealDetailsAdapter.this).format(res.getLastPrice() - DealDetailFragment.preSettlementPrice));
            } else {
                deal_price.setTextColor(getContext(DealDetailsAdapter.this).getResources().getColor(R.color.color_text_main_item_volume_dark));
                deal_count.setTextColor(getContext(DealDetailsAdapter.this).getResources().getColor(R.color.color_text_main_item_volume_dark));
                deal_zhangdie.setTextColor(getContext(DealDetailsAdapter.this).getResources().getColor(R.color.color_text_main_item_volume_dark));
                // Equal prices show the formatted zero.
                deal_zhangdie.setText("" + getPriceFormatter(DealDetailsAdapter.this).format(0.0));
            }

            deal_price.setText(getPriceFormatter(DealDetailsAdapter.this).format(res.getLastPrice()) + "");
            deal_count.setText(res.getVolume() + "");

            // deal_kaiping uses the same color whatever the position effect.
            deal_kaiping.setTextColor(getContext(DealDetailsAdapter.this).getResources().getColor(R.color.other));

            // Position effect numbers 1 to 9 each map to a fixed label; any other number leaves
            // the text unchanged.
            if (res.getPositionEffectType().getNumber() == 1) {
                deal_kaiping.setText("双开");
            } else if (res.getPositionEffectType().getNumber() == 2) {
                deal_kaiping.setText("双平");
            } else if (res.getPositionEffectType().getNumber() == 3) {
                deal_kaiping.setText("空开");
            } else if (res.getPositionEffectType().getNumber() == 4) {
                deal_kaiping.setText("多开");
            } else if (res.getPositionEffectType().getNumber() == 5) {
                deal_kaiping.setText("空平");
            } else if (res.getPositionEffectType().getNumber() == 6) {
                deal_kaiping.setText("多平");
            } else if (res.getPositionEffectType().getNumber() == 7) {
                deal_kaiping.setText("多换");
            } else if (res.getPositionEffectType().getNumber() == 8) {
                deal_kaiping.setText("空换");
            } else if (res.getPositionEffectType().getNumber() == 9) {
                deal_kaiping.setText("换手");
            }
        }
    }

    /**
     * The title row needs no binding; its content comes entirely from the inflated layout.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(View itemView) {
            super(itemView);

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Marks every holder as not recyclable, so RecyclerView does not return it to its pool for
        // reuse at other positions.
        holder.setIsRecyclable(false);
        // Only type 0 rows are bound, shifted by one because position 0 is the title; position 1
        // shows items.get(0).
        if (getItemViewType(position) == 0) {
            ((DetailsViewHolder) holder).bindTo((DetailsViewHolder) holder, items.get(position - 1));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 gets the deal row layout and holder; any other type, here only 1, gets the
        // title.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.handitem, parent, false);
            return new DetailsViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_detail_title, parent, false);
            return new TitleViewHolder(view);
        }
    }

    /**
     * These static accessors let the inner DetailsViewHolder reach the adapter's context and
     * formatter.
     */
    static Context getContext(DealDetailsAdapter adapter) {
        return adapter.context;
    }

    static PriceFormatter getPriceFormatter(DealDetailsAdapter adapter) {
        return adapter.priceFormatter;
    }

}
