package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RspBalanceBillOuterClass;
import ML.Models.Trade.RspOrderOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspRemoveStopSurplusAndLossOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import ML.Models.Trade.RtnOrderOuterClass;
import ML.Models.Trade.RtnPositionDetailOuterClass;
import ML.Models.Trade.RtnTradeOuterClass;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import callback.ResponseCallback;
import com.dalhwkhw.moni.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.MyselfRspQryStopSurplusAndLossOuterClass;
import com.garrorix.smstar.Units.NetStatusView;
import com.garrorix.smstar.Weight.OrderOptionPopup;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;
import app.position.MarketTradeFragment;
import app.position.OrderFragment;
import app.position.PositionFragment2;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import marketfront.api.Models.SendMarketResposeOuterClass;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.util.ActivityLogger;
import app.util.DateUtils;
import util.EventMessages;
import app.util.MarketDataManager;

public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    @ViewInject(R.id.Kline)
    private RadioButton kline;

    @ViewInject(R.id.tv_title)
    private TextView title;

    @ViewInject(R.id.codes)
    private TextView combinedContract;

    private ResponseCallback<RspPositionDetailOuterClass.RspPositionDetail> responseCallback5;
    private ResponseCallback<RtnPositionDetailOuterClass.RtnPositionDetail> rtnPositionDetailResponseCallback;

    @ViewInject(R.id.iv_stop_loss)
    private ImageView iv_stop_loss;

    private RefreshCallback listDataChanged;

    @ViewInject(R.id.nsv_status)
    private NetStatusView netStatusView;

    private boolean isProfitInBaseCurrency;
    private OrderOptionPopup popup;
    private SendMarketResposeOuterClass.SendMarketRespose marketRespose;

    private ResponseCallback<RspBalanceBillOuterClass.RspBalanceBill> responseCallback;
    private ResponseCallback<RspRemoveStopSurplusAndLossOuterClass.RspRemoveStopSurplusAndLoss> rspRemoveStopSurplusAndLossResponseCallback;

    private int index;
    private double lastProfit;//最后浮动盈亏

    @ViewInject(R.id.ll_title_bar)
    private LinearLayout ll_title_bar;

    private OrderFragment mAccountSession;
    private Boolean hasOrderSingleLine;
    private Boolean hasStopSurplusSingleLine;
    private Boolean hasTradeSingleLine;

    @ViewInject(R.id.check_ll)
    private AutoRelativeLayout check_ll;

    private SimpleDateFormat formatter;
    private float dragFactor3;
    private ArrayList<AgreementInfoBean> agreementList;
    private ArrayList<AgreementInfoBean> agreements;
    private List<MyselfRspQryStopSurplusAndLossOuterClass> stopSurplusList;
    private Handler handler7;
    private boolean isLoadBalanceBill;
    private boolean isBalanceBillReq;
    private boolean isRealtimeProfit;
    int _flag;
    boolean refreshFlag;
    private ArrayList<RspOrderOuterClass.RspOrder> orders;
    private ArrayList<RspTradeOuterClass.RspTrade> _tradeCombineList;//合并
    private ArrayList<RspTradeOuterClass.RspTrade> _tradeOriginalList;
    private boolean isInitialized;
    EnumList.MLCommodityType von;
    EnumList.MLPositionEffectType oft;

    public interface RefreshCallback {
        public void refresh();
    }

    /*
    交易list添加或更新
    * */
    public void updateTradeList(final RtnTradeOuterClass.RtnTrade onRtntrade) {
        if (_tradeOriginalList==null) {
            _tradeOriginalList = new ArrayList<RspTradeOuterClass.RspTrade>();
        }
        // Both the detail and merged lists are rebuilt under this lock, and the null check on the
        // push comes after the lock is taken.
        synchronized (_tradeOriginalList) {
            if (onRtntrade == null){
                return;
            }
            if(!onRtntrade.getBaseInfo().getBlsLast()) {
                if (_tradeOriginalList != null && _tradeOriginalList.size() > 0) {
                    // Only a trade not already in the list is added; a repeated push leaves the
                    // details as they are.
                    if (indexOfTrade(_tradeOriginalList, null, onRtntrade) == -1) {
                        // The list always ends with a summary row, so the newest trade replaces
                        // that row and a fresh summary is appended below. An update arriving while
                        // the list is still empty changes nothing here.
                        _tradeOriginalList.remove(_tradeOriginalList.size() - 1);
                        int volume = resolveVolume(onRtntrade);
                        double closePro = resolveCloseProfit(onRtntrade);
                        _tradeOriginalList.add(_tradeOriginalList.size(), toRspTrade(onRtntrade, volume,closePro));
                        if (isProfitInBaseCurrency) {
                            //修改为基础货币
                            int size = _tradeOriginalList.size();
                            RspTradeOuterClass.RspTrade old = _tradeOriginalList.get(size - 1);
                            RspTradeOuterClass.RspTrade.Builder builder =  old.toBuilder();
                            // Commission and close profit are scaled by the trade rate, e.g.
                            // commission 2.5 at rate 7.0 becomes 17.5.
                            double l1 = builder.getCommission() * old.getTradeRate_();
                            builder.setCommission(l1);
                            double l2 = builder.getCloseProfit() * old.getTradeRate_();
                            builder.setCloseProfit(l2);
                            RspTradeOuterClass.RspTrade rspTrade = builder.build();
                            // Rate and dot are set on the built message rather than the builder,
                            // so they are copied across by hand.
                            rspTrade.setTradeRate_(old.getTradeRate_());
                            rspTrade.setMarketDot_(old.getMarketDot_());
                            _tradeOriginalList.set(_tradeOriginalList.size() - 1, rspTrade);
                        }
                    }

                    if (_tradeOriginalList != null && _tradeOriginalList.size() > 0) {
                        int totalVolume = 0;
                        for (int zz = 0; zz < _tradeOriginalList.size(); zz++) {
                            totalVolume += _tradeOriginalList.get(zz).getVolume();
                        }
                        RspTradeOuterClass.RspTrade.Builder b = RspTradeOuterClass.RspTrade.newBuilder();
                        b.setExchangeNo("");
                        b.setCommodityNo("");
                        b.setContractNo("");
                        // The summary row has empty identifiers and zero money fields. Its name
                        // counts the detail rows and its volume sums them, e.g. trades of 3 and 2
                        // lots give "汇总(2)" with volume 5.
                        b.setContractName("汇总("+ _tradeOriginalList.size()+")");
                        b.setCurrencyNo("");
                        b.setExchangeName("");
                        b.setCommodityType(von);
                        b.setVolume(totalVolume);
                        b.setCloseProfit(0);
                        b.setPrice(0);
                        b.setCommission(0);
                        b.setDirection(EnumList.MLSideType.ML_SIDE_BUY);
                        b.setServiceTradeTime("");
                        _tradeOriginalList.add(_tradeOriginalList.size(), b.build());
                        if(_tradeCombineList!=null){
                            _tradeCombineList.clear();
                        }
                        Map<String, ArrayList<RspTradeOuterClass.RspTrade>> mapTrade = new HashMap<>();
                        if (_tradeOriginalList != null && _tradeOriginalList.size() > 0) {
                            // The bound stops one short so the trailing summary row is never
                            // grouped. The key joins exchange, commodity, contract, direction
                            // number and position effect number.
                            for (int i = 0; i < _tradeOriginalList.size()-1; i++) {  //按照合约组合键分区   <key组合键,集合value>
                                ArrayList<RspTradeOuterClass.RspTrade> m;
                                if (mapTrade.containsKey(_tradeOriginalList.get(i).getExchangeNo() + _tradeOriginalList.get(i).getCommodityNo() + _tradeOriginalList.get(i).getContractNo() + _tradeOriginalList.get(i).getDirection().getNumber() + _tradeOriginalList.get(i).getPositionEffect().getNumber())) {
                                    m = mapTrade.get(_tradeOriginalList.get(i).getExchangeNo() + _tradeOriginalList.get(i).getCommodityNo() + _tradeOriginalList.get(i).getContractNo() + _tradeOriginalList.get(i).getDirection().getNumber() + _tradeOriginalList.get(i).getPositionEffect().getNumber());
                                    ((ArrayList<RspTradeOuterClass.RspTrade>) m).add(_tradeOriginalList.get(i));
                                } else {
                                    m = new ArrayList<RspTradeOuterClass.RspTrade>();
                                    m.add(_tradeOriginalList.get(i));
                                    mapTrade.put(_tradeOriginalList.get(i).getExchangeNo() + _tradeOriginalList.get(i).getCommodityNo() + _tradeOriginalList.get(i).getContractNo() + _tradeOriginalList.get(i).getDirection().getNumber() + _tradeOriginalList.get(i).getPositionEffect().getNumber(), m);
                                }
                            }
                        }

                        for (Map.Entry<String, ArrayList<RspTradeOuterClass.RspTrade>> entry : mapTrade.entrySet()) {//取出每个分组并相加
                            ArrayList<RspTradeOuterClass.RspTrade> tl = entry.getValue();
                            String exchangeNo = null;
                            String commodityNo = null;
                            String contractNo = null;
                            String contractName = null;
                            String currencyNo = null;
                            String exchangeName = null;
                            EnumList.MLSideType direction = null;
                            double closePrice = 0,commission = 0,tradeRate = 0,savePrice = 0;
                            int volume = 0,marketDot = 0;
                            String tradeDateTime = null;

                            // Summed fields add up over the group. Every other field keeps the
                            // value of the group's last trade.
                            for (int j = 0; j < tl.size(); j++) {
                                exchangeNo = tl.get(j).getExchangeNo();
                                commodityNo = tl.get(j).getCommodityNo();
                                contractName = tl.get(j).getContractName();
                                contractNo = tl.get(j).getContractNo();
                                currencyNo = tl.get(j).getCurrencyNo();
                                exchangeName = tl.get(j).getExchangeName();
                                // This writes the fields von and oft, not locals. The summary rows
                                // built next take von from whichever group the HashMap visited
                                // last.
                                von = tl.get(j).getCommodityType();
                                oft = tl.get(j).getPositionEffect();
                                closePrice += tl.get(j).getCloseProfit();
                                volume += tl.get(j).getVolume();
                                savePrice += tl.get(j).getPrice() * tl.get(j).getVolume();
                                tl.get(j).getLocalMatchNo();
                                direction = tl.get(j).getDirection();
                                commission += tl.get(j).getCommission();
                                // The first usable time is kept as it is. After that, the current
                                // trade's time replaces it when DateUtils.timeDiff of kept and
                                // current is positive. The "T" separator is swapped for a space
                                // before parsing, and a parse failure keeps the previous value.
                                if(tradeDateTime==null||tradeDateTime.isEmpty()||formatter==null) {
                                    tradeDateTime = tl.get(j).getTradeDateTime();
                                } else {
                                    try {
                                        Date tmpDate = formatter.parse(tradeDateTime.replace("T", " "));
                                        if(DateUtils.timeDiff(tmpDate, formatter.parse(tl.get(j).getTradeDateTime().replace("T", " ")))>0 ){
                                            tradeDateTime = tl.get(j).getTradeDateTime();
                                        }

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                marketDot = tl.get(j).getMarketDot_();
                                tradeRate = tl.get(j).getTradeRate_();
                            }
                            RspTradeOuterClass.RspTrade.Builder builder = RspTradeOuterClass.RspTrade.newBuilder();
                            builder.setExchangeNo(exchangeNo);
                            builder.setCommodityNo(commodityNo);
                            builder.setContractNo(contractNo);
                            builder.setContractName(contractName);
                            builder.setCurrencyNo(currencyNo);
                            builder.setExchangeName(exchangeName);
                            builder.setCommodityType(von);
                            builder.setVolume(volume);
                            builder.setCloseProfit(closePrice);
                            builder.setCommission(commission);
                            // This is the volume-weighted average price, e.g. 2 lots at 100 and 1
                            // lot at 103 give 303 / 3 = 101. If a group's volume sums to 0, the
                            // double division yields NaN or Infinity rather than throwing.
                            double d = savePrice/volume;
                            builder.setPrice(d);
                            builder.setDirection(direction);
                            builder.setTradeDateTime(tradeDateTime);
                            builder.setPositionEffect(oft);
                            RspTradeOuterClass.RspTrade p = builder.build();
                            p.setMarketDot_(marketDot);
                            p.setTradeRate_(tradeRate);
                            _tradeCombineList.add(p);
                        }
                        int totalVolume2;
                        if (_tradeCombineList != null) {
                            totalVolume2 = 0;
                            for (int zz = 0; zz < _tradeCombineList.size(); zz++) {
                                totalVolume2 += _tradeCombineList.get(zz).getVolume();
                            }
                        } else {
                            totalVolume2 = 0;
                        }
                        // The merged list gets its own trailing summary row, counted over the
                        // merged groups only.
                        RspTradeOuterClass.RspTrade.Builder b2 = RspTradeOuterClass.RspTrade.newBuilder();
                        b2.setExchangeNo("");
                        b2.setCommodityNo("");
                        b2.setContractNo("");
                        b2.setContractName("汇总("+ _tradeCombineList.size()+")");
                        b2.setCurrencyNo("");
                        b2.setExchangeName("");
                        b2.setCommodityType(von);
                        b2.setVolume(totalVolume2);
                        b2.setCloseProfit(0);
                        b2.setPrice(0);
                        b2.setCommission(0);
                        b2.setDirection(EnumList.MLSideType.ML_SIDE_BUY);
                        b2.setServiceTradeTime("");
                        _tradeCombineList.add(_tradeCombineList.size(), b2.build());
                    }
                }
            }else{
                // A push flagged as last closes the batch: both lists are sorted newest first and
                // sizes are logged, with no trade added.
                if(_tradeCombineList != null && _tradeOriginalList != null) {
                    sortTradesByTime(_tradeCombineList);
                    sortTradesByTime(_tradeOriginalList);
                    ActivityLogger.getInstance(this).log("下单版页面接收到成交推送:成交合计集合长度为" + _tradeCombineList.size() + ",成交明细集合长度为" + _tradeOriginalList.size());
                }
            }
        }
    }

    public void requestBalanceBill() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().queryBalanceBill(responseCallback, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean ok) {
                    onBalanceBillResult(ok);
                }
            });
        } else {
            // Failure is reported first, then the query is retried every 50 ms until a trade
            // channel exists. There is no retry limit.
            onBalanceBillResult(false);
            handler7.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestBalanceBill();
                }
            }, 50);
        }
    }

    public double getProfit() {
        return lastProfit;
    }

    /**
     * Pushes are ignored until position details have been loaded. The refresh steps follow only
     * after the position data is updated and merged.
     */
    public void onPositionDetailChanged(RtnPositionDetailOuterClass.RtnPositionDetail positionDetail) {
        if(agreements != null && agreements.size()>0) {
            updatePositionFromRtn(positionDetail);
            updateSummaryRow();
            mergeAgreements();
            if (listDataChanged != null) {
                listDataChanged.refresh();
            }
            if(popup !=null) {
                popup.refreshData();
            }
            refreshAll();
            dismissStopProfitPopup();
            ActivityLogger.getInstance(this).log("下单版页面持仓变动推送:持仓集合长度为"+agreementList.size()+",持仓明细集合长度为" + agreements.size());
        }
    }

    public void requestPositionDetail() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().queryPositionDetail(responseCallback5, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean ok) {
                    onPositionDetailResult(ok);
                }
            });
        } else {
            // Same pattern as the balance bill: report failure, then poll every 50 ms for a trade
            // channel.
            onPositionDetailResult(false);
            handler7.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPositionDetail();
                }
            }, 50);
        }

    }

    /**
     * The casts rely on page 0 being PositionFragment2 and page 3 being MarketTradeFragment. Other
     * pages are not scrolled.
     */
    public void scrollCurrentPage(int x) {
        if (mAccountSession != null && mAccountSession.getPagerAdapter()!= null &&mAccountSession.getViewPager() != null) {
            if (mAccountSession.getViewPager().getCurrentItem() == 0) {
                PositionFragment2 positionFragment2 = (PositionFragment2) mAccountSession.getPagerAdapter().getItem(0);
                View sv = positionFragment2.getBottomScrollView();
                sv.scrollTo(x,0);
            } else if (mAccountSession.getViewPager().getCurrentItem() == 3) {
                MarketTradeFragment tradeFragment = (MarketTradeFragment) mAccountSession.getPagerAdapter().getItem(3);
                View sv = tradeFragment.getBottomScrollView();
                sv.scrollTo(x,0);
            }
        }
    }

    public void sortTradesByTime(ArrayList<RspTradeOuterClass.RspTrade> trades) {
        if(trades == null)
            return;
        synchronized (trades) {
            try{
                if (trades.size() > 1) {
                    // 最后一项为汇总行，不参与排序
                    List<RspTradeOuterClass.RspTrade> tmpTradeList = trades.subList(0,trades.size() - 1);

                    // This is an exchange sort that puts later times first. Pairs where either
                    // date fails to parse are left unswapped, and any exception ends sorting
                    // silently.
                    for (int i = 0; i < tmpTradeList.size() - 1; i++) {
                        for (int j = i + 1; j < tmpTradeList.size(); j++) {
                            Date datei = DateUtils.parseDate(tmpTradeList.get(i).getTradeDateTime().replace("T", " "));
                            Date datej = DateUtils.parseDate(tmpTradeList.get(j).getTradeDateTime().replace("T", " "));
                            if (datei != null && datej != null) {
                                // 若第i位日期小于后面某一位，则交换
                                if (datei.before(datej)) {
                                    RspTradeOuterClass.RspTrade k = tmpTradeList.get(i);
                                    tmpTradeList.set(i, tmpTradeList.get(j));
                                    tmpTradeList.set(j, k);
                                }
                            }
                        }
                    }
                }
            }catch (Exception e) {
            }
        }
    }

    /**
     * This is delivered on a background thread, so showing the notice hops to the UI thread. Only
     * level 1 notices are shown.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void receivePushImportNoticeEvent(final EventMessages.ImportNoticeEvent event) {
        if (event != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.getNotice().getNoticeLevel() == 1) {
                        showImportantNotice();
                    }
                }
            });
        }
    }

    /**
     * This installs rtnPositionDetailResponseCallback once a trade channel exists, polling every
     * 50 ms until then.
     */
    public void unregisterRtnPositionDetail() {
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().setRtnPositionDetailCallback(rtnPositionDetailResponseCallback);
        } else {
            handler7.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unregisterRtnPositionDetail();
                }
            }, 50);
        }
    }

    /**
     * Orders are sorted newest first by insert time, the same way trades are, but without a
     * trailing summary row.
     */
    public void sortOrdersByTime(){
        try{
            if (orders != null && orders.size() > 0) {
                for (int i = 0; i < orders.size() - 1; i++) {
                    for (int j = i + 1; j < orders.size(); j++) {
                        Date datai = DateUtils.parseDate(orders.get(i).getInsertDateTime().replace("T", " "));
                        Date dataj = DateUtils.parseDate(orders.get(j).getInsertDateTime().replace("T", " "));
                        if(datai != null && dataj != null) {
                            // 若第i位日期小于后面某一位，则交换
                            if (datai.before(dataj)) {
                                RspOrderOuterClass.RspOrder k = orders.get(i);
                                orders.set(i, orders.get(j));
                                orders.set(j, k);
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Date parseDateTime(String dataTime) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        return  simpledateformat.parse(dataTime.replace("T", " "), pos);
    }

    /**
     * 订单添加到集合
     */
    public void updateOrderList(final RtnOrderOuterClass.RtnOrder rtnOrder) {
        if (rtnOrder == null){
            return;
        }
        if(!rtnOrder.getBaseInfo().getBlsLast()) {
            if (orders == null) {
                orders = new ArrayList<RspOrderOuterClass.RspOrder>();
            }
            showOrderStatus(rtnOrder);
            int volume = resolveVolume(rtnOrder);
            synchronized (orders) {
                if (orders.size() > 0) {
                    //转换为rspOrder
                    int index  = indexOfOrder(orders, null, rtnOrder);
                    // A known order is replaced in place, keeping its position.
                    if (index != -1) {
                        orders.set(index, toRspOrder(rtnOrder, volume));
                    } else {
                        // A new order is appended and then the whole list is reversed, e.g. [A, B]
                        // plus C becomes [C, B, A].
                        orders.add(orders.size(), toRspOrder(rtnOrder, volume));
                        Collections.reverse(orders);
                    }
                } else {
                    // The first order goes in at position 0.
                    orders.add(0, toRspOrder(rtnOrder, volume));
                }
            }
        }else {
            ActivityLogger.getInstance(this).log("下单版页面接收到委托推送");
            refreshPendingOrders();
        }
    }
}
