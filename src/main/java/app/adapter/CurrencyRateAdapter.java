/*
 * Fills a ListView with currency rows showing code, name and trade rate. Row views are reused
 * through the convertView that the ListView passes back, with the three TextViews cached in a
 * holder stored as the view's tag. Positions serve as item ids.
 */
package app.adapter;

import ML.Models.Trade.RspCurrencyOuterClass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class CurrencyRateAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty initial list is always replaced by the constructor argument, so a null argument
     * makes getCount throw.
     */
    private List<RspCurrencyOuterClass.RspCurrency> currencies = new ArrayList<>();

    public CurrencyRateAdapter(Context context, List<RspCurrencyOuterClass.RspCurrency> currencies) {
        this.context =  context;
        this.currencies = currencies;
    }

    @Override
    public int getCount() {
        return currencies.size();
    }

    @Override
    public Object getItem(int position) {
        return currencies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CurrencyRateViewHolder viewHolder = null;

        // A new row is inflated only when there is no view to recycle; otherwise the holder in the
        // tag avoids repeating the findViewById lookups.
        if (convertView == null) {

            viewHolder = new CurrencyRateViewHolder();
            // Inflated without a parent, so the ListView supplies the row's layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_huilv_item, null);

            viewHolder.codeView = (TextView) convertView.findViewById(R.id.huilv_item_daima);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.huilv_item_name);
            viewHolder.rateView = (TextView) convertView.findViewById(R.id.huilv_item_huilv);

            convertView.setTag(viewHolder);
            // Scaling runs only on a freshly inflated row, so a recycled row is never scaled
            // twice.
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (CurrencyRateViewHolder) convertView.getTag();
        }

        viewHolder.codeView.setText(currencies.get(position).getCurrencyNo());
        viewHolder.nameView.setText(currencies.get(position).getCurrencyName());
        // Appending "" turns the rate into a String, so setText shows the number itself.
        viewHolder.rateView.setText(currencies.get(position).getTradeRate()+"");

        return convertView;
    }

    class CurrencyRateViewHolder {

        TextView codeView;
        TextView nameView;
        TextView rateView;
    }
}
