/*
 * Keeps a rolling list of trade records for the current contract, built by comparing successive
 * market snapshots. postMarketList hands snapshot lists to the handler as message 1.
 * handleMarketList keeps only the snapshot whose exchange + commodity + instrument key matches the
 * contract, and publishDelta compares it with the previous snapshot for that key. When total
 * volume has risen, publishDelta builds a record from the volume, open-interest and price changes,
 * classifies it in setPositionEffect and posts it back as message 13. addRecord then pushes that
 * record to the front of tailList, which is capped at maxRows. The adapter that displays tailList
 * is created only in refreshContract.
 */
package app.position;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtils;
import app.util.DensityUtil;
import app.util.PriceFormatter;
import widget.RecyclerSetup;

import com.dalhwkhw.moni.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Adapter.DealDetailsAdapter;
import com.zhy.autolayout.config.AutoLayoutConifg;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import marketfront.api.Models.HandicapResponseOuterClass;
import marketfront.api.Models.MarketEnumList;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

public class DealDetailFragment extends BaseFragment3 {


    private Context context;
    /**
     * Upper bound on tailList's size; it stays 0 until loadData calls computeMaxRows.
     */
    private int maxRows;
    @ViewInject(R.id.rv_deal_tails)
    private RecyclerView recyclerView;
    private DealDetailsAdapter adapter;
    /**
     * Newest record first; the same list is handed to the adapter through setItems, so in-place
     * changes show up on notifyDataSetChanged.
     */
    private LinkedList<HandicapResponseOuterClass.HandicapResponse> tailList = new LinkedList<>();
    /**
     * Static, so every instance shares the pre-settlement price from the most recent matching
     * snapshot.
     */
    public static double preSettlementPrice;
    private MarketActivity marketActivity;
    private UseDeviceSizeApplication app;
    private PriceFormatter dataSource;
    /**
     * Lint's ValidFragment check flags non-default fragment constructors, because the framework
     * recreates fragments through the no-argument one and a contract passed here would not survive
     * that.
     */
    @SuppressLint("ValidFragment")
    public DealDetailFragment(RspMarketContractOuterClass.RspMarketContract contract) {
        this.contract = contract;
    }

    public DealDetailFragment() { }

    @Override
    public void onPrepare() { }

    @Override
    public void initViews() {
        this.context = getContext();
        RecyclerSetup.setup(context, recyclerView);
        recyclerView.setHasFixedSize(true);
    }


    /**
     * Both handler cases drop their message while this is null.
     */
    private RspMarketContractOuterClass.RspMarketContract contract;

    @Override
    protected void loadData() {
        // marketActivity is set in onAttach; until then nothing loads and maxRows stays 0.
        if (marketActivity != null) {
            contract = marketActivity.getContract();
            if (contract != null) {
                dataSource = new PriceFormatter(context, contract.getExchangeNo(), contract.getCommodityNo(), marketActivity.getCommodityMap());
                Log.e("loadData: ",""+dataSource.getFormatInfo());
            }
            app = (UseDeviceSizeApplication) marketActivity.getApplication();
            // An exception from initLoad is swallowed so that maxRows is still computed
            // afterwards.
            try {
                initLoad();
            } catch (Exception e) {
            }
            maxRows = computeMaxRows();
        }
    }

    private void initLoad() {

    }


    /**
     * Message 1 carries a list of snapshots and message 13 carries one built record; both use the
     * bundle key "event13".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            switch (code) {
                case 1:
                    if (contract == null) {
                        return;
                    }
                    handleMarketList(msg);
                    break;
                case 13:
                    if (contract == null) {
                        return;
                    }
                    HandicapResponseOuterClass.HandicapResponse record = (HandicapResponseOuterClass.HandicapResponse) msg.getData().getSerializable("event13");
                    // Records whose exchange + commodity + instrument key differs from the current
                    // contract are dropped, for example ones queued before a contract switch.
                    String futureId = record.getExchangeID() + record.getCommodityNo() + record.getInstrumentID();
                    String contractId = contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo();
                    if (!futureId.equals(contractId)) {
                        return;
                    }
                    addRecord(record);
            }
        }

    };


    /**
     * Previous snapshot per contract key. It is cleared on a contract switch, so the first
     * snapshot after a switch only seeds the map.
     */
    private HashMap<String, SendMarketResposeOuterClass.SendMarketRespose> lastResponses= new HashMap<>();
    /**
     * The new snapshot is stored before the null check, so the first call for a key records it and
     * returns. Example: total volume 1200→1205, open interest 800→803 and last price 10.0→10.5
     * give volume 5, ZCVolume 3 and price change +0.5.
     */
    private void publishDelta(String future, SendMarketResposeOuterClass.SendMarketRespose respose){
        SendMarketResposeOuterClass.SendMarketRespose pre =lastResponses.get(future);
        lastResponses.put(future, respose);
        if(pre == null) return;
        int volumeDelta = respose.getTotalVolume() - pre.getTotalVolume();
        // No record is produced unless total volume increased.
        if(volumeDelta >0 ){
            double zcVolumeDelta = respose.getOpenInterest() - pre.getOpenInterest();
            double priceDelta = respose.getLastPrice() - pre.getLastPrice();
            // "1" marks a trade whose last price equals the first ask price.
            String bs = respose.getAskPrice1() == respose.getLastPrice()?"1":"0";
            HandicapResponseOuterClass.HandicapResponse.Builder builder = HandicapResponseOuterClass.HandicapResponse.newBuilder();
            builder.setCommodityNo(respose.getCommodityNo());
            builder.setExchangeID(respose.getExchangeID());
            builder.setInstrumentID(respose.getInstrumentID());
            builder.setLastPrice(respose.getLastPrice());
            builder.setUpdateTime(DateUtils.formatTime(DateUtils.parse(respose.getUpdateTime())));
            builder.setTotalVolume(respose.getTotalVolume());
            builder.setPriceUpDown(priceDelta);
            builder.setVolume(volumeDelta);
            // Casting to int drops any fraction of the open-interest change.
            builder.setZCVolume((int)zcVolumeDelta);
            builder.setTradingDay(respose.getTradingDay());
            setPositionEffect(builder, bs);
            HandicapResponseOuterClass.HandicapResponse  rec = builder.build();

            Message msg = new Message();
            msg.what = 13;
            Bundle bundle = new Bundle();
            bundle.putSerializable("event13", rec);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }


    /**
     * Zero open-interest change is an exchange, classed by price direction. A rise equal to the
     * volume is BothOpen; any other rise is BuyOpen when bs is "1", else SellOpen. A fall equal to
     * the volume is BothCover; any other fall is SellCover for "1", else BuyCover. Example: volume
     * 5, ZCVolume 3, bs "1" gives BuyOpen; ZCVolume −5 with volume 5 gives BothCover.
     */
    private void setPositionEffect(HandicapResponseOuterClass.HandicapResponse.Builder builder, String bs) {
        MarketEnumList.MLMarketTradeRecordPositionEffectType positionEffect;

            if (builder.getZCVolume() == 0) {
                if (builder.getPriceUpDown() > 0) {
                    positionEffect = MarketEnumList.MLMarketTradeRecordPositionEffectType.BuyExchange;
                } else if (builder.getPriceUpDown() < 0) {
                    positionEffect = MarketEnumList.MLMarketTradeRecordPositionEffectType.SellExchange;
                } else {
                    positionEffect = MarketEnumList.MLMarketTradeRecordPositionEffectType.BothExchange;
                }
            } else if (builder.getZCVolume() > 0) {
                if (builder.getZCVolume() == builder.getVolume()) {
                    positionEffect = MarketEnumList.MLMarketTradeRecordPositionEffectType.BothOpen;
                } else if (bs.equals("1")) {
                    positionEffect = MarketEnumList.MLMarketTradeRecordPositionEffectType.BuyOpen;
                } else {
                    positionEffect = MarketEnumList.MLMarketTradeRecordPositionEffectType.SellOpen;
                }
            } else {
                if (builder.getZCVolume() == -builder.getVolume()) {
                    positionEffect = MarketEnumList.MLMarketTradeRecordPositionEffectType.BothCover;
                } else if (bs.equals("1")) {
                    positionEffect = MarketEnumList.MLMarketTradeRecordPositionEffectType.SellCover;
                } else {
                    positionEffect = MarketEnumList.MLMarketTradeRecordPositionEffectType.BuyCover;
                }
            }

            builder.setPositionEffectType(positionEffect);
        }

    /**
     * 计算显示最多有多少条成交记录
     */
    private int computeMaxRows() {
        // 这里计算可绘制的区域高度
        int myheight = AutoLayoutConifg.getInstance().getScreenHeight();
        // The drawable height is the screen height minus the status bar and three fixed bars (80,
        // 90 and 80 percent-height units).
        int statusbarHeight = DensityUtil.getStatusBarHeight(context);
        int rowHeight = DensityUtil.dp2px(context, 40);
        int toolbarHeight = AutoUtils.getPercentHeightSize(80);
        int indicatorHeight = AutoUtils.getPercentHeightSize(90);
        int chartToolBoxHeight = AutoUtils.getPercentHeightSize(80);
        int areaHeight = myheight - statusbarHeight ;
        areaHeight -= toolbarHeight;
        areaHeight -= indicatorHeight;
        areaHeight -= chartToolBoxHeight;
        // Integer division floors, and one row is held back. Example: a 1600 px area with 120 px
        // rows gives 13 − 1 = 12.
        return areaHeight / rowHeight - 1;
    }


    /**
     * Below the cap the record is only prepended; at or above it the oldest record is removed
     * first, so the size never passes maxRows. Exceptions are printed and the list keeps its
     * earlier state.
     */
    private void addRecord(HandicapResponseOuterClass.HandicapResponse record) {
        try {
            if (tailList.size() < maxRows) {
                tailList.addFirst(record);
                adapter.notifyDataSetChanged();
            } else if (tailList.size() >= maxRows) {
                tailList.removeLast();
                tailList.addFirst(record);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void handleMarketList(Message msg) {
        try {
            // The cast is unchecked; it relies on postMarketList storing a List under this key.
            List<SendMarketResposeOuterClass.SendMarketRespose> records = (List<SendMarketResposeOuterClass.SendMarketRespose>) msg.getData()
                    .getSerializable("event13");
            for (SendMarketResposeOuterClass.SendMarketRespose respose : records) {
                String future = respose.getExchangeID() + respose.getCommodityNo() + respose.getInstrumentID();
                String contractId = contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo();
                if (future.equals(contractId)) {
                    preSettlementPrice = respose.getPreSettlementPrice();
                    // The key passed equals `future`, since only matching snapshots reach this
                    // line.
                    publishDelta(contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo(), respose);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Null or empty lists are ignored. The list must be Serializable at runtime, or the cast below
     * throws ClassCastException.
     */
    public void postMarketList(List<SendMarketResposeOuterClass.SendMarketRespose> records) {
        if (records != null && !records.isEmpty()) {
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable("event13", (Serializable) records);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }


    /**
     * 切换合约时，切换成交明细
     */
    public void refreshContract(RspMarketContractOuterClass.RspMarketContract contract) {
        //切换合约时，清空数据
        this.contract = contract;
        // Both collections are cleared so that records and deltas from the previous contract
        // cannot mix with the new one.
        tailList.clear();
        lastResponses.clear();
        if (contract != null && marketActivity != null) {
            // Without a contract or an activity, the new adapter gets the previous dataSource,
            // which may be null.
            dataSource = new PriceFormatter(context, contract.getExchangeNo(), contract.getCommodityNo(), marketActivity.getCommodityMap());
            Log.e("loadData: ",""+dataSource.getFormatInfo());
        }
        // A fresh adapter is created on every switch; it is attached only if the view has already
        // been injected.
        adapter = new DealDetailsAdapter(context, dataSource);
        adapter.setItems(tailList);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MarketActivity, or this cast throws ClassCastException.
        marketActivity = (MarketActivity) getActivity();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Removing pending messages stops queued snapshots and records from touching the list
            // or adapter after the view is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public View createView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.rundownitemdeallayout, null);
        // Fills the @ViewInject fields; recyclerView stays null until this runs.
        ViewUtils.inject(this, v);
        return v;
    }


}
