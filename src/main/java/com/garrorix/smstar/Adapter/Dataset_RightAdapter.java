/*
 * Shows commodities in a RecyclerView, each row with its name, its price and an input for its
 * superprice that edits the Commoditybean in place. A row's text watcher parses the typed whole
 * number and stores it on the commodity. It then refreshes the commodity's set flag through
 * CommodityBeanHelper and puts the commodity into the commodity map of the DatasetActivity, which
 * must be the adapter's context. A focus listener keeps focusedEditText pointing at the one input
 * with focus and hides the keyboard of the input focused before.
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
import com.garrorix.smstar.Activity.DatasetActivity;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Dataset_RightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The last text seen by any row's watcher. It is shared across rows and overwritten on each
     * edit.
     */
    private String inputText;
    List<Commoditybean> items;
    /**
     * The input that last gained focus across all rows. It stays null until the first focus.
     */
    protected KeyboardEditTextshoushu_new focusedEditText;
    Context context;

    /**
     * Only strings with a dot after the first character are trimmed: trailing zeros go, then a dot
     * left at the end. So 12.500 becomes 12.5 and 3.000 becomes 3, while 100 and .50 are returned
     * unchanged.
     */
    public static String trimTrailingZeros(String str) {
        return str.indexOf(".") > 0 ? str.replaceAll("0+?$", "").replaceAll("[.]$", "") : str;
    }

    public Dataset_RightAdapter(Context context) {
        this.focusedEditText = null;
        this.context = context;
    }

    public void setItems(ArrayList<Commoditybean> arrayList) {
        this.items = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Needs setItems to have run first, since items starts null.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        viewHolder.setIsRecyclable(false);
        ((DatasetViewHolder) viewHolder).bind(this.items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DatasetViewHolder(LayoutInflater.from(this.context).inflate(R.layout.rightlist_item, viewGroup, false));
    }

    public class DatasetViewHolder extends RecyclerView.ViewHolder {
        private Commoditybean commodity;
        @BindView(R.id.tv_item2)
        TextView tv_item2;
        @BindView(R.id.tv_item3)
        TextView tv_item3;
        @BindView(R.id.tv_item4)
        KeyboardEditTextshoushu_new tv_item4;

        public DatasetViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(Commoditybean Commoditybean) {
            this.commodity = Commoditybean;
            this.tv_item3.setTextColor(ThemeUtils.getThemeAttrData(Dataset_RightAdapter.this.context, R.attr.color_text_white_or_black));
            this.tv_item2.setTextColor(ThemeUtils.getThemeAttrData(Dataset_RightAdapter.this.context, R.attr.color_text_white_or_black));
            this.tv_item4.setTv_top("输入点数");
            this.tv_item4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean z) {
                    if (z) {
                        // Only one input at a time: release the previously focused one
                        KeyboardEditTextshoushu_new focused = Dataset_RightAdapter.this.focusedEditText;
                        if (focused != null && focused != DatasetViewHolder.this.tv_item4) {
                            focused.hideKeyboard();
                        }
                        Dataset_RightAdapter.this.focusedEditText = DatasetViewHolder.this.tv_item4;
                    }
                }
            });
            this.tv_item4.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Dataset_RightAdapter.this.inputText = editable.toString();
                    if (Dataset_RightAdapter.this.inputText != "" && Dataset_RightAdapter.this.inputText != null && !Dataset_RightAdapter.this.inputText.isEmpty()) {
                        int superprice;
                        try {
                            // Only whole numbers are accepted. Text such as 1.5 or 12a makes
                            // parseInt throw, and the commodity keeps its previous superprice with
                            // the map untouched.
                            superprice = Integer.parseInt(Dataset_RightAdapter.this.inputText);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        DatasetViewHolder.this.commodity.setSuperprice(superprice);
                        // The set flag is copied from the commodity that CommodityBeanHelper
                        // resolves for this one. The map key joins exchange and commodity numbers
                        // with a comma, so a second edit of the same commodity replaces its entry.
                        DatasetViewHolder.this.commodity.setSet(CommodityBeanHelper.resolveCommodity(Dataset_RightAdapter.this.context, true, DatasetViewHolder.this.commodity).isSet());
                        ((DatasetActivity) Dataset_RightAdapter.this.context).getCommodityMap().put(DatasetViewHolder.this.commodity.getExchangeno() + "," + DatasetViewHolder.this.commodity.getCommodityno(), DatasetViewHolder.this.commodity);
                    }
                }
            });
            // The watcher is attached before this text is set. So if the input reports setText to
            // its watchers, as a TextView does, binding itself stores the current superprice again
            // and adds the commodity to the map.
            this.tv_item4.setText("" + Commoditybean.getSuperprice());
            this.tv_item2.setText(Commoditybean.getCommodityname());
            // The price goes through its string form into BigDecimal so that toPlainString avoids
            // exponent notation. For example, a value whose string form is 1.0E7 prints as
            // 10000000, and 2500.0 prints as 2500.0, which is then trimmed to 2500.
            this.tv_item3.setText(Dataset_RightAdapter.trimTrailingZeros(new BigDecimal(String.valueOf(Commoditybean.getPrice())).toPlainString()));
        }
    }
}
