/*
 * Lists commodities, each with its name and an editable volume field. Editing a volume writes the
 * parsed number into the Commoditybean and puts the bean into the commodity map of the hosting
 * DefaultOrderVolum_Activity, keyed by exchange and commodity number. A focus listener records the
 * last focused input in the shared currentEditText and hides the keyboard of the previous one. The
 * adapter's context must be that activity, because the watcher casts it.
 */
package com.garrorix.smstar.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.CommodityBeanHelper;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.DefaultOrderVolum_Activity;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;

import java.util.ArrayList;
import java.util.List;

public class DefaultOrderVolum_RightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setItems is called, and getItemCount reads its size, so setItems must come before
     * the list is shown.
     */
    private List<Commoditybean> items;
    Context context;

    /**
     * Shared by all holders; it holds the input that most recently gained focus.
     */
    protected KeyboardEditTextshoushu_new currentEditText = null;

    public DefaultOrderVolum_RightAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<Commoditybean> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public class DefaultOrderVolumViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_item2)
        TextView tv_item2;
        @BindView(R.id.tv_item4)
        KeyboardEditTextshoushu_new tv_item4;

        private Commoditybean commodity;

        public DefaultOrderVolumViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindCommodity(Commoditybean commodity1) {
            this.commodity = commodity1;
            // A null commodity leaves the row's views as inflated.
            if (commodity1 != null) {
                tv_item2.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
                tv_item2.setText(commodity1.getCommodityname());
                tv_item4.setTv_top("输入手数");
                tv_item4.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String sosadf = s.toString();
                        if (sosadf != null) {
                            // Empty text and text that is not an integer are ignored. "12" gives
                            // volume 12, while "0" is also skipped, so a zero volume is never
                            // stored.
                            if (!sosadf.isEmpty()) {
                                int volume;
                                try {
                                    volume = Integer.parseInt(sosadf);
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                // Only nonzero volumes reach here. The bean is stored under the
                                // key exchange number, comma, commodity number, so a later edit to
                                // the same commodity replaces the earlier entry.
                                if (volume != 0) {
                                    commodity1.setVolume(volume);
                                    // The set-volume flag is copied from the saved copy that
                                    // CommodityBeanHelper returns for this commodity; the edit
                                    // itself does not change it.
                                    commodity1.setSetVolume(CommodityBeanHelper.getSavedCommodity(context, true, commodity1).isSetVolume());
                                    ((DefaultOrderVolum_Activity) context).getCommodityMap().put(commodity1.getExchangeno() + "," + commodity1.getCommodityno(), commodity1);
                                }
                            }
                        }
                    }
                });
                // The watcher is added before this text is set, so filling in the saved volume
                // also runs afterTextChanged and stores a nonzero volume in the activity's map.
                tv_item4.setText(commodity1.getVolume() + "");

                // Only one input may be active: release the previously focused one
                tv_item4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Only a different input is told to hide its keyboard; refocusing the
                            // same one does nothing.
                            if (currentEditText != null && currentEditText != tv_item4) {
                                currentEditText.hideKeyboard();

                            }
                            currentEditText = tv_item4;
                        }
                    }
                });


            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are kept out of the recycle pool, so RecyclerView does not reuse a holder, with
        // its watcher, for another position.
        holder.setIsRecyclable(false);
        ((DefaultOrderVolumViewHolder) holder).bindCommodity(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.commoditylist_item, parent, false);
        return new DefaultOrderVolumViewHolder(view);
    }
}
