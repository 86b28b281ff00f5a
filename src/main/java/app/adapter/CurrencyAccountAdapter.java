/*
 * Shows one row per currency account record in a fixed layout of text fields, and works out a
 * total and an available amount from each record's figures. getCount reads the list given to the
 * constructor. getView inflates a row only when no reused view is passed in, caches its TextViews
 * in an AccountViewHolder kept as the view's tag, and fills them from the record at that position.
 */
package app.adapter;

import ML.Models.Trade.RspCurrencyAccountOuterClass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalhwkhw.moni.R;

import java.math.BigDecimal;
import java.util.List;

public class CurrencyAccountAdapter extends ArrayAdapter<RspCurrencyAccountOuterClass.RspCurrencyAccount> {
    /**
     * The same list reference handed to the superclass, so getCount and getView see the same
     * elements the ArrayAdapter was built with.
     */
    List<RspCurrencyAccountOuterClass.RspCurrencyAccount> items;


    public CurrencyAccountAdapter(Context context, int resource, List<RspCurrencyAccountOuterClass.RspCurrencyAccount> items) {
        super(context, resource, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View view = convertView;
        // A null convertView means no row can be reused: inflate one with no parent, look up every
        // field once and store the holder in the tag. Otherwise the tag already holds the holder
        // built when that view was inflated.
        AccountViewHolder viewHolder;
        if (view == null) {
            viewHolder = new AccountViewHolder();
            view = View.inflate(getContext(), R.layout.itemzijin_right, null);
            viewHolder.currencyText = (TextView) view.findViewById(R.id.tv_item1);
            viewHolder.totalText = (TextView) view.findViewById(R.id.tv_item2);
            viewHolder.availableText = (TextView) view.findViewById(R.id.tv_item3);
            viewHolder.marginText = (TextView) view.findViewById(R.id.tv_item4);
            viewHolder.closeProfitText = (TextView) view.findViewById(R.id.tv_item5);
            viewHolder.unCloseProfitText =(TextView) view.findViewById(R.id.tv_item6);
            viewHolder.withdrawText = (TextView) view.findViewById(R.id.tv_item7);
            viewHolder.depositText = (TextView) view.findViewById(R.id.tv_item8);
            viewHolder.frozenMarginText = (TextView) view.findViewById(R.id.tv_item10);
            viewHolder.frozenCommissionText = (TextView) view.findViewById(R.id.tv_item11);
            viewHolder.commissionText = (TextView) view.findViewById(R.id.tv_item12);
            viewHolder.frozenMoneyText = (TextView) view.findViewById(R.id.tv_item13);
            viewHolder.depositBalanceText = (TextView)view.findViewById(R.id.tv_item14);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AccountViewHolder) view.getTag();
        }

        // Each value is read through items.get(position) with no bounds check, so position must
        // lie inside the list.
        String currencyNo = items.get(position).getCurrencyNo();//币种号
        viewHolder.currencyText.setText(currencyNo);

        double currDeposit = items.get(position).getCurrDeposit();
        double unCloseProfit = items.get(position).getUnCloseProfit();//未平仓盈亏
        double closeProfit = items.get(position).getCloseProfit();//平仓盈亏
        double unExpiredCloseProfit = items.get(position).getUnExpiredCloseProfit();
        double frozenCommission = items.get(position).getFrozenCommission();//冻结手续费
        double commission = items.get(position).getCommission();//手续费
        double frozenMargin = items.get(position).getFrozenMargin();//冻结保证金
        double frozenMoney = items.get(position).getFrozenMoney();//冻结资金
        double currMargin = items.get(position).getCurrMargin();//保证金

        // The total leaves out closeProfit, commission and currMargin, and the cast cuts toward
        // zero, e.g. 1000.5 + (-200.7) + 0 + 5 + 300 + 10 = 1114.8 is shown as 1114.
        int total = (int) (currDeposit + unCloseProfit + unExpiredCloseProfit + frozenCommission + frozenMargin + frozenMoney);//总额
        // Concatenating a double uses Double.toString, so 300 shows as "300.0" and amounts of ten
        // million or more switch to exponent form such as "1.0E7".
        viewHolder.frozenMarginText.setText("" + frozenMargin);
        viewHolder.frozenCommissionText.setText("" + frozenCommission);
        viewHolder.commissionText.setText("" + commission);
        viewHolder.frozenMoneyText.setText("" + frozenMoney);
        viewHolder.depositBalanceText.setText("" + currDeposit);
        viewHolder.totalText.setText("" + total);
        // Available is the truncated total less margin, frozen money and frozen commission, e.g.
        // (int)(1114 - 500 - 10 - 5) = 599.
        viewHolder.availableText.setText("" + (int) (total - currMargin - frozenMoney-frozenCommission));
        viewHolder.marginText.setText("" + currMargin);
        // A positive close profit gets buy_color and zero or a loss gets sale_color. The colour is
        // set on every bind so a reused view never keeps the previous row's colour.
        if (closeProfit > 0) {
            viewHolder.closeProfitText.setText("" + closeProfit);
            viewHolder.closeProfitText.setTextColor(getContext().getResources().getColor(R.color.buy_color));
        } else {
            viewHolder.closeProfitText.setText("" + closeProfit);
            viewHolder.closeProfitText.setTextColor(getContext().getResources().getColor(R.color.sale_color));
        }
        viewHolder.unCloseProfitText.setText("" + unCloseProfit);


        // BigDecimal.valueOf(double) keeps the double's shortest decimal form, printed with no exponent. A whole amount
        // such as 500.0 prints as "500", unlike the "500.0" shown by the other fields.
        viewHolder.withdrawText.setText("" + BigDecimal.valueOf(items.get(position).getWithdraw()).stripTrailingZeros().toPlainString());
        viewHolder.depositText.setText("" + BigDecimal.valueOf(items.get(position).getDeposit()).stripTrailingZeros().toPlainString());

        return view;
    }

    /**
     * Holds the thirteen TextViews found at inflation, so findViewById runs once per inflated row
     * instead of on every getView.
     */
    class AccountViewHolder {
        TextView currencyText;
        TextView totalText;
        TextView availableText;
        TextView marginText;
        TextView closeProfitText;
        TextView unCloseProfitText;
        TextView withdrawText;
        TextView depositText;
        TextView frozenMarginText;//冻结保证金
        TextView frozenCommissionText;//冻结手续费
        TextView commissionText;//手续费
        TextView frozenMoneyText;//冻结资金
        TextView depositBalanceText;
    }
}
