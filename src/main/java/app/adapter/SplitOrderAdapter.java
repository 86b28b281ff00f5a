/*
 * Binds each contract row of a sideways-scrolling order table. It sets fixed cell widths, fills in
 * names, side labels and prices, and wires two price inputs and two spinners so that user edits
 * are written back into the row's AgreementInfoBean. onBindViewHolder marks the holder as not
 * recyclable and hands over to bindItem, while prepareItemView moves each row's scrolling layout
 * to scrollOffset. The tickSize and decimalPlaces given at construction apply to every row's price
 * fields and hints. The beans are the shared state: the watchers set the legal-price flag,
 * stop-loss price and floss, and the spinners store the order type and time condition, which
 * bindItem reads back when a row is bound again.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.PriceChecker;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Units.KeyboardEditText_new;

import app.holder.AdapterViewHolder;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

public class SplitOrderAdapter extends BaseRecyclerAdapter<AgreementInfoBean> {
    private Context mContext;

    /**
     * Formats the last price, the stop-loss price and the zero that item8 starts from.
     */
    private NumberFormat numberFormat;

    /**
     * Minimum price step for all rows. It is passed to PriceChecker and to both input fields, and
     * shown in their hints.
     */
    private double tickSize;

    private int decimalPlaces;

    /**
     * The list is taken untyped and passed to the base adapter unchecked.
     */
    public SplitOrderAdapter(Context mContext, List list, int itemLayoutId, NumberFormat format,double tickSize,int decimalPlaces) {
        super(mContext, list, itemLayoutId);
        this.mContext = mContext;
        this.numberFormat = format;
        this.tickSize=tickSize;
        this.decimalPlaces=decimalPlaces;
    }

    @Override
    protected View prepareItemView(AdapterViewHolder holder) {
        LinearLayout layout_move = holder.getView(R.id.checksplit_item_ll_move_view);
        layout_move.scrollTo(scrollOffset, 0);
        return layout_move;
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, int position) {
        // A non-recyclable holder stays tied to its own views, so the listeners and watchers set
        // in bindItem are not shared with another position.
        holder.setIsRecyclable(false);
        AgreementInfoBean checksplitOrderBean = items.get(position);
        bindItem(holder, checksplitOrderBean, position);
    }

    /**
     * All widths, texts, spinner choices and listeners are set again on every call, so a rebound
     * row reflects only the current bean and tickSize.
     */
    public void bindItem(AdapterViewHolder helper, AgreementInfoBean mItem, int pos) {



        if (pos <= items.size() - 1) {
            // Separators are 1dp wide, data cells 90dp and the time spinner 130dp. For example, at
            // a density of 2.75 these come to 3, 248 and 358 pixels through dpToPx.
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(dpToPx(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
            helper.getView(R.id.split_item_tv_item1_split).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item2_split).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item3_split).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item4_split).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item5_split).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item8_split).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item6_split).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item7_split).setLayoutParams(lllp);
            helper.getView(R.id.split_checksplito_price_split).setLayoutParams(lllp);
            lllp = new LinearLayout.LayoutParams(dpToPx(context, 90), LinearLayout.LayoutParams.MATCH_PARENT);
            helper.getView(R.id.split_item_tv_item1).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item2).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item3).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item4).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item5).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item8).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item6).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item7).setLayoutParams(lllp);
            helper.getView(R.id.split_checksplito_price).setLayoutParams(lllp);
            helper.getView(R.id.split_item_tv_item8).setVisibility(View.VISIBLE);
            helper.getView(R.id.split_item_tv_item8_split).setVisibility(View.VISIBLE);
            lllp = new LinearLayout.LayoutParams(dpToPx(context, 130), LinearLayout.LayoutParams.MATCH_PARENT);
            helper.getView(R.id.split_checksplit_rg).setLayoutParams(lllp);
            // A name of 9 or more characters gets 10sp, 7 or 8 characters get 12sp, and anything
            // shorter gets 16sp. The size is set on each bind, so a view never keeps the size
            // chosen for an earlier name.
            helper.setText(R.id.split_item_tv_item1, mItem.getContractName());
            // 合约名越长字号越小
            if (mItem.getContractName().length()>=9){
                ((TextView) helper.getView(R.id.split_item_tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 10);
            } else if (mItem.getContractName().length()>6&&mItem.getContractName().length()<9){
                ((TextView) helper.getView(R.id.split_item_tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 12);
            } else {
                ((TextView) helper.getView(R.id.split_item_tv_item1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 16);
            }

//                设置下拉框
            ((Spinner) helper.getView(R.id.split_checksplito_price)).setAdapter(new ArrayAdapter(mContext, R.layout.fragment_spinner_layout, mContext.getResources().getStringArray(R.array.checksplit_price_entry)));
            ((Spinner) helper.getView(R.id.split_checksplit_rg)).setAdapter(new ArrayAdapter(mContext, R.layout.fragment_spinner_layout, mContext.getResources().getStringArray(R.array.checksplit_date_entry)));
            // A rebound row shows the choices already kept in its bean.
            ((Spinner) helper.getView(R.id.split_checksplito_price)).setSelection(Arrays.asList(mContext.getResources().getStringArray(R.array.checksplit_price_entry)).indexOf(mItem.getOrderType()));
            ((Spinner) helper.getView(R.id.split_checksplit_rg)).setSelection(Arrays.asList(mContext.getResources().getStringArray(R.array.checksplit_date_entry)).indexOf(mItem.getTimeCodition()));
            //             1：买，其他：卖
            if (mItem.getNumber() == 1) {
                // Column item6 shows the closing order on the side opposite to the row's own side.
                helper.setText(R.id.split_item_tv_item2, "买");
                helper.setText(R.id.split_item_tv_item6, "卖平");
            } else {
                helper.setText(R.id.split_item_tv_item2, "卖");
                helper.setText(R.id.split_item_tv_item6, "买平");
            }
//            设置数据

            ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item5)).setCommize(tickSize);
            ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item5)).setMowdotsize(decimalPlaces);
            // Building the BigDecimal from the string avoids exponent output: a tickSize of 1.0E-4
            // gives "0.00010" from toPlainString, which trimTrailingZeros turns into "0.0001" for
            // the hint.
            BigDecimal momey = new BigDecimal(String.valueOf(tickSize));
            ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item5)).setTv_top_hint("输入价格（最小变动价位："+trimTrailingZeros(momey.toPlainString())+")");
            // The stop-loss field starts from the bean's stored price, so a value entered earlier
            // is shown again after a rebind.
            helper.setText(R.id.split_item_tv_item3, numberFormat.format(mItem.getLastPrice1()));
            helper.setText(R.id.split_item_tv_item5, numberFormat.format(mItem.getStopLossPrice()));

            // Gaining focus sets the field's focused flag, switches to the pressed background and
            // opens its keyboard. Losing focus undoes each of these.
            helper.getView(R.id.split_item_tv_item5).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    //获得焦点
                    if (hasFocus) {
                        ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item5)).focused = true;
                        helper.getView(R.id.split_item_tv_item5).setBackground(mContext.getResources().getDrawable(R.drawable.order_shapedown));
                        ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item5)).showKeyboard((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item5));
//失去焦点
                    } else {
                        ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item5)).focused = false;
                        helper.getView(R.id.split_item_tv_item5).clearFocus();
                        ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item5)).hideKeyboard();
                        helper.getView(R.id.split_item_tv_item5).setBackground(mContext.getResources().getDrawable(R.drawable.login_oval));
                    }
                }
            });

//                监听
            if (((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item5)).getTag() instanceof TextWatcher) {
                ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item5)).removeTextChangedListener(((TextWatcher) helper.getView(R.id.split_item_tv_item5).getTag()));
            }
            // Edits to item5 are checked as follows. Empty text, text that will not parse and
            // prices rejected by PriceChecker all clear the bean's legal flag. Only an accepted
            // price sets the flag and becomes the stop-loss price.
            TextWatcher mt = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field also marks the price as not legal, unlike item8's
                    // watcher, which returns without changing the flag.
                    if (s.toString() == null || s.toString().isEmpty()) {
                        mItem.setLegalPrice(false);
                        return;
                    }

                    boolean price;
                    try {
                        // Commas are stripped first, since the formatted price may carry grouping
                        // marks, e.g. "1,234.5" is parsed as 1234.5.
                        price=PriceChecker.getInstance().isValidPrice(Double.parseDouble(s.toString().replace(",", "")),tickSize);
                    } catch (NumberFormatException e) {
                        mItem.setLegalPrice(false);
                        return;
                    }
                    if(price){
                        mItem.setLegalPrice(true);
                        mItem.setStopLossPrice(Double.parseDouble(s.toString().replace(",", "")));
                    }else{
                        mItem.setLegalPrice(false);
                    }

                }
            };
            ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item5)).addTextChangedListener(mt);
            // The watcher is kept in the tag so the next bind can remove it before adding a new
            // one. Each bind therefore leaves a single such watcher, and later typing updates only
            // the bean from the latest bind.
            helper.getView(R.id.split_item_tv_item5).setTag(mt);


            // With zero decimal places item8 gets setPoint(false). Any other count gives true.
            if(decimalPlaces==0){
                ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).setPoint(false);
            }else{
                ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).setPoint(true);
            }
            ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).setCommize(tickSize);
            ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).setMowdotsize(decimalPlaces);
            // Unlike item5, this field starts from a formatted zero on every bind rather than from
            // the bean's floss value.
            helper.setText(R.id.split_item_tv_item8, numberFormat.format(0));
            ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).setTv_top_hint("输入价格（最小变动价位："+trimTrailingZeros(momey.toPlainString())+")");

            helper.getView(R.id.split_item_tv_item8).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    //获得焦点
                    if (hasFocus) {
                        ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).focused = true;
                        helper.getView(R.id.split_item_tv_item8).setBackground(mContext.getResources().getDrawable(R.drawable.order_shapedown));
                        ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).showKeyboard((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8));
//失去焦点
                    } else {
                        ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).focused = false;
                        helper.getView(R.id.split_item_tv_item8).clearFocus();
                        ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).hideKeyboard();
                        helper.getView(R.id.split_item_tv_item8).setBackground(mContext.getResources().getDrawable(R.drawable.login_oval));
                    }
                }
            });

//                监听
            if (((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).getTag() instanceof TextWatcher) {
                ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).removeTextChangedListener(((TextWatcher) helper.getView(R.id.split_item_tv_item8).getTag()));
            }
            // Accepted prices typed into item8 are stored as the bean's floss. This watcher writes
            // to the same legal flag as item5's, so whichever field was edited last decides it.
            TextWatcher at = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text leaves both the flag and floss as they were.
                    if (s.toString() == null || s.toString().isEmpty()) return;

                    boolean price;
                    try {
                        price=PriceChecker.getInstance().isValidPrice(Double.parseDouble(s.toString().replace(",", "")),tickSize);
                    } catch (NumberFormatException e) {
                        mItem.setLegalPrice(false);
                        return;
                    }
                    if(!price){

                        mItem.setLegalPrice(false);
                        return ;

                    }else{
                        // The parse is done again here because only the boolean result was kept
                        // from the check above.
                        mItem.setLegalPrice(true);
                        mItem.setFloss(Double.parseDouble(s.toString().replace(",", "")));

                    }
                }
            };

            ((KeyboardEditText_new)helper.getView(R.id.split_item_tv_item8)).addTextChangedListener(at);
            // Same tag use as for item5, so a rebind replaces the earlier watcher instead of
            // stacking another.
            helper.getView(R.id.split_item_tv_item8).setTag(at);

            // These two labels are the same fixed text on every row.
            helper.setText(R.id.split_item_tv_item4, "止损价");
            helper.setText(R.id.split_item_tv_item7, "1");

            ((Spinner) helper.getView(R.id.split_checksplito_price)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selected view is cast to TextView and styled white at 12sp. This relies
                    // on the fragment_spinner_layout entries being TextViews.
                    TextView tv = (TextView) view;
                    tv.setTextColor(mContext.getResources().getColor(R.color.white));
                    tv.setTextSize(12);


                    // The stored string is what bindItem looks up with indexOf on the next bind to
                    // restore this spinner's selection.
                    mItem.setOrderType(parent.getItemAtPosition(position).toString());

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // With nothing selected, the first entry of the list is written to the bean as
                    // the order type.
                    parent.getItemAtPosition(0);
                    TextView tv = (TextView) parent.getChildAt(0);
                    if (tv != null) {
                        tv.setTextColor(mContext.getResources().getColor(R.color.white));
                        tv.setTextColor(mContext.getResources().getColor(R.color.tab_unchecked_color6));
                    }
                    mItem.setOrderType(parent.getItemAtPosition(0).toString());
                }
            });


//                    时间
            ((Spinner) helper.getView(R.id.split_checksplit_rg)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    TextView tv = (TextView) view;
                    tv.setTextColor(mContext.getResources().getColor(R.color.white));
                    tv.setTextSize(12);
                    // This is read back on rebind to restore the time spinner's selection.
                    mItem.setTimeCodition(parent.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    parent.getItemAtPosition(0);
                    TextView tv = (TextView) parent.getChildAt(0);
                    TextView tv2 = (TextView) parent.getChildAt(1);
                    if (tv != null) {
                        tv.setTextColor(mContext.getResources().getColor(R.color.white));
                        tv.setTextColor(mContext.getResources().getColor(R.color.tab_unchecked_color6));
                    }
                    // Falls back to the first time choice, as the price spinner does.
                    mItem.setTimeCodition(parent.getItemAtPosition(0).toString());
                }
            });

        }


    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel, e.g. 1dp at density 2.75 gives (int)
     * 3.25 = 3.
     */
    public static int dpToPx(Context c, float f) {
        float density = c.getResources().getDisplayMetrics().density;
        return (int) (f * density + 0.5f);
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the reference replaces items and
     * every row is rebound.
     */
    public void updateData(List dataList) {

        if (dataList != null) {
            items = dataList;
            this.notifyDataSetChanged();
        }

    }

    /**
     * Only strings with a dot after the first character are trimmed. "0.0100" loses its trailing
     * zeros to become "0.01", "5.0" becomes "5." and then "5", and "100" is left as it is.
     */
    public String trimTrailingZeros(String number){
        if(number.indexOf(".")>0){
            number = number.replaceAll("0+?$", "");//去掉多余的0
            number = number.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return number;
    }



}
