/*
 * Backs a list of exchange names where one row can be marked as selected. The adapter keeps its
 * own copy of the exchanges. The selected row gets a fixed colour and the other rows get the theme
 * text colour. Names of nine or more characters are drawn at a smaller size. setSelectedPosition
 * redraws the list at once, but setExchanges does not.
 */
package exchangelist;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.theme.ThemeUtils;

import com.dalhwkhw.moni.R;
import com.zhy.autolayout.attr.TextSizeAttr;
import com.zhy.autolayout.utils.AutoLayoutHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketExchangeOuterClass;

public class ExchangeAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The adapter's own copy, so later changes to a caller's list do not reach it.
     */
    private List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges = new ArrayList<>();
    /**
     * -1 means that no row is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * Shared across getView calls; it is only meaningful within the call that set it.
     */
    ViewHolder holder;

    public ExchangeAdapter(Activity context,
            List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges) {
        this.activity = context;
        if (exchanges != null && exchanges.size() > 0) {
            this.exchanges.addAll(exchanges);
        }
    }

    /**
     * A null list leaves the current items in place; callers must call notifyDataSetChanged
     * themselves.
     */
    public void setExchanges(List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges) {
        if (exchanges != null) {
            this.exchanges.clear();
            this.exchanges.addAll(exchanges);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (exchanges != null && exchanges.size() > 0) {
            return exchanges.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
            if (exchanges != null && exchanges.size() > 0) {
            return exchanges.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the exchange's request id, not from its position.
        return exchanges.get(position).getBaseInfo().getRequestId();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in its tag; only new rows are inflated and
        // auto-sized.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(this.activity).inflate(R.layout.content_item, null);
            holder.nameText = convertView.findViewById(R.id.item_textview);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Positions beyond the list leave the row unchanged.
            if (exchanges != null && position < exchanges.size()) {
                if (selectedPosition == position) {
                    holder.nameText.setTextColor(activity.getResources().getColor(R.color.not_market));
                } else {
                    holder.nameText.setTextColor(ThemeUtils.getThemeAttrData(this.activity, R.attr.color_text_white_or_black));
                }
                // 名称较长时使用较小字号
                if (this.exchanges.get(position).getExchangeName().length() >= 9) {
                    // The TextSizeAttr value (23 here, 26 for short names) is registered so that
                    // AutoLayout scales the text; the long-name branch also sets 23 px directly.
                    AutoLayoutHelper.AutoLayoutParams info = (AutoLayoutHelper.AutoLayoutParams) holder.nameText.getLayoutParams();
                    info.getAutoLayoutInfo().addAttr(new TextSizeAttr(23, 0, 0));
                    holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 23);
                    holder.nameText.setText(this.exchanges.get(position).getExchangeName());
                } else {
                    AutoLayoutHelper.AutoLayoutParams info2 = (AutoLayoutHelper.AutoLayoutParams) holder.nameText.getLayoutParams();
                    info2.getAutoLayoutInfo().addAttr(new TextSizeAttr(26, 0, 0));
                    holder.nameText.setText(this.exchanges.get(position).getExchangeName());
                }
            }
        } catch (Exception ignored) {
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView nameText;
    }

}
