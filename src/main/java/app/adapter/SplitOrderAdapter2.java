/*
 * Binds agreement rows for a RecyclerView. Each row shows the contract name, sized by its length,
 * a direction label and its opposite closing label, the last price, an editable stop price with a
 * custom keyboard, and two spinners for order type and time condition. User edits write straight
 * back into the row's AgreementInfoBean: a valid price sets the stop price and the legal flag, and
 * spinner choices set the order type and time condition. Holders are marked non-recyclable, and
 * focusPosition carries the last touched price field across a rebind. Every row is scrolled to the
 * shared scrollOffset so all rows line up horizontally.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.holder.AdapterViewHolder;
import app.util.PriceChecker;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Units.KeyboardEditText_new;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

public class SplitOrderAdapter2 extends BaseRecyclerAdapter<AgreementInfoBean> {

    /**
     * Used for resources, dp conversion and the spinner adapters.
     */
    private Context context;

    /**
     * 用来记录获焦的位置
     */
    private int focusPosition = -1;
    /**
     * The smallest price step. It validates typed prices, is handed to the price field, and
     * appears in the field's hint.
     */
    private double minPriceStep;
    /**
     * Formats both the last price and the stop price shown in each row.
     */
    private NumberFormat priceFormat;
    /**
     * Handed to the price field as its number of decimal places.
     */
    private int priceScale;

    public SplitOrderAdapter2(Context context, List list, int layoutId, NumberFormat priceFormat,
                              double minPriceStep, int priceScale) {
        super(context, list, layoutId);
        this.context = context;
        this.priceFormat = priceFormat;
        this.minPriceStep = minPriceStep;
        this.priceScale = priceScale;
    }

    /**
     * Returns the row's horizontally movable strip, already moved to the shared offset.
     */
    @Override protected View prepareItemView(AdapterViewHolder viewHolder) {
        LinearLayout linearLayout = viewHolder.getView(R.id.checksplit_item_ll_move_view);
        // Applies the shared scrollOffset so a newly bound row starts at the same horizontal
        // scroll as the others.
        linearLayout.scrollTo(scrollOffset, 0);
        return linearLayout;
    }

    @Override public void onBindViewHolder(AdapterViewHolder holder, int position) {
        // Non-recyclable holders are not reused for other positions, so the listeners attached in
        // bindItem keep the position and bean of the row they were made for.
        holder.setIsRecyclable(false);//禁止holder复用
        AgreementInfoBean itemCheckSplitBean = items.get(position);
        bindItem(holder, itemCheckSplitBean, position);
    }

    /**
     * 转化为px
     */
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. At density 1.5, 90dp gives 90 × 1.5 + 0.5 = 135.5, which
        // truncates to 135, and 1dp gives 2.0, which becomes 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void bindItem(AdapterViewHolder holder, AgreementInfoBean itemCheckSplitBean, int position) {

        // A position past the end of items leaves the row unbound.
        if (position <= items.size() - 1) {
            // All divider views get the same 1dp-wide, full-height params.
            int w = dpToPx(context, 1);
            int h = LinearLayout.LayoutParams.MATCH_PARENT;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            holder.getView(R.id.split_item_tv_item1_split).setLayoutParams(params);
            holder.getView(R.id.split_item_tv_item2_split).setLayoutParams(params);
            holder.getView(R.id.split_item_tv_item3_split).setLayoutParams(params);
            holder.getView(R.id.split_item_tv_item4_split).setLayoutParams(params);
            holder.getView(R.id.split_item_tv_item5_split).setLayoutParams(params);
            holder.getView(R.id.split_item_tv_item8_split).setLayoutParams(params);
            holder.getView(R.id.split_item_tv_item6_split).setLayoutParams(params);
            holder.getView(R.id.split_item_tv_item7_split).setLayoutParams(params);
            holder.getView(R.id.split_checksplito_price_split).setLayoutParams(params);

            // Data columns are 90dp wide. Column item8 and its divider are then hidden with GONE,
            // so they take no space.
            int w1 = dpToPx(context, 90);
            int h1 = LinearLayout.LayoutParams.MATCH_PARENT;
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(w1, h1);
            holder.getView(R.id.split_item_tv_item1).setLayoutParams(params1);
            holder.getView(R.id.split_item_tv_item2).setLayoutParams(params1);
            holder.getView(R.id.split_item_tv_item3).setLayoutParams(params1);
            holder.getView(R.id.split_item_tv_item4).setLayoutParams(params1);
            holder.getView(R.id.split_item_tv_item5).setLayoutParams(params1);
            holder.getView(R.id.split_item_tv_item8).setLayoutParams(params1);
            holder.getView(R.id.split_item_tv_item6).setLayoutParams(params1);
            holder.getView(R.id.split_item_tv_item7).setLayoutParams(params1);
            holder.getView(R.id.split_checksplito_price).setLayoutParams(params1);
            holder.getView(R.id.split_item_tv_item8).setVisibility(View.GONE);
            holder.getView(R.id.split_item_tv_item8_split).setVisibility(View.GONE);

            // The time-condition spinner gets a wider 130dp column.
            int w3 = dpToPx(context, 130);
            int h3 = LinearLayout.LayoutParams.MATCH_PARENT;
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(w3, h3);
            holder.getView(R.id.split_checksplit_rg).setLayoutParams(params3);

            holder.setText(R.id.split_item_tv_item1, itemCheckSplitBean.getContractName());
            // A name of 9 or more characters gets 10sp, one of 6 or fewer gets 16sp, and one of 7
            // or 8 gets 12sp. For example, a 9-character name is drawn at 10sp. getContractName()
            // must not be null.
            if (itemCheckSplitBean.getContractName().length() >= 9) {
                ((TextView) (holder.getView(R.id.split_item_tv_item1))).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    10.0f);
            } else if (itemCheckSplitBean.getContractName().length() <= 6) {
                ((TextView) (holder.getView(R.id.split_item_tv_item1))).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    16.0f);
            } else if (itemCheckSplitBean.getContractName().length() > 6
                && itemCheckSplitBean.getContractName().length() < 9) {
                ((TextView) (holder.getView(R.id.split_item_tv_item1))).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    12.0f);
            }
            ((Spinner) holder.getView(R.id.split_checksplito_price)).setAdapter(new ArrayAdapter<>(context,
                R.layout.fragment_spinner_layout,
                context.getResources().getStringArray(R.array.checksplit_price_entry)));
            ((Spinner) holder.getView(R.id.split_checksplit_rg)).setAdapter(new ArrayAdapter<>(context,
                R.layout.fragment_spinner_layout,
                context.getResources().getStringArray(R.array.checksplit_date_entry)));
            // A rebound row shows the choices already kept in its bean.
            ((Spinner) holder.getView(R.id.split_checksplito_price)).setSelection(Arrays.asList(
                context.getResources().getStringArray(R.array.checksplit_price_entry)).indexOf(itemCheckSplitBean.getOrderType()));
            ((Spinner) holder.getView(R.id.split_checksplit_rg)).setSelection(Arrays.asList(
                context.getResources().getStringArray(R.array.checksplit_date_entry)).indexOf(itemCheckSplitBean.getTimeCodition()));
            String orderstr;
            String orderstr1;
            // A getNumber() of 1 shows 买 in column item2 and 卖平 in column item6. Any other value
            // shows 卖 and 买平.
            if (itemCheckSplitBean.getNumber() == 1) {
                orderstr = "买";
                orderstr1 = "卖平";
            } else {
                orderstr = "卖";
                orderstr1 = "买平";
            }
            holder.setText(R.id.split_item_tv_item2, orderstr);
            holder.setText(R.id.split_item_tv_item6, orderstr1);

            ((KeyboardEditText_new) holder.getView(R.id.split_item_tv_item5)).setCommize(minPriceStep);
            ((KeyboardEditText_new) holder.getView(R.id.split_item_tv_item5)).setMowdotsize(priceScale);

            // The BigDecimal is built from the double's string and printed with toPlainString, so
            // the hint never shows scientific notation. For example, 0.0001 gives the string
            // "1.0E-4", which prints as "0.00010" and is trimmed to "0.0001".
            BigDecimal decimal = new BigDecimal(String.valueOf(minPriceStep));

            ((KeyboardEditText_new) holder.getView(R.id.split_item_tv_item5)).setTv_top_hint("输入价格（最小变动价位："
                + trimTrailingZeros(decimal.toPlainString()) + ")");

            holder.setText(R.id.split_item_tv_item3, priceFormat.format(itemCheckSplitBean.getLastPrice1()));
            holder.setText(R.id.split_item_tv_item5, priceFormat.format(itemCheckSplitBean.getStopSurpPrice()));
            // Records which row's price field was pressed, so the rebind at the end of bindItem
            // can give that field focus back. Returning false lets the normal touch handling, such
            // as focus and cursor placement, go on.
            holder.getView(R.id.split_item_tv_item5).setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        focusPosition = position;
                    }
                    return false;
                }
            });

            // Gaining focus marks the field focused, highlights its background and opens the
            // custom keyboard. Losing focus reverses all three and restores the oval background.
            holder.getView(R.id.split_item_tv_item5).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View view, boolean b) {
                    if (b) {
                        ((KeyboardEditText_new) holder.getView(R.id.split_item_tv_item5)).focused = true;
                        holder.getView(R.id.split_item_tv_item5).setBackground(
                            context.getResources().getDrawable(R.drawable.order_shapedown));
                        ((KeyboardEditText_new) holder.getView(R.id.split_item_tv_item5)).showKeyboard(
                            (KeyboardEditText_new) (holder.getView(R.id.split_item_tv_item5)));
                    } else {
                        ((KeyboardEditText_new) holder.getView(R.id.split_item_tv_item5)).focused = false;
                        holder.getView(R.id.split_item_tv_item5).clearFocus();
                        ((KeyboardEditText_new) holder.getView(R.id.split_item_tv_item5)).hideKeyboard();
                        holder.getView(R.id.split_item_tv_item5).setBackground(
                            context.getResources().getDrawable(R.drawable.login_oval));
                    }
                }
            });
            // This view's tag is reserved for its TextWatcher. A watcher left by an earlier bind
            // of the same holder is removed first, so only one watcher writes into the bean; the
            // new watcher is stored in the tag after it is added.
            if ((((KeyboardEditText_new) holder.getView(R.id.split_item_tv_item5)).getTag()) instanceof TextWatcher) {
                ((KeyboardEditText_new) holder.getView(R.id.split_item_tv_item5)).removeTextChangedListener(

                    (TextWatcher) holder.getView(R.id.split_item_tv_item5).getTag());
            }
            // The watcher captures this row's bean, so edits go to that bean even after items is
            // replaced, until the row is bound again.
            TextWatcher textWatcher = new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Commas are stripped before parsing, so "1,234.5" becomes 1234.5. A valid price
                // is stored and flagged legal. An invalid or empty entry only clears the flag and
                // keeps the previous stop price. Text that is still not a number after comma
                // removal also only clears the flag.
                @Override public void afterTextChanged(Editable s) {

                    if (s.toString() != null && !s.toString().isEmpty()) {
                        double price;
                        try {
                            price = Double.parseDouble(s.toString().replace(",", ""));
                        } catch (NumberFormatException e) {
                            itemCheckSplitBean.setLegalPrice(false);
                            return;
                        }
                        if (PriceChecker.getInstance()
                            .isValidPrice(price, minPriceStep)) {
                            itemCheckSplitBean.setLegalPrice(true);
                            itemCheckSplitBean.setStopSurpPrice(price);
                        } else {
                            itemCheckSplitBean.setLegalPrice(false);
                        }
                    } else {
                        itemCheckSplitBean.setLegalPrice(false);
                    }
                }
            };
            ((KeyboardEditText_new) holder.getView(R.id.split_item_tv_item5)).addTextChangedListener(
                textWatcher);
            holder.getView(R.id.split_item_tv_item5).setTag(textWatcher);

            // The label column always reads 止盈价 for this adapter.
            holder.setText(R.id.split_item_tv_item4, "止盈价");

            // Column item7 always shows a fixed "1".
            holder.setText(R.id.split_item_tv_item7, "1");

            ((Spinner) holder.getView(R.id.split_checksplito_price)).setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    // The selected view is cast to TextView, so the root of
                    // fragment_spinner_layout must be a TextView. The chosen entry's text is
                    // stored in the bean as its order type.
                    @Override public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                        TextView tv = (TextView) view;
                        tv.setTextColor(context.getResources().getColor(R.color.white));
                        tv.setTextSize(12f);

                        itemCheckSplitBean.setOrderType(parent.getItemAtPosition(i).toString());
                    }

                    // With no selection, the bean falls back to entry 0. The first child, if there
                    // is one, ends up coloured tab_unchecked_color6, because that call comes after
                    // the white one.
                    @Override public void onNothingSelected(AdapterView<?> parent) {
                        //没有item被选择
                        parent.getItemAtPosition(0);
                        TextView tv = (TextView) parent.getChildAt(0); //用这个取第一个元素
                        if (tv != null) {
                            tv.setTextColor(context.getResources().getColor(R.color.white));
                            tv.setTextColor(context.getResources().getColor(R.color.tab_unchecked_color6));
                        }

                        itemCheckSplitBean.setOrderType(parent.getItemAtPosition(0).toString());
                    }
                });

            ((Spinner) holder.getView(R.id.split_checksplit_rg)).setOnItemSelectedListener(

                new AdapterView.OnItemSelectedListener() {
                    // Same handling as the price spinner, but the chosen text goes to the bean's
                    // time condition.
                    @Override public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                        TextView tv = (TextView) view;
                        tv.setTextColor(context.getResources().getColor(R.color.white));
                        tv.setTextSize(12f);
                        itemCheckSplitBean.setTimeCodition(parent.getItemAtPosition(i).toString());
                    }

                    // With no selection, entry 0 becomes the time condition, and the first child
                    // ends up coloured tab_unchecked_color6.
                    @Override public void onNothingSelected(AdapterView<?> parent) {
                        //没有item被选择
                        parent.getItemAtPosition(0);
                        TextView tv = (TextView) parent.getChildAt(0); //用这个取第一个元素
                        TextView tv1 = (TextView) parent.getChildAt(1);
                        if (tv != null) {
                            tv.setTextColor(context.getResources().getColor(R.color.white));
                            tv.setTextColor(context.getResources().getColor(R.color.tab_unchecked_color6));
                        }
                        //时间规则
                        itemCheckSplitBean.setTimeCodition(parent.getItemAtPosition(0).toString());
                    }
                });
            // Every bound row drops focus, and only the row recorded by the last touch asks for it
            // again. For example, after row 3 is touched, focusPosition is 3; when
            // notifyDataSetChanged rebinds, row 3 regains focus and focusPosition goes back to -1,
            // so later binds leave focus alone.
            holder.getView(R.id.split_item_tv_item5).clearFocus();
            if (focusPosition != -1) {
                if (focusPosition == position) {
                    holder.getView(R.id.split_item_tv_item5)
                        .requestFocus();         //重新获焦
                    focusPosition = -1;
                }
            }
        }
    }


    /**
     * A null list is ignored and the current items stay. Otherwise the given list is used as is
     * and every row is rebound.
     */
    public void setItems(List<AgreementInfoBean> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Trims only when a dot appears after the first character. "0.0500" becomes "0.05", "2.000"
     * becomes "2." and then "2", while "100" and ".50" are returned unchanged. The anchored
     * pattern removes the whole run of trailing zeros even though its quantifier is lazy.
     */
    public String trimTrailingZeros(String str) {
        if (str.indexOf(".") > 0) { //去掉多余的0
            str = str.replaceAll("0+?$", "");//去掉多余的0
            str = str.replaceAll("[.]$", ""); //如最后一位是.则去掉
        }
        return str;
    }
}
