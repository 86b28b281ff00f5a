/*
 * Draws the K-line chart for one market contract inside a MarketActivity page and keeps the chart
 * fed with data. A KLineDataLoader fetches bars for the current contract and period and reports
 * back through the callback methods here (history, snapshots, load finished, no more data, reload,
 * clear), which pass the results to the OrderKLineCombinedChart. onLoadEarlier asks the loader for
 * older bars. EventBus notifications change the period, the indicators and the drawn order,
 * position, warning and analysis lines. firstLoadData is the full reset path: it re-reads the
 * contract from the activity, refreshes decimals, trading time and the primary flag, clears the
 * chart and restarts the loader.
 */
package app.position;

import ML.Domain.History.DomainModel.RspMarketHistoryIntervalDataOuterClass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.chart.color.PreferenceKeys;
import kline.KLinePeriod;
import app.ui.dialog.SharedPrefs;
import app.util.KLineDataLoader;
import app.util.PriceFormatter;
import app.util.TagLog;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.github.mikephil.charting.utils.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.zxchart.OrderKLineCombinedChart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class OrderKLineFragment extends BaseFragment3
        implements OrderKLineCombinedChart.KLineLoadListener,
                   KLineDataLoader.KLineDataCallback {

    /**
     * With this constructor contract stays null, so onPrepare builds no loader and loadData
     * returns at once.
     */
    public OrderKLineFragment () {

    }

    @SuppressLint("ValidFragment")
    public OrderKLineFragment (RspMarketContractOuterClass.RspMarketContract contract) {
        this.contract = contract;
    }

    /**
     * Filled by ViewUtils.inject in createView and null before that.
     */
    @ViewInject(R.id.klineCombinedChart) private OrderKLineCombinedChart klineChart;

    /**
     * firstLoadData replaces this with the activity's contract each time it runs, so the
     * constructor value mainly decides whether onPrepare builds the loader.
     */
    public RspMarketContractOuterClass.RspMarketContract contract; // 合约数据
    private KLinePeriod period; //k线周期
    private boolean primarySerial; //是否是主连
    private String allowTradeTime; //可交易时间
    /**
     * Number of decimal places passed to the chart in firstLoadData. loadPeriodState and loadData
     * fill it from PriceFormatter.getMarketDot.
     */
    private int dataSize; //数据小数位数
    private PriceFormatter periodLoader;
    /**
     * Starts empty until onPrepare takes the activity's map, and onResume swaps in a newer one.
     * loadPeriodState passes it to PriceFormatter when it works out the decimal places.
     */
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap = new HashMap<>(); // 商品信息
    private KLineDataLoader klineLoader;
    private UseDeviceSizeApplication app; //程序公用类
    private Context context;

    @Override
    public void onPrepare () {
        TagLog.log("tagtag", "OrderKFragment:initData");
        app = (UseDeviceSizeApplication) getActivity().getApplication();
        commodityMap = ((MarketActivity) getActivity()).getCommodityMap();
        period = ((MarketActivity) this.getActivity()).contractInfo;
        if (contract != null) {
            // The loader receives context, which initViews sets, so initViews must run before
            // onPrepare or the loader is built with null.
            klineLoader = new KLineDataLoader(context, getChannel(), contract, "OrderKLine");
            klineLoader.setCallback(this);
            // The first load is not a paging request. onLoadEarlier sets this flag and the shared
            // CommonUtil.isLoadingK to true, and this line and the next reset both.
            klineLoader.setLoadingMore(false);
            klineLoader.init();
            CommonUtil.isLoadingK = false;
            firstLoadData();
        }

    }

    @Override
    public void initViews () {
        context = getContext();
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadData () {
        TagLog.log("tagtag", "OrderKFragment:loadData");
        // Both are null when no contract was supplied, because onPrepare then creates no loader.
        if (contract == null || klineLoader == null) {
            return;
        }
        RspMarketContractOuterClass.RspMarketContract contract1 = ((MarketActivity) getActivity())
                .getContract();
        // Builds an identity key by joining the exchange, commodity and contract numbers; for
        // example "X", "Y" and "1" give "XY1". When the keys match, the activity still shows this
        // contract and a redraw is enough. Otherwise the whole chart reloads.
        String msg1 = contract.getExchangeNo() + contract.getCommodityNo() +
                      contract.getContractNo();
        String msg2 = contract1.getExchangeNo() + contract1.getCommodityNo() + contract1.getContractNo();
        if (msg1.equals(msg2)) {
            klineChart.invalidate();
        } else {
            firstLoadData();
        }
        if (((MarketActivity) getActivity()).getSendMarketRespose() != null) {
            // Recomputes the decimal places from the activity's contract with the two-code
            // PriceFormatter constructor, which is not given commodityMap.
            periodLoader = new PriceFormatter(context, ((MarketActivity) getActivity()).getContract().getExchangeNo(),
                                                        ((MarketActivity) getActivity()).getContract().getCommodityNo());
            dataSize = periodLoader.getMarketDot();
        }

    }

    @Override
    public View createView (LayoutInflater inflater) {
        View      view         = inflater.inflate(R.layout.fragment_order_k, null);
        ViewUtils.inject(this, view);
        return view;
    }

    //接收到推送行情，交易数据数据
    private synchronized void loadKlineData (List<SendMarketResposeOuterClass.SendMarketRespose> resList, KLinePeriod period) {
        MarketActivity activity = (MarketActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Trade data is always passed on. fg is true only while this page is visible, the activity
        // shows page index 3, updates are not paused and PreferenceKeys.popupShowing is off.
        boolean fg = getUserVisibleHint() && activity.getCurrentPage() == 3
                        && !activity.isPaused2() && !PreferenceKeys.popupShowing;
        klineChart.updateKLineByMarket(resList, period, fg);
    }

    /**
     * Requires onPrepare to have built klineLoader. Live trades go to the loader rather than
     * straight to the chart.
     */
    public void applyTradeData(List<SendMarketResposeOuterClass.SendMarketRespose> trades) {
        klineLoader.appendMarketResponses(trades);
    }

    public void updateContract (RspMarketContractOuterClass.RspMarketContract contract,
                                int exchangePos) {
        // firstLoadData then reads the contract back from the activity, so the chart ends up on
        // the activity's current contract.
        this.contract = contract;
        firstLoadData();
    }

    public KLinePeriod getPeriod () {
        return period;
    }

    private void saveKlinePeriod (KLinePeriod period) {
        // Saves the period's key under "kline_period" before the reload.
        SharedPrefs.putString("kline_period", period.getKey());
        reloadPeriodData();
    }

    /**
     * Lighter than firstLoadData. It keeps the current contract field, decimals, trading time and
     * primary flag, and only clears the chart and restarts the loader with the new period.
     */
    private void reloadPeriodData () {
        TagLog.log("tagtag", "OrderKFragment:changePeriodLoadData");
        // The chart is reset and cleared before the loader restarts, so bars from the old period
        // are not mixed with the new ones.
        klineChart.resetState();
        klineChart.clearData();
        klineLoader.reset();
        klineLoader.setContract(contract);
        klineLoader.setPeriod(period);
        klineLoader.load();
    }

    private void refreshAfterLoad () {
        // Posted to the UI thread so hiding the loading view happens there, whatever thread this
        // callback arrives on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                hideLoading();
                MarketActivity activity = (MarketActivity) getActivity();
                if (activity != null) {
                    activity.setLoaded(false);
                }
            }
        });

    }

    private void firstLoadData () {
        TagLog.log("tagtag", "OrderKFragment:firstLoadData");

        contract = ((MarketActivity) getActivity()).getContract();
        // Must run before the chart setters below, because it fills primarySerial, allowTradeTime
        // and dataSize, which those setters read.
        loadPeriodState();
        klineChart.setPrimarySerial(primarySerial);
        klineChart.setAllowTradeTime(allowTradeTime);
        klineChart.resetState();
        klineChart.clearData();
        klineChart.setMarketdot(dataSize);
        // The loader is reset before it is given the contract and period, and only then told to
        // load.
        klineLoader.reset();
        klineLoader.setContract(contract);
        klineLoader.setPeriod(period);
        klineLoader.load();
    }

    private PriceWarningBean convertWarning (
            com.garrorix.smstar.Bean.PriceWarningBean data) {
        // A null bean gives null, which setPriceWarning receives as is.
        if (data == null) {
            return null;
        }
        // Copies only the exchange, commodity and contract numbers, the contract name and the two
        // price bounds into a new bean.
        PriceWarningBean result = new PriceWarningBean();
        result.setExchangeNo(data.getExchangeNo());
        result.setCommodityNo(data.getCommodityNo());
        result.setContractNo(data.getContractNo());
        result.setContractName(data.getContractName());
        result.setPriceTop(data.getPriceTop());
        result.setPriceBottom(data.getPriceBottom());
        return result;
    }

    private void applyHistoryData (
            List<RspMarketHistoryIntervalDataOuterClass.RspMarketHistoryIntervalData> resList) {
        try {
            // buildKLines turns the response into bars for the current period. Any exception here
            // is printed and dropped, and onChartUpdated is then not called.
            klineChart.loadKLines(klineLoader.buildKLines(resList, period), period);
            onChartUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPeriodState () {
        // With no contract, the fields keep their previous values. A failure partway through
        // leaves the assignments made before it in place.
        if (contract != null) {
            try {
                allowTradeTime = contract.getAllowTradeTime();
                periodLoader = new PriceFormatter(context, contract.getExchangeNo(),
                                                  contract.getCommodityNo(), commodityMap);
                dataSize = periodLoader.getMarketDot();
                primarySerial = contract.getIsPrimarySerial();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set outside the null check, so the chart is pointed back at this fragment on every call.
        klineChart.setKLineLoadListener(this);
    }

    private void scheduleRefresh () {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                // Calls BaseFragment3's postDelayedUpdate with 300 from the UI thread.
                postDelayedUpdate(300);
            }
        });

    }

    @Override
    public void onLoadEarlier (String beforeTime) {
        // Ignored when there is no contract, when the fragment is hidden, or when the loader is
        // already fetching, so repeated scroll requests do not overlap.
        if (contract == null || !isVisible()) {
            return;
        }
        TagLog.log("tagtag", "OrderKFragment:onLoadMore");
        if (klineLoader.isLoading()) {
            return;
        }
        // Both flags mark this load as paging; onPrepare clears the shared one again.
        klineLoader.setLoadingMore(true);
        CommonUtil.isLoadingK = true;
        klineLoader.loadMore(beforeTime);
    }

    @Override
    public void onAllowTradeTime (String allowTradeTime) {
        // Keeps the field and the chart in step. The next loadPeriodState overwrites the field
        // from the contract.
        this.allowTradeTime = allowTradeTime;
        klineChart.setAllowTradeTime(allowTradeTime);
    }

    @Override
    public void onChartUpdated () {
        // The activity is reached through context, which initViews sets, and the animation starts
        // on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                ((MarketActivity) context).startFlushAnimation();
            }
        });

    }

    @Override
    public void onReload() {
        // Goes through updateContract, which calls firstLoadData and so picks up the activity's
        // current contract.
        updateContract(contract, -1);
    }

    @Override
    public void onClearChart() {
        // Resetting the chart touches views, so it is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                klineChart.resetChart();
            }
        });

    }

    @Override
    public void onMarketSnapshot (List<SendMarketResposeOuterClass.SendMarketRespose> trades) {
        // Snapshots are drawn with whatever period is current when they arrive.
        loadKlineData(trades, period);
    }

    @Override
    public void onDelayedUpdate () {
        scheduleRefresh();
    }

    @Override
    public void onHistoryLoaded (List<RspMarketHistoryIntervalDataOuterClass.RspMarketHistoryIntervalData> historyRsp) {
        applyHistoryData(historyRsp);
    }

    @Override
    public void onNoMoreData () {
        // Shows the user a toast saying there is no more data, posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                ToastUtils.showLongToast(context, "没有更多数据");
            }
        });
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // One try covers all three release steps. A failure is printed, and the steps after it are
        // skipped.
        try {
            if (klineChart != null) {
                klineChart.releaseHandler();
                klineChart.clearCharts();
            }
            if (klineLoader != null) {
                klineLoader.release();
            }
            // Undoes the registration made in initViews; the check keeps a second teardown from
            // unregistering twice.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFinished() {
        refreshAfterLoad();
    }

    /**
     * MAIN delivery runs these handlers on the main thread, so the chart calls here need no
     * posting. Type names not listed below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent (NotificationEvent event) {
        switch (event.getTypeName()) {
            //点击 K 线更多里面的选项周期，修改周期
            case "Order_Kline_Period_Checked":
                // flagInt is an index into the activity's K-line period list.
                period = ((MarketActivity) this.getActivity()).getPeriodList().get(event
                    .getFlagInt());
                // Saving the period also reloads the chart, because saveKlinePeriod calls
                // reloadPeriodData.
                saveKlinePeriod(period);
                break;
            //指标变化通知，刷新指标切换
            case "KLineIndex":
                klineChart.refreshIndexes();
                break;
            //持仓线变化通知，更新持仓数据
            case "DrawLine_Data_Change":
                klineChart.setPositionData(event.getFlagInt());
                break;
            //委托单变化通知，更新委托单数据
            case "DrawLine_OrderData_Change":
                klineChart.setOrderData(event.isFlagBoolean(), ((MarketActivity) context)
                    .getConditionOrders());
                break;
            case "DrawLine_GuadanData_Change":
                klineChart.setGuadanData(event.isFlagBoolean(), ((MarketActivity) context)
                    .getConditionOrderDataList());
                break;
            // Each count_* key sets one of the chart's temporary display flags from flagBoolean.
            case "count_warning_key":
                klineChart.setShowWarningTemp(event.isFlagBoolean());
                break;
            case "count_huaxianfenxi_key":
                klineChart.setShowAnalysisTemp(event.isFlagBoolean());
                break;
            case "count_huaxianxiadan_key":
                klineChart.setShowOrderTemp(event.isFlagBoolean());
                break;
            case "count_zhiyingzhisun_key":
                klineChart.setShowStopLossTemp(event.isFlagBoolean());
                break;
            case "count_chicangxian_key":
                klineChart.setShowPositionTemp(event.isFlagBoolean());
                break;
            case "count_guadan_key":
                klineChart.setShowGuadanTemp(event.isFlagBoolean());
                break;
            case "DrawLine_Warning_Change":
                // The activity's warning bean is passed on as a fresh copy, or as null when the
                // activity has none.
                klineChart.setPriceWarning(event.isFlagBoolean(),
                                          convertWarning(((MarketActivity) getActivity()).getWarningBean()));
                break;
            case "DrawLine_Analysis_Change":
                klineChart.setAnalysisLines(event.isFlagBoolean(),
                                            ((MarketActivity) context).getAnalysisLines());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 更新商品数据
        if (((MarketActivity) getActivity()).getCommodityMap() != null) {
            commodityMap = ((MarketActivity) getActivity()).getCommodityMap();
        }
    }
}
