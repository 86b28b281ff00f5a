/*
 * Lists commodities in a RecyclerView and writes each row's edits straight back into that row's
 * Commoditybeans. Each row shows a name, two whole-number point fields and a checkbox. After an
 * edit, the bean is stored in the hosting OpenStop_DatasetsActivity's commodity map, keyed by
 * exchange number plus a comma plus commodity number. Edits to the number fields also pass the
 * bean through CommodityBeanHelper.updateCommodity, whose result sets the bean's set flag. All
 * rows share one focusedEdit field, which tracks the last focused number field.
 */
package com.garrorix.smstar.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.CommodityBeanHelper;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.OpenStop_DatasetsActivity;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;

import java.math.BigDecimal;
import java.util.List;

public class OpenStop_DatasetsRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<Commoditybeans> commodities;

    /**
     * The context must be an OpenStop_DatasetsActivity, because every listener casts it to reach
     * the commodity map; any other context throws ClassCastException at the first edit.
     */
    public OpenStop_DatasetsRightAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shared across all rows: the number field that most recently gained focus, or null before any
     * has.
     */
    private KeyboardEditTextshoushu_new focusedEdit = null;
    private String zhiyingInput;
    private String zhisunInput;
    public void setCommodities(List<Commoditybeans> commodities) {
        this.commodities = commodities;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // Requires setCommodities to have supplied a list first, since the field starts out null.
        return commodities.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView does not reuse this holder, with the
        // listeners bind() attached to it, for another position.
        holder.setIsRecyclable(false);
        ((OpenStop_DatasetsRightAdapter.OpenStop_DatasetViewHolder) holder).bind(commodities.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.openstoprightlist_item, parent, false);
        return new OpenStop_DatasetsRightAdapter.OpenStop_DatasetViewHolder(view);
    }


    public class OpenStop_DatasetViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_item2)
        TextView tv_item2;
        @BindView(R.id.tv_item3)
        KeyboardEditTextshoushu_new tv_item3;
        @BindView(R.id.tv_item4)
        KeyboardEditTextshoushu_new tv_item4;
        @BindView(R.id.cb_item5)
        CheckBox cb_item5;
        private Commoditybeans commodity;

        public OpenStop_DatasetViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Commoditybeans commodity) {
            this.commodity = commodity;

            tv_item4.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
            tv_item3.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));
            tv_item2.setTextColor(ThemeUtils.getThemeAttrData(context, R.attr.color_text_white_or_black));

            // 将最小变动价位转换为精度一致的String
            BigDecimal bd=new BigDecimal(String. valueOf(this.commodity.getCommodityTickSize()));
            // 设置输入提示
            tv_item3.setTv_top("请直接输入点数:");
            tv_item4.setTv_top("请直接输入点数:");
            // 设置最小变动价位
            tv_item3.setCommsize(Double.parseDouble(bd.toPlainString()));
            // Both fields get the same tick size. For example, 1.0E-4 becomes the string "1.0E-4",
            // then a BigDecimal whose plain string is "0.00010", then the double 1.0E-4 again.
            tv_item4.setCommsize(Double.parseDouble(bd.toPlainString()));
            // Reads the field's whole text after each change and writes it into the bean captured
            // by this bind call.
            tv_item3.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    zhiyingInput = s.toString();

                    // Empty text, such as a cleared field, is ignored and leaves the bean's value
                    // as it was.
                    if (zhiyingInput != "" && !zhiyingInput.isEmpty()) {
                        int zhiying;
                        // Only whole numbers count: "25" sets 25, while "2.5" or a lone "-" throws
                        // and returns without touching the bean or the map.
                        try {
                            zhiying = Integer.parseInt(zhiyingInput);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        commodity.setZhiying(zhiying);
                        // The helper receives the bean after its new value is set, and the object
                        // it returns decides the set flag. The bean is then stored under a key
                        // like "A,B" for exchange "A" and commodity "B", replacing any earlier
                        // entry.
                        commodity.setSet(CommodityBeanHelper.updateCommodity(context, true, commodity).isSet());
                        ((OpenStop_DatasetsActivity) context).getCommodityMap().put(commodity.getExchangeno() + ","
                                + commodity.getCommodityno(), commodity);

                    }
                }
            });
            // Same rules as the watcher above, applied to the second field and its own value.
            tv_item4.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    zhisunInput = s.toString();

                    if (zhisunInput != "" && !zhisunInput.isEmpty()) {
                        int zhisun;
                        try {
                            zhisun = Integer.parseInt(zhisunInput);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        commodity.setZhisun(zhisun);
                        commodity.setSet(CommodityBeanHelper.updateCommodity(context, true, commodity).isSet());
                        ((OpenStop_DatasetsActivity) context).getCommodityMap().put(commodity.getExchangeno() + ","
                                + commodity.getCommodityno(), commodity);

                    }
                }
            });

            tv_item3.setText(commodity.getZhiying() + "");
            tv_item4.setText(commodity.getZhisun() + "");
            tv_item2.setText(commodity.getCommodityname());
            // The checkbox state and label are applied before this call installs its listener
            // below, so this setChecked does not reach that new listener.
            if (commodity.isUserOrder()) {
                cb_item5.setChecked(true);
                cb_item5.setText("是");
            } else {
                cb_item5.setChecked(false);
                cb_item5.setText("否");
            }

            cb_item5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unlike the number fields, the toggle skips CommodityBeanHelper and only
                    // updates the bean and the activity's map.
                    commodity.setUserOrder(isChecked);
                    ((OpenStop_DatasetsActivity) context).getCommodityMap().put(commodity.getExchangeno() + ","
                            + commodity.getCommodityno(), commodity);
                    cb_item5.setText(isChecked ? "是" : "否");
                }
            });

            // On gaining focus, the field in any row that held focus before has hideKeyboard
            // called, and then this field becomes focusedEdit. Losing focus changes nothing.
            tv_item3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        if(focusedEdit!=null&&focusedEdit!=tv_item3){
                            focusedEdit.hideKeyboard();
                        }
                        focusedEdit=tv_item3;
                    }

                }
            });
            // Mirrors the listener above for the second field.
            tv_item4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        if(focusedEdit!=null&&focusedEdit!=tv_item4){
                            focusedEdit.hideKeyboard();
                        }
                        focusedEdit=tv_item4;
                    }

                }
            });
        }
    }


}
