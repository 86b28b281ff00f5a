/*
 * Shows a list of conditional orders passed in through the "trigger" intent extra, one row per
 * order, with contract name, status, side, trigger price and volume, stop-profit and stop-loss
 * prices, validity and insert time. initViews fills each order's contract name from the market
 * contract cache, matched on exchange, commodity and contract numbers, then reverses and sorts the
 * list in place before binding ConditionAdapter to it. While the activity is resumed,
 * ConditionReceiver listens for broadcasts whose action is the package name and merges some order
 * updates into the list. initViews uses contentListView, which only initData assigns, so initData
 * has to run first.
 */
package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RspQryConditionOrderOuterClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.dialog.MarketCache;
import app.util.ListUpdater;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Units.MyListView;
import com.garrorix.smstar.Units.MySyncHorizontalScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.RspMarketContractOuterClass;

public class ListConditionActivity extends BaseActivity implements View.OnClickListener {

    private List<RspMarketContractOuterClass.RspMarketContract> contracts;
    private MySyncHorizontalScrollView rightTitleScroll;//标题行
    private MySyncHorizontalScrollView rightContentScroll;//内容行

    private ScrollView contentScroll;//垂直
    private MyListView contentListView;//内容列表
    /**
     * Replaced in initViews by the "trigger" extra, which can leave it null; the receiver later
     * reassigns it from ListUpdater.
     */
    private ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder> orders = new ArrayList<>();
    private ConditionAdapter adapter;
    private ImageView backImage;//返回
    private SimpleDateFormat dateFormat;//时间格式化
    /**
     * Contracts keyed by exchange number, commodity number and contract number joined with no
     * separator; when several cached contracts share a key, the first one met is kept.
     */
    private Map<String, RspMarketContractOuterClass.RspMarketContract> contractsByKey = new HashMap<>();


    @Override
    public int getLayoutId() {
        return R.layout.listconditionlayout;
    }

    @Override
    protected void initViews() {
        UseDeviceSizeApplication app = (UseDeviceSizeApplication) getApplication();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        contracts = MarketCache.getInstance().getContracts();
        for (RspMarketContractOuterClass.RspMarketContract contract : contracts) {
            if (!contractsByKey.containsKey(contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo())) {
                contractsByKey.put(contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo(), contract);
            }
        }
        // The cast expects the extra to be an ArrayList of these orders; with no such extra,
        // orders becomes null, no adapter is made and the list stays empty.
        orders = (ArrayList<RspQryConditionOrderOuterClass.RspQryConditionOrder>) getIntent().getSerializableExtra("trigger");
        if (orders != null) {
            // The name lookup is skipped when the cache is empty, and an order with no matching
            // contract keeps the name it arrived with.
            if (contracts != null && !contracts.isEmpty()) {
                for (int i = 0; i < orders.size(); i++) {
                    if (contractsByKey.containsKey(orders.get(i).getExchangeNo() + orders.get(i).getCommodityNo() + orders.get(i).getContractNo())) {
                        RspMarketContractOuterClass.RspMarketContract contract = contractsByKey.get(orders.get(i).getExchangeNo() + orders.get(i).getCommodityNo() + orders.get(i).getContractNo());
                        // Protobuf messages are immutable, so the name is set on a builder copy
                        // and the rebuilt message replaces the element at the same index.
                        RspQryConditionOrderOuterClass.RspQryConditionOrder.Builder builder = orders.get(i).toBuilder();
                        builder.setContractName(contract.getContractName());
                        orders.set(i, builder.build());
                    }
                }
            }
            // The adapter keeps this same list object, so the reverse and sort below reorder the
            // rows it shows without a new adapter.
            adapter = new ConditionAdapter(ListConditionActivity.this, 0, orders);

            Collections.reverse(orders);//反转集合
            sortConditionOrders(orders);
            contentListView.setAdapter(adapter);
        }
    }

    private IntentFilter receiverFilter;
    private ConditionReceiver receiver;

    @Override
    protected void initData() {
        receiver = new ConditionReceiver();
        receiverFilter = new IntentFilter();
        // The filter matches only the package name as action, so the receiver gets just broadcasts
        // sent with that exact action.
        receiverFilter.addAction(this.getPackageName());
        backImage = (ImageView) findViewById(R.id.back);
        backImage.setOnClickListener(this);
        rightTitleScroll = (MySyncHorizontalScrollView) findViewById(R.id.rightTitleHorscrollView);
        rightContentScroll = (MySyncHorizontalScrollView) findViewById(R.id.rightContentHorscrollView);
        contentScroll = (ScrollView) findViewById(R.id.contentScrollView);
        contentListView = (MyListView) findViewById(R.id.contentListViewRight);
        // The header and content horizontal scroll views are each given the other, linking them in
        // both directions.
        rightTitleScroll.setmSyncView(rightContentScroll);
        rightContentScroll.setmSyncView(rightTitleScroll);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    class ViewHolder {

        TextView sideView;//方向  买/卖
        TextView contractNameView;//合约名
        TextView priceView;//价格
        TextView statusView;//状态
        TextView stopLossView;//止损列
        TextView stopSurplusView;//止盈列
        TextView timeConditionView;//有效期
        TextView insertTimeView;//发单时间

    }

    /**
     * Row adapter over the order list; operatorText, sideText and orderTypeText are fields shared
     * across getView calls and overwritten for each row.
     */
    public class ConditionAdapter extends ArrayAdapter<RspQryConditionOrderOuterClass.RspQryConditionOrder> {
        List<RspQryConditionOrderOuterClass.RspQryConditionOrder> orders;
        int resourceId;
        Context context;
        String operatorText = "";
        String sideText = "";
        String orderTypeText = "";

        public ConditionAdapter(Context context, int viewResourceId, List<RspQryConditionOrderOuterClass.RspQryConditionOrder> orders) {
            super(context, viewResourceId, orders);
            this.orders = orders;
            this.resourceId = viewResourceId;
            this.context = context;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            // A row is inflated and its views cached in a ViewHolder tag only when there is no
            // view to recycle; a recycled row takes its holder from the tag and has its cells set
            // again below.
            if (null == convertView) {
                holder = new ViewHolder();
                view = View.inflate(getContext(), R.layout.listconditionlist_item, null);

                holder.contractNameView = (TextView) view.findViewById(R.id.tv_item1);
                holder.statusView = (TextView) view.findViewById(R.id.tv_item2);
                holder.sideView = (TextView) view.findViewById(R.id.tv_item3);
                holder.priceView = (TextView) view.findViewById(R.id.tv_item4);
                holder.stopLossView = (TextView) view.findViewById(R.id.tv_item4_loss);
                holder.stopSurplusView = (TextView) view.findViewById(R.id.tv_item4_surp);
                holder.timeConditionView = (TextView) view.findViewById(R.id.tv_item5);
                holder.insertTimeView = (TextView) view.findViewById(R.id.tv_item6);
                view.setTag(holder);
            }
            //不为空的话在viewholder中获得这个view控件
            else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.contractNameView.setText(orders.get(position).getContractName());

            // Font size in pixels drops as the contract name grows: 9 or more characters gives 18,
            // 7 or 8 gives 22, 6 or fewer gives 24; for example an 8-character name is drawn at
            // 22.
            if (orders.get(position).getContractName().length() >= 9) {
                holder.contractNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
            } else if (orders.get(position).getContractName().length() > 6 && orders.get(position).getContractName().length() < 9) {
                holder.contractNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
            } else {
                holder.contractNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
            }

            orders.get(position).getStopSurplusAndLossStatus();
            // Each of the eight known condition states is matched by equals on the enum value and
            // given its label.
            if (orders.get(position).getConditionStatus().equals(EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE)) {
                holder.statusView.setText("待触发");
            } else if (orders.get(position).getConditionStatus().equals(EnumList.MLConditionStateType.ML_CONDITIONSTATE_SEND)) {
                holder.statusView.setText("已触发");
            } else if (orders.get(position).getConditionStatus().equals(EnumList.MLConditionStateType.ML_CONDITIONSTATE_DELETE)) {
                holder.statusView.setText("已删除");
            } else if (orders.get(position).getConditionStatus().equals(EnumList.MLConditionStateType.ML_CONDITIONSTATE_EXPIRED)) {
                holder.statusView.setText("已过期");
            } else if (orders.get(position).getConditionStatus().equals(EnumList.MLConditionStateType.ML_CONDITIONSTATE_ORDER_SUCCESS)) {
                holder.statusView.setText("下单成功");
            } else if (orders.get(position).getConditionStatus().equals(EnumList.MLConditionStateType.ML_CONDITIONSTATE_ORDER_FAIL)) {
                holder.statusView.setText("下单失败");
            } else if (orders.get(position).getConditionStatus().equals(EnumList.MLConditionStateType.ML_CONDITIONSTATE_MATCH)) {
                holder.statusView.setText("已成交");
            } else if (orders.get(position).getConditionStatus().equals(EnumList.MLConditionStateType.ML_CONDITIONSTATE_SLEEP)) {
                holder.statusView.setText("未激活");
            }

            if (orders.get(position).getDirection().equals(EnumList.MLSideType.ML_SIDE_BUY)) {
                sideText = "买";
                holder.sideView.setText("买");
            } else if (orders.get(position).getDirection().equals(EnumList.MLSideType.ML_SIDE_SELL)) {
                sideText = "卖";
                holder.sideView.setText("卖");
            }


            if (orders.get(position).getOrderType() == EnumList.MLOrderType.ML_ORDER_TYPE_MARKET) {
                orderTypeText = "市价";
            } else {
                orderTypeText = "限价";
            }
            // Trigger condition number 0 shows ">=", any other number "<="; with number 0, stop
            // price P and volume 2 the price cell reads ">=P,2手".
            if (orders.get(position).getTriggerCondition().getNumber() == 0) {
                operatorText = ">=";
            } else {
                operatorText = "<=";
            }
            holder.priceView.setText(operatorText + orders.get(position).getStopPrice() + "," + orders.get(position).getVolume() + "手");
            // Stop cells are filled only for a buy or sell row; in both cases a trigger price of 0
            // is shown as "--" and any other price as its plain text.
            if (sideText.equals("买")) {
                if (orders.get(position).getStopSurplusTriggerPrice() == 0) {
                    holder.stopSurplusView.setText("--");
                } else {
                    holder.stopSurplusView.setText(orders.get(position).getStopSurplusTriggerPrice() + "");
                }
                if (orders.get(position).getStopLossTriggerPrice() == 0) {
                    holder.stopLossView.setText("--");
                } else {
                    holder.stopLossView.setText(orders.get(position).getStopLossTriggerPrice() + "");
                }
            } else if (sideText.equals("卖")) {
                if (orders.get(position).getStopSurplusTriggerPrice() == 0) {
                    holder.stopSurplusView.setText("--");
                } else {
                    holder.stopSurplusView.setText(orders.get(position).getStopSurplusTriggerPrice() + "");
                }
                if (orders.get(position).getStopLossTriggerPrice() == 0) {
                    holder.stopLossView.setText("--");
                } else {
                    holder.stopLossView.setText(orders.get(position).getStopLossTriggerPrice() + "");
                }
            }

            // Only day-valid (GFD) and good-till-cancelled (GTC) orders get a validity label.
            if (orders.get(position).getTimeCondition().equals(EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GFD)) {
                holder.timeConditionView.setText("当日有效");
            } else if (orders.get(position).getTimeCondition().equals(EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GTC)) {
                holder.timeConditionView.setText("永久有效");
            }

            try {
                // The 'T' separator is replaced so the text matches the "yyyy-MM-dd HH:mm:ss"
                // pattern. parse(String) ignores trailing text, so anything after the seconds is
                // dropped when reformatted. If parsing fails, the stack trace is printed and the
                // cell is cleared.
                String insertTime = orders.get(position).getInsertDateTime().replace("T", " ");
                Date originalDate = dateFormat.parse(insertTime);
                String formattedTime = dateFormat.format(originalDate);
                holder.insertTimeView.setText(formattedTime);
            } catch (Exception e) {
                holder.insertTimeView.setText("");
                e.printStackTrace();
            }


            return view;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the receiver is live only
        // while the activity is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From API 33 the overload taking RECEIVER_NOT_EXPORTED is used so broadcasts from other
        // apps are not delivered; earlier versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, receiverFilter);
        }

    }

    class ConditionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The updated order is read from the "content" extra; an intent without it is ignored.
            RspQryConditionOrderOuterClass.RspQryConditionOrder o = (RspQryConditionOrderOuterClass.RspQryConditionOrder) intent.getSerializableExtra("content");
            if (o == null) {
                return;
            }
            // Only updates whose condition-status enum number is 1, 4 or 6 are merged; any other
            // status is dropped.
            if (o.getConditionStatus().getNumber() == 1 || o.getConditionStatus().getNumber() == 4 || o.getConditionStatus().getNumber() == 6) {
                // ListUpdater.update in "update" mode returns the list that is stored back into
                // orders and then re-sorted.
                orders = ListUpdater.update(orders, o, "update");
                sortConditionOrders(orders);
                // adapter is null when the activity started without a "trigger" extra, so then
                // only the list changes.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
