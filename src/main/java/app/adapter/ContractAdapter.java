/*
 * Lists market contracts as toggle buttons for marking favorites. getView shows each contract's
 * name and reads its favorite state from FavoriteManager. It draws a highlighted or plain
 * background and stores 1 or 0 in the text view's tag. A tap reads that tag to add or remove the
 * contract, then flips the background and tag in place without redrawing the list.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.FavoriteManager;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass;

public class ContractAdapter extends BaseAdapter {
    private List<RspMarketContractOuterClass.RspMarketContract> contracts;
    /**
     * The list every accessor reads. The constructor fills it from the given contracts, and addAll
     * throws NullPointerException if they are null.
     */
    private List<RspMarketContractOuterClass.RspMarketContract> visibleContracts;
    private Context context;

    public ContractAdapter(Context context, List<RspMarketContractOuterClass.RspMarketContract> contracts) {
        this.context = context;
        this.contracts = contracts;
        visibleContracts = new ArrayList<>();
        visibleContracts.addAll(contracts);
    }

    @Override
    public RspMarketContractOuterClass.RspMarketContract getItem(int arg0) {
        return visibleContracts.get(arg0);
    }

    @Override
    public int getCount() {
        return visibleContracts.size();
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContractViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contract, null);
            holder = new ContractViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ContractViewHolder) convertView.getTag();
        }
        holder.textView.setText(visibleContracts.get(position).getContractName());
        // The tag mirrors the favorite state, so the click handler can decide without asking
        // FavoriteManager again.
        if (FavoriteManager.getInstance().isFavorite(visibleContracts.get(position))) {
            holder.textView.setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);//已选中
            holder.textView.setTag(1);
        } else {
            holder.textView.setBackgroundResource(R.drawable.button_gray_stroke); //未选中
            holder.textView.setTag(0);
        }

        final ContractViewHolder finalHolder = holder;
        // A new listener is set on every bind, so the captured position always matches the
        // contract a reused row now shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Locks on the context, so toggles made through the same context run one at a
                // time.
                synchronized (context) {
                    RspMarketContractOuterClass.RspMarketContract contract = visibleContracts.get(position);
                    // Tag 0 means not a favorite, so the tap adds the contract; any other value
                    // removes it.
                    if ((Integer) v.getTag() == 0) {
                        FavoriteManager.getInstance().addContract(contract);
                        finalHolder.textView.setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);
                        finalHolder.textView.setTag(1);
                    } else {
                        FavoriteManager.getInstance().remove(contract);
                        finalHolder.textView.setBackgroundResource(R.drawable.button_gray_stroke);
                        finalHolder.textView.setTag(0);
                    }
                }
            }
        });

        return convertView;
    }

    static class ContractViewHolder {
        TextView textView;
    }


}
