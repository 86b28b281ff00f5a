/*
 * Feeds a searchable list of market contracts to an AdapterView, drawing each row with name,
 * contract number, exchange and a favourite toggle backed by FavoriteManager. The rows shown are
 * whatever the contracts field holds. The Filter copies that list once into allContracts, matches
 * a typed query against the copy on a worker thread, then swaps the matches into contracts and
 * notifies the view. Because getCount, getItem and getView all read contracts, the last published
 * filter result is what the list displays. The lock object guards every copy into or out of
 * allContracts.
 */
package app.market.search;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.FavoriteManager;
import app.util.SearchKeyHelper;
import app.util.TextFormatter;

import com.dalhwkhw.moni.R;
import com.zhy.autolayout.attr.TextSizeAttr;
import com.zhy.autolayout.utils.AutoLayoutHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass;

/**
 * 类描述：合约搜索列表
 */
public class ContractSearchAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Rows currently displayed; replaced by setContracts and by each published filter result.
     */
    private List<RspMarketContractOuterClass.RspMarketContract> contracts ;

    private LayoutInflater inflater;

    // 缓存全部合约，供过滤使用
    private ArrayList<RspMarketContractOuterClass.RspMarketContract> allContracts;

    /**
     * Created lazily by getFilter and then reused, so repeated filter calls share one Filter
     * instance.
     */
    private ContractSearchAdapter.ContractFilter contractFilter;
    /**
     * Monitor for copies between contracts and allContracts, needed because performFiltering runs
     * off the UI thread.
     */
    private final Object lock = new Object();

    public ContractSearchAdapter(Context context, List<RspMarketContractOuterClass.RspMarketContract> contracts,
                                 List<RspMarketContractOuterClass.RspMarketContract> contractsO
                                 ) {
        this.context = context;
        // Keeps a reference to the caller's list rather than copying it, so changes the caller
        // makes to it appear on the next redraw.
        this.contracts = contracts;
        this.inflater = LayoutInflater.from(context);
    }

    public List<RspMarketContractOuterClass.RspMarketContract> getContracts() {
        return contracts;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must notify. It also leaves the cached
     * allContracts untouched.
     */
    public void setContracts(List<RspMarketContractOuterClass.RspMarketContract> contracts) {
        this.contracts = contracts;
    }

    @Override
    public int getCount() {
        return contracts.size()>0?contracts.size():0;
    }

    @Override
    public Filter getFilter() {
        if (contractFilter == null) {
            contractFilter = new ContractFilter();
        }

        return contractFilter;
    }

    @Override
    public Object getItem(int position) {
        // Position indexes the current, possibly filtered, list; getItemId likewise returns the
        // position, so ids shift whenever filtering changes the rows.
        return contracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The row's views are inflated, looked up and auto-sized only when no recycled view is
        // offered; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_search, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.exchangeText = (TextView) convertView.findViewById(R.id.exhang_name);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_name_code);
            holder.exchangeCodeText = (TextView) convertView.findViewById(R.id.exhang_name_code);
            //收藏
            holder.collectIcon = (ImageView) convertView.findViewById(R.id.iv_collect);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are styled by name length: a name of 12 or more characters gets 21 px text on the
        // name, code and exchange views, while an 11-character name takes the else branch with
        // size 26.
        final RspMarketContractOuterClass.RspMarketContract contract = contracts.get(position);

        //有些字太长了，需要放小一点
        if (contract.getContractName().length()>=12) {
            ((AutoLayoutHelper.AutoLayoutParams) holder.nameText.getLayoutParams()).getAutoLayoutInfo().addAttr(new TextSizeAttr(21,0,0));
            ((AutoLayoutHelper.AutoLayoutParams) holder.codeText.getLayoutParams()).getAutoLayoutInfo().addAttr(new TextSizeAttr(21,0,0));
            ((AutoLayoutHelper.AutoLayoutParams) holder.exchangeText.getLayoutParams()).getAutoLayoutInfo().addAttr(new TextSizeAttr(21,0,0));

            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,21);
            holder.codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,21);
            holder.exchangeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,21);

            holder.nameText.setText(contract.getContractName());
            holder.codeText.setText("(" + contract.getContractNo()+ ")");
            holder.exchangeText.setText(contract.getExchangeNo());
        }else {

            ((AutoLayoutHelper.AutoLayoutParams) holder.nameText.getLayoutParams()).getAutoLayoutInfo().addAttr(new TextSizeAttr(26,0,0));
            ((AutoLayoutHelper.AutoLayoutParams) holder.codeText.getLayoutParams()).getAutoLayoutInfo().addAttr(new TextSizeAttr(26,0,0));
            ((AutoLayoutHelper.AutoLayoutParams) holder.exchangeText.getLayoutParams()).getAutoLayoutInfo().addAttr(new TextSizeAttr(26,0,0));

            holder.nameText.setText(contract.getContractName());
            holder.codeText.setText("(" + contract.getContractNo()+ ")");
            holder.exchangeText.setText(contract.getExchangeNo());
        }

        // The icon's tag records the favourite state, 1 for saved and 0 for not, so the click
        // handler can toggle without asking FavoriteManager again.
        boolean isCollect = FavoriteManager.getInstance().isFavorite(contract);
        if (isCollect) {
            holder.collectIcon.setImageResource(R.drawable.ic_yishoucang);
            holder.collectIcon.setTag(1);
        } else {
            holder.collectIcon.setImageResource(R.drawable.ic_weishoucang);
            holder.collectIcon.setTag(0);
        }
        // A fresh listener is attached on every bind, replacing the one left from the row's
        // previous use.
        holder.collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Integer tag = (Integer) v.getTag();
                // The contract is looked up at click time using the bound position, so it is
                // whatever sits at that index in the list published at that moment.
                final RspMarketContractOuterClass.RspMarketContract currentContract = contracts.get(position);
                int newTag = 1;
                if (tag == 0) {
                    FavoriteManager.getInstance().addContract(currentContract);
                    newTag = 1;
                    ((ImageView)v).setImageResource(R.drawable.ic_yishoucang);
                } else {
                    FavoriteManager.getInstance().remove(currentContract);
                    newTag = 0;
                    ((ImageView)v).setImageResource(R.drawable.ic_weishoucang);
                }

                // Stores the flipped state so the next click reverses this one: tag 0 adds the
                // favourite and becomes 1, and tag 1 removes it and becomes 0.
                v.setTag(newTag);
            }
        });

        return convertView;
    }


    /**
     * Per-row view references kept in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    public class ViewHolder {
        TextView nameText;
        TextView exchangeText;
        TextView codeText;
        TextView exchangeCodeText;
        ImageView collectIcon;
    }

    /**
     * As android.widget.Filter arranges, performFiltering runs on a worker thread and
     * publishResults on the UI thread. Only publishResults assigns contracts.
     */
    private class ContractFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            //把所有合约添加到一个专门的地方缓存起来
            if (allContracts ==null){
                // The cache is built only on the first filtering pass, and a null contracts list
                // yields an empty cache. Later passes, including empty queries, search that same
                // copy even if contracts has changed since.
                synchronized (lock) {
                    // 原列表不为空时才复制
                    allContracts = new ArrayList<RspMarketContractOuterClass.RspMarketContract>();
                    if (contracts != null) {
                        allContracts.addAll(contracts);
                    }
                }
            }

            //如果没有输入
            if (prefix == null || prefix.length() == 0) {
                // An empty or null query returns a copy of the whole cache, which restores the
                // unfiltered list.
                ArrayList<RspMarketContractOuterClass.RspMarketContract> list;
                synchronized (lock) {
                    list = new ArrayList<RspMarketContractOuterClass.RspMarketContract>();
                    if (allContracts != null) {
                        list.addAll(allContracts);
                    }
                }
                results.values = list;
                results.count = list.size();
            } else {

                    // Matching ignores case because both the query and each field are lowercased.
                    String prefixString = prefix.toString().toLowerCase();

                    ArrayList<RspMarketContractOuterClass.RspMarketContract> values;

                    //利用名字去缓存好的全部的物品里面匹配相关联的物品要
                    synchronized (lock) {
                        // Copying the cache under the lock lets the loop below iterate without
                        // holding it.
                        values = new ArrayList<RspMarketContractOuterClass.RspMarketContract>();
                        if (allContracts != null) {
                            values.addAll(allContracts);
                        }
                    }
                    int count = values.size();
                    ArrayList<RspMarketContractOuterClass.RspMarketContract> newValues = new ArrayList<RspMarketContractOuterClass.RspMarketContract>();

                    // A contract matches if its lowercased name, exchange number or contract
                    // number contains the query, or if SearchKeyHelper.toSearchKey of the name
                    // does. For example, the query "Au" becomes "au", and a contract number "AU12"
                    // lowercases to "au12", which contains it, so that contract is added.
                    for (int i = 0; i < count; i++) {
                        try {
                            RspMarketContractOuterClass.RspMarketContract contract = values.get(i);
                            String exchangeName = contract.getExchangeNo().toString().toLowerCase();
                            String contractNo = contract.getContractNo().toString().toLowerCase();
                            String contractName = contract.getContractName().toString().toLowerCase();

                            if (contractName.startsWith(prefixString) || contractName.indexOf(prefixString.toString()) != -1
                                    || exchangeName.startsWith(prefixString) ||exchangeName.indexOf(prefixString) != -1
                                    || contractNo.startsWith(prefixString) || contractNo.indexOf(prefixString) != -1
                                    ||SearchKeyHelper.toSearchKey(contractName).contains(prefixString) || contractName.indexOf(prefixString) != -1){
                                // Logs each hit at error level with the formatted name and the
                                // query.
                                Log.e("performFiltering: ", TextFormatter.format(contractName) + "/*/" + prefixString);
                                newValues.add(contract);
                            }else {
                                //拆分名字检索
                                String[] words = contractName.split(" ");
                                // Fallback: the name is split on single spaces, and the contract
                                // is added at the first word that starts with the query, so it is
                                // added only once.
                                final int wordCount = words.length;

                                for (int k = 0; k < wordCount; k++) {
                                    final String word = words[k];

                                    if (word.startsWith(prefixString)) {
                                        newValues.add(contract);
                                        break;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any exception while reading a contract ends the whole loop.
                            // Contracts after the failing one are skipped, and only the earlier
                            // matches are returned.
                            e.printStackTrace();
                            break;
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {

            //调用filter方法后会执行这里的代码，这里就是UI界面的处理了
            //把过滤后的合同赋值给原来的合同，然后通知数据源改变，然后UI就会自动更新了
            contracts = (List<RspMarketContractOuterClass.RspMarketContract>) results.values;
            // A non-empty result refreshes the list. An empty one calls notifyDataSetInvalidated,
            // which tells the view the data is no longer valid rather than merely changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

}
