/*
 * Lets the user split a held position into one-lot stop-loss orders and submits them one at a
 * time. initData copies the position from the hosting CheckStopSplitActivity, fills the table with
 * one editable row per lot and calls registerCallbacks to listen for quotes, order responses and
 * stop-order state pushes. On the add button, buildSplitOrders keeps only rows whose stop price
 * lies on the correct side of the last price, and submitOrders sends the order at currentIndex
 * from a background thread. Each order response advances currentIndex and sends the next order;
 * after the final one the table is rebuilt with one row per lot not yet covered. Quote pushes keep
 * lastPriceText current, and both the filtering and the sent requests depend on it.
 */
package app.position;

import ML.Models.EnumList;
import ML.Models.RspBaseInfoOuterClass;
import ML.Models.RspErrInfoOuterClass;
import ML.Models.Trade.ReqStopSurplusAndLossOrderActOuterClass;
import ML.Models.Trade.RspStopSurplusAndLossOrderActOuterClass;
import ML.Models.Trade.RtnStopSurplusAndLossOuterClass;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.BackgroundExecutor;
import app.util.ButtonBackgroundUtils;
import app.util.CommodityBeanHelper;
import app.util.NumberFormats;
import app.util.PriceCalculator;
import app.util.PriceChecker;
import app.util.ToastUtils;
import app.util.ViewCallback;

import app.adapter.SplitOrderAdapter;
import app.chart.color.AppSettings;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;

import callback.ResponseCallback;
import api.TradeApi;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.CheckStopSplitActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.SplitFragAddData;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.HRecyclerView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.holder.AdapterViewHolder;

import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

/**
 * 分笔设置止损单的fragment
 */
public class StopSplitFragment extends BaseFragment2 implements
        View.OnClickListener, CheckStopSplitActivity.SplitDoneListener {
    /**
     * Table whose third column (split_item_tv_item3) is rewritten in place on every matching quote
     * push, without going through the adapter.
     */
    private HRecyclerView listRight;
    private SplitOrderAdapter adapter;
    private TradeApi connection;
    /**
     * Fraction digits from the activity; priceFormat is fixed to exactly this many, so every price
     * shown or parsed back has this precision.
     */
    private int decimalDigits;
    private AgreementInfoBean agreement;
    /**
     * Tick size from the activity. submitOrders rejects any stop-loss trigger that is not a
     * multiple of it.
     */
    private double defaultPrice;
    private ResponseCallback<RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct> orderActCallback;
    private CustomAlertDialog dialogBuilder;
    private CheckStopSplitActivity activity;
    private List<RspMarketContractOuterClass.RspMarketContract> contractList;
    private float priceStep;
    private ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> sendMarketCallback;
    private NumberFormat priceFormat;
    /**
     * Last price as formatted text. It starts from the position's own last price and is replaced
     * by every matching quote push. buildSplitOrders and submitOrders parse it back after removing
     * commas.
     */
    private String lastPriceText;
    private List<AgreementInfoBean> agreementList;
    private Button addCheckButton;
    private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> addMarketCallback;
    private ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> collectCallback;
    private int[] checkedStates;
    /**
     * Over-price points taken from the commodity settings or the app default. buildSplitOrders
     * stores it on each order, and submitOrders sends it for the "超价" order type.
     */
    private int superPrice;

    private ResponseCallback<RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss> stopSurplusCallback;
    /**
     * Detaches any callbacks from an earlier call and then creates and registers fresh ones. This
     * lets the refresh message call it again without leaving duplicate listeners. The stop-state,
     * order-response and quote-collection callbacks are registered here directly; the subscription
     * and single-quote callbacks are handed to the activity to register when it is ready.
     */
    private void registerCallbacks() {
        // A null stopSurplusCallback means this is the first call, so there is nothing to
        // unregister. All unregisters share one try, so one that throws skips the ones after it.
        if (stopSurplusCallback != null) {
            try {
                connection.unregister(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss.class, stopSurplusCallback);
                getMarketApi().unregister(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
                connection.unregister(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, orderActCallback);
                getMarketApi().unregister(SendMarketResposeOuterClass.SendMarketRespose.class, sendMarketCallback);
                getMarketApi().unregister(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Receives state changes of stop orders and shows each one as a custom toast.
        stopSurplusCallback = new ResponseCallback<RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss>() {
            public boolean handled = false;

            @Override
            public void onResponse(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss result) {
                RspBaseInfoOuterClass.RspBaseInfo base = result.getBaseInfo();
                boolean isLast = base.getBlsLast();
                // Only messages that are not marked as the last one are turned into a toast.
                if (!isLast) {
                    EnumList.MLConditionStateType type = result.getStopSurplusAndLossStatus();
                    final String modeType = result.getModeType();

                    // The push arrives off the UI thread, so the toast is built on refreshHandler.
                    refreshHandler.post(new Runnable() {
                        public void run() {
                            buildConditionMessage(result, type, modeType);
                        }
                    });
                }
            }
        };

        try {
            connection.register(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss.class, stopSurplusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Handler handler = new Handler();


        // Drives the one-by-one submission loop. Each final response moves currentIndex forward
        // and sends the next order in splitOrders. When no orders remain, the table is reset to
        // one empty row per lot that has not been covered.
        orderActCallback = new ResponseCallback<RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct>() {
            public boolean handled = false;

            @Override
            public void onResponse(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct result) {
                RspBaseInfoOuterClass.RspBaseInfo base = result.getBaseInfo();
                RspErrInfoOuterClass.RspErrInfo info = base.getErrInfo();
                final String errorMsg = info.getErrorMsg();
                boolean isLast = base.getBlsLast();
                // Only the final part of a response is acted on, so each order advances the loop
                // exactly once.
                if (isLast) {
                    // An error ID of zero means the stop order was accepted.
                    if (info.getErrorID() == 0) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtils.showAlternateToastPopup(activity, "添加成功");

                                // addedCount is only ever incremented in this class, so every
                                // accepted order removes one row from each later rebuild. Example:
                                // with 5 lots and 2 accepted orders, the rebuild creates 3 rows.
                                addedCount++;
                                currentIndex++;
                                if (currentIndex < splitOrders.size()) {
                                    submitOrders(splitOrders);
                                } else {
                                    synchronized (activity) {
                                        agreementList.clear();
                                        // Rows are rebuilt from scratch, so values the user typed
                                        // into the old rows are dropped.
                                        for (int i = 0; i < (agreement.getVolume1() - addedCount); i++) {
                                            addEmptyAgreement();
                                        }
                                    }

                                    refreshAdapter();
                                }
                            }
                        });

                    } else {
                        // A rejected order does not stop the loop. The error toast is shown only
                        // when the rejected order was the last one in the list.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Example: with 3 orders and order 1 rejected, 1 + 1 < 3, so order
                                // 2 is still sent. If order 2 is rejected, the error is shown and
                                // the table is rebuilt.
                                if (currentIndex + 1 < splitOrders.size()) {
                                    currentIndex++;
                                    submitOrders(splitOrders);
                                } else {
                                    ToastUtils.showShortToast(context, errorMsg);
                                    synchronized (activity) {
                                        agreementList.clear();
                                        for (int i = 0; i < (agreement.getVolume1() - addedCount); i++) {
                                            addEmptyAgreement();
                                        }
                                    }

                                    refreshAdapter();
                                }
                            }
                        });
                    }
                }
            }
        };
        //添加成功
        try {
            connection.register(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, orderActCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports the result of the quote subscription. A message that is not the last one, with
        // error text "success", shows the success toast; any other error text shows the failure
        // toast.
        addMarketCallback = new ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse>() {
            public boolean handled = false;

            @Override
            public void onResponse(AddMarketResponseOuterClass.AddMarketResponse result) {
                super.onResponse(result);

                RspBaseInfoOuterClass.RspBaseInfo baseInfo = result.getBaseInfo();
                boolean isLast = baseInfo.getBlsLast();
                if (!isLast) {
                    RspErrInfoOuterClass.RspErrInfo errInfo = baseInfo.getErrInfo();
                    String errorMsg = errInfo.getErrorMsg();
                    if ("success".equals(errorMsg)) {
                        ToastUtils.showShortToast(getActivity(), "订阅成功");
                    } else {
                        ToastUtils.showShortToast(getActivity(), "订阅失败");
                    }
                }
            }

        };
        //添加行情
        activity.queryMarketWhenReady(addMarketCallback, handler);

        // Single-quote pushes. isOneShot returning false keeps the callback registered for every
        // tick rather than only the first one.
        sendMarketCallback = new ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose>() {

            @Override
            public boolean isOneShot() {
                return false;
            }

            @Override
            public void onResponse(final SendMarketResposeOuterClass.SendMarketRespose result) {
                super.onResponse(result);
                // Matches the quote to this position by joining exchange, commodity and contract
                // into one key. Quotes for any other contract are ignored.
                String src = agreement.getExchangeNo1() + agreement.getCommodityNo1() + agreement.getContractNo();
                String des = result.getExchangeID() + result.getCommodityNo() + result.getInstrumentID();
                if (!src.equals(des)) {
                    return;
                }
                // handler was created on the thread that ran registerCallbacks, so the row update
                // runs on that thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lastPriceText = priceFormat.format(result.getLastPrice());
                        if (adapter != null && listRight != null) {
                            RecyclerView.LayoutManager layout = listRight.getmRecyclerView().getLayoutManager();
                            // The loop runs up to the item count but reads attached children. For
                            // indexes past the attached children, getChildAt returns null and that
                            // index is skipped, so only rows on screen are updated.
                            for (int i = 0; i < layout.getItemCount(); i++) {
                                View view = layout.getChildAt(i);
                                if (view != null) {
                                    AdapterViewHolder holder = ((AdapterViewHolder) listRight.getmRecyclerView().getChildViewHolder(view));
                                    holder.setText(R.id.split_item_tv_item3, lastPriceText);
                                }
                            }
                        }

                    }
                });

            }
        };
        activity.querySendMarketWhenReady(sendMarketCallback, handler);

        // Batch quote pushes. Each entry goes through the same contract-key filter and row update
        // as the single-quote callback.
        collectCallback = new ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose>() {

            @Override
            public boolean isOneShot() {
                return false;
            }

            @Override
            public void onResponse(SendMarketConllectResposeOuterClass.SendMarketConllectRespose result) {
                super.onResponse(result);
                // Several entries in one batch can match the key. Each match posts its own update,
                // and the last one posted wins.
                List<SendMarketResposeOuterClass.SendMarketRespose> marketList = result.getMarketListList();
                if (marketList != null) {
                    for (int i = 0; i < marketList.size(); i++) {
                        final SendMarketResposeOuterClass.SendMarketRespose respose = marketList.get(i);
                        String src = agreement.getExchangeNo1() + agreement.getCommodityNo1() + agreement.getContractNo();
                        String des = respose.getExchangeID() + respose.getCommodityNo() + respose.getInstrumentID();
                        if (!src.equals(des)) {
                            continue;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                lastPriceText = priceFormat.format(respose.getLastPrice());

                                if (adapter != null && listRight != null) {
                                    RecyclerView.LayoutManager layout = listRight.getmRecyclerView().getLayoutManager();
                                    for (int i = 0; i < layout.getItemCount(); i++) {
                                        View view = layout.getChildAt(i);
                                        if (view != null) {
                                            AdapterViewHolder holder = ((AdapterViewHolder) listRight.getmRecyclerView().getChildViewHolder(view));
                                            holder.setText(R.id.split_item_tv_item3, lastPriceText);
                                        }
                                    }
                                }
                            }
                        });

                    }
                }
            }
        };
        try {
            getMarketApi().register(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a stop-order state to a bracketed status label and shows the status, contract name,
     * volume, stop-loss trigger and take-profit trigger as one toast.
     */
    private void buildConditionMessage(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss result, EnumList.MLConditionStateType type, String modeType) {
        String status;
        if (type == EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE) {
            status = "(待触发)";
        } else if (type == EnumList.MLConditionStateType.ML_CONDITIONSTATE_SEND) {
            status = "(已触发)";

        } else if (type == EnumList.MLConditionStateType.ML_CONDITIONSTATE_DELETE) {
            status = "(已删除)";
        } else if (type == EnumList.MLConditionStateType.ML_CONDITIONSTATE_EXPIRED) {
            status = "(已过期)";
        } else if (type == EnumList.MLConditionStateType.ML_CONDITIONSTATE_ORDER_SUCCESS) {
            status = "(下单成功)";

        } else if (type == EnumList.MLConditionStateType.ML_CONDITIONSTATE_ORDER_FAIL) {
            status = "(下单失败)";
        } else if (type == EnumList.MLConditionStateType.ML_CONDITIONSTATE_MATCH) {
            status = "(已成交)";
        } else if (type == EnumList.MLConditionStateType.ML_CONDITIONSTATE_SLEEP) {
            status = "(未激活)";
        } else {
            // Any state not listed here produces no toast.
            return;
        }

        String str = status + result.getContractName() + ", " + result.getVolume()
                + "手, 止损"
                + result.getStopLossTriggerPrice() + "止盈"
                + result.getStopSurplusTriggerPrice();

        showToast(str);

    }

    /**
     * Toast instance kept across calls, so a new message replaces the one still on screen. The
     * close icon cancels this shared instance.
     */
    private Toast toast;

    /**
     * Inflates the custom toast layout for every message and then attaches it to the shared Toast.
     */
    private void showToast(String msg) {
        //自定义Toast布局文件
        LayoutInflater inflater = activity.getLayoutInflater();
        View toast_style = inflater.inflate(R.layout.toast_style, null);
        TextView tv = (TextView) toast_style.findViewById(R.id.tvTextToast);//toast信息
        View fork = toast_style.findViewById(R.id.fork);//触发toast关闭
        fork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast.cancel();
            }
        });
        tv.setText(msg);
        if (toast == null) {
            toast = new Toast(context);
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);//获取屏幕宽度
        int width = wm.getDefaultDisplay().getWidth();
        // The text view is sized to the full screen width and a fixed height of 96 pixels.
        tv.setLayoutParams(new LinearLayout.LayoutParams(width,96));
        toast.setGravity(Gravity.TOP, 12, 20);//用于定义toast弹出的位置
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toast_style);
        toast.show();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (getMarketApi() != null) {
            try {
                contractList.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Only the order-response callback is detached here. The other callbacks stay registered
        // until onDestroy or until the next registerCallbacks call replaces them.
        if (connection != null) {
            try {
                connection.unregister(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, orderActCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Number of split orders accepted. The table is rebuilt with Volume1 minus this count.
     */
    int addedCount;

    /**
     * Orders built by buildSplitOrders. currentIndex points into this list while the list is being
     * submitted.
     */
    List<SplitFragAddData> splitOrders = new ArrayList<>();

    int pendingCount;

    /**
     * Sends only the order at currentIndex. Later orders are sent by orderActCallback as responses
     * arrive, so the caller must reset currentIndex before the first call. The checks and the send
     * run on a background executor.
     */
    public void submitOrders(final List<SplitFragAddData> splitOrders) {
        if (splitOrders == null || splitOrders.size() <= 0) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // Example: with tick 0.2, a trigger of 3500.4 passes and 3500.5 is refused. The
                // refusal message shows the tick without trailing zeros. A refusal returns without
                // sending, so no response arrives and the remaining orders are not sent.
                if (!PriceChecker.getInstance().isMultiple(splitOrders.get(currentIndex).getStoplosstrigger(), defaultPrice)) {
                    refreshHandler.post(new Runnable() {
                        public void run() {
                            ToastUtils.showShortToast(activity, "请输入合法的价格：" + trimTrailingZeros(new BigDecimal(String.valueOf(defaultPrice)).toPlainString()) + "的倍数");
                        }
                    });
                    return;
                }

                // With no last price text, nothing is sent, because the text is parsed as the
                // reference last price in the request.
                if (lastPriceText == null || lastPriceText.isEmpty() || !(!lastPriceText.equals("--") || !lastPriceText.equals("---"))) {
                    return;
                }

                // Market orders are sent with zero over-price points. Order types other than "市价"
                // and "超价" send nothing.
                if (splitOrders.get(currentIndex).getOrdertype().equals("市价")) {
                    sendStopSurplusOrder(Double.parseDouble(lastPriceText.replace(",", "")), splitOrders.get(currentIndex).getVolume(),
                            splitOrders.get(currentIndex).getCommdity(), splitOrders.get(currentIndex).getCommodityType(), splitOrders.get(currentIndex).getContractno(),
                            splitOrders.get(currentIndex).getExchangeno(), splitOrders.get(currentIndex).getOrdertype(),
                            0,
                            splitOrders.get(currentIndex).getNumber(),
                            splitOrders.get(currentIndex).getStoplosstrigger(),
                            splitOrders.get(currentIndex).getTimeInForceType(),
                            0.0,
                            splitOrders.get(currentIndex).getFudongzhisun()
                    );


                } else if (splitOrders.get(currentIndex).getOrdertype().equals("超价")) {
                    // Over-price orders carry superPrice as the stop-loss over-price points.
                    sendStopSurplusOrder(Double.parseDouble(lastPriceText.replace(",", "")), splitOrders.get(currentIndex).getVolume(),
                            splitOrders.get(currentIndex).getCommdity(), splitOrders.get(currentIndex).getCommodityType(), splitOrders.get(currentIndex).getContractno(),
                            splitOrders.get(currentIndex).getExchangeno(), splitOrders.get(currentIndex).getOrdertype(),
                            superPrice,
                            splitOrders.get(currentIndex).getNumber(),
                            splitOrders.get(currentIndex).getStoplosstrigger(),
                            splitOrders.get(currentIndex).getTimeInForceType(),
                            0.0,
                            splitOrders.get(currentIndex).getFudongzhisun()
                    );

                }

            }
        });
    }

    /**
     * Creates the adapter and attaches it to the table on the first call. Later calls only push
     * the current agreementList into the existing adapter.
     */
    public void refreshAdapter() {
        if (agreementList != null) {
            // The refresh-state listener is attached only together with the first adapter, so it
            // is attached once.
            if (adapter == null) {
                adapter = new SplitOrderAdapter(activity, agreementList, R.layout.fragment_checksplit_item, priceFormat, activity.getCommodityTickSize(), decimalDigits);
                listRight.setAdapter(adapter);
                listRight.setOnRefreshStateListener(new HRecyclerView.RefreshStateListener() {
                    @Override
                    public void onRefreshStateChanged(boolean canRefresh) {
                        loadingEnabled = canRefresh;
                    }
                });

            } else {
                adapter.updateData(agreementList);
            }

        }

    }

    private Map<String, Commoditybean> commodityMap = new HashMap<>();

    /**
     * Set by the table's refresh-state listener.
     */
    private boolean loadingEnabled = true;

    @Override
    protected void initData() {

        // getActivity is cast to CheckStopSplitActivity, so this fragment only works inside that
        // activity.
        agreement = ((CheckStopSplitActivity) getActivity()).getAgreementInfo();

        decimalDigits = ((CheckStopSplitActivity) getActivity()).getMarketDot();

        defaultPrice = ((CheckStopSplitActivity) getActivity()).getCommodityTickSize();

        connection = ((UseDeviceSizeApplication) getActivity().getApplication()).getTradeApi();
        contractList = MarketCache.getInstance().getContracts();
        priceFormat = NumberFormats.create(false);
        priceFormat.setMinimumFractionDigits(decimalDigits);
        priceFormat.setMaximumFractionDigits(decimalDigits);
        dialogBuilder = new CustomAlertDialog(context).build();
        commodityMap = activity.getCommodityMap();
        float defaultPriceLocal = 0;
        int superPriceLocal;
        // The commodity settings, when they are found, supply both the over-price points and the
        // base price. Otherwise the app-wide default over-price is paired with the tick size.
        if (CommodityBeanHelper.findCommodity(commodityMap, agreement.getExchangeNo1(), agreement.getCommodityNo1()) != null) {
            Commoditybean commodityBean = CommodityBeanHelper.findCommodity(commodityMap, agreement.getExchangeNo1(), agreement.getCommodityNo1());
            superPrice = commodityBean.getSuperprice();

            defaultPriceLocal = commodityBean.getPrice();
            superPriceLocal = commodityBean.getSuperprice();

        } else {
            superPriceLocal = AppSettings.getDefaultSuperPrice();
            superPrice = superPriceLocal;

            defaultPriceLocal = (float) defaultPrice;
        }
        priceStep = PriceCalculator.calcOverPrice(superPriceLocal, defaultPriceLocal);

        // Callbacks are registered before the rows exist. Quote updates check for a null adapter,
        // so a quote that arrives early only updates lastPriceText.
        registerCallbacks();

        agreementList = new ArrayList<>();
        // Gives lastPriceText an initial value from the position, so the add button works before
        // the first quote arrives.
        lastPriceText = priceFormat.format(agreement.getLastPrice1());
        // One row per lot. Example: a position with Volume1 of 4 starts with 4 default rows.
        for (int i = 0; i < agreement.getVolume1(); i++) {
            addEmptyAgreement();
        }

        listRight.setHeaderListData(activity.getResources().getStringArray(R.array.checksplit_stop_title_entry));
        if (agreementList != null) {
            refreshAdapter();
        }

        // Asks the activity for commodity data, which is delivered through refreshHandler.
        if (activity != null && refreshHandler != null) {
            activity.queryCommodityWhenReady(refreshHandler);
        }

        if (activity != null) {
            // Registers this fragment so the activity can call onSplitDone.
            activity.setSplitDoneListener(this);
        }
    }

    /**
     * Index of the order currently being submitted. onClick resets it to 0, and orderActCallback
     * moves it forward.
     */
    private int currentIndex = 0;

    /**
     * Turns table rows into one-lot stop-loss orders and keeps only those that would not trigger
     * at once. Rows for position number 1 need a stop below the last price; rows for number 2 need
     * a stop above it. The position number is read from the first row, because addEmptyAgreement
     * copies the same number into every row.
     */
    public List<SplitFragAddData> buildSplitOrders() {
        if (agreementList != null && agreementList.size() > 0) {
            if (agreementList.get(0).getNumber() == 1) {
                splitOrders.clear();
                for (int i = 0; i < agreementList.size(); i++) {
                    // Example: with a last price of 3500, a stop of 3480 passes this test and 3520
                    // does not. A new row holds a stop equal to the last price, so it is skipped
                    // until the user edits it.
                    double stopsplit = agreementList.get(i).getStopLossPrice();
                    double currPrice = 0;
                    if (lastPriceText != null
                            && (!lastPriceText.equals("--") || !lastPriceText.equals("---"))) {
                        // Grouping commas added by priceFormat are removed before parsing.
                        currPrice = Double.parseDouble(lastPriceText.replace(",", ""));
                    } else {
                        currPrice = 0;
                    }

                    // The BigDecimal comparison is strict, so a stop exactly at the last price is
                    // excluded.
                    if (new BigDecimal(stopsplit).compareTo(new BigDecimal(currPrice)) == -1) {

                        double direction = agreementList.get(i).getFloss();
                        SplitFragAddData addData = new SplitFragAddData();
                        addData.setLevelover(0);
                        // The position number is passed on to submitOrders, which sends it as the
                        // index into the side enum in sendStopSurplusOrder.
                        addData.setNumber(agreement.getNumber());
                        addData.setStoplossover(superPrice);
                        addData.setStoplosstrigger(stopsplit);
                        addData.setTimeInForceType(agreementList.get(i).getTimeCodition());
                        addData.setStopSurplusTriggerPrice(0.0);
                        addData.setOrdertype(agreementList.get(i).getOrderType());
                        addData.setCommdity(agreement.getCommodityNo1());
                        addData.setCommodityType(agreement.getCommodityType());
                        addData.setContractno(agreement.getContractNo());
                        addData.setExchangeno(agreement.getExchangeNo1());
                        // The row's trailing-loss value is stored as formatted text.
                        // sendStopSurplusOrder removes the commas and parses it back.
                        addData.setFudongzhisun(priceFormat.format(agreementList.get(i).getFloss()));
                        addData.setVolume(1);
                        splitOrders.add(addData);
                    }


                }
                checkedStates = new int[splitOrders.size()];

            } else if (agreementList.get(0).getNumber() == 2) {
                // Mirror of the branch above. Here a row passes only when its stop is strictly
                // above the last price.
                splitOrders.clear();
                for (int i = 0; i < agreementList.size(); i++) {
                    double stopsplit = agreementList.get(i).getStopLossPrice();
                    double currPrice = 0;
                    if (lastPriceText != null
                            && (!lastPriceText.equals("--") || !lastPriceText.equals("---"))) {
                        currPrice = Double.parseDouble(lastPriceText.replace(",", ""));
                    } else {
                        currPrice = 0;
                    }
                    if (new BigDecimal(stopsplit).compareTo(new BigDecimal(currPrice)) == 1) {


                        double direction = agreementList.get(i).getFloss();
                        SplitFragAddData addData = new SplitFragAddData();
                        addData.setLevelover(0);
                        addData.setNumber(agreement.getNumber());
                        addData.setStoplossover(superPrice);
                        addData.setStoplosstrigger(stopsplit);
                        addData.setTimeInForceType(agreementList.get(i).getTimeCodition());
                        addData.setStopSurplusTriggerPrice(0.0);
                        addData.setOrdertype(agreementList.get(i).getOrderType());
                        addData.setCommdity(agreement.getCommodityNo1());
                        addData.setCommodityType(agreement.getCommodityType());
                        addData.setContractno(agreement.getContractNo());
                        addData.setExchangeno(agreement.getExchangeNo1());
                        addData.setFudongzhisun(priceFormat.format(agreementList.get(i).getFloss()));
                        addData.setVolume(1);
                        splitOrders.add(addData);
                    }

                }
                checkedStates = new int[splitOrders.size()];

            }

        }

        return splitOrders;
    }

    /**
     * Appends one table row that copies the position's identifying and pricing fields and fills in
     * editable defaults.
     */
    public void addEmptyAgreement() {
        AgreementInfoBean copy = new AgreementInfoBean();
        copy.setCommodityType(agreement.getCommodityType());
        copy.setV(agreement.getV());
        copy.setCommodityNo1(agreement.getCommodityNo1());
        copy.setContractNo1(agreement.getContractNo1());
        copy.setExchangeNo1(agreement.getExchangeNo1());
        copy.setS(agreement.getS());
        copy.setOne(agreement.getOne());

        copy.setLastPrice1(agreement.getLastPrice1());
        copy.setVolume1(agreement.getVolume1());
        copy.setOpen(agreement.isOpen());
        copy.setSetLossAndSurplus(agreement.isSetLossAndSurplus());
        copy.setSmall(agreement.getSmall());
        copy.setLocalPositionNo(agreement.getLocalPositionNo());
        copy.setContractSize(agreement.getContractSize());
        copy.setTradeRate(agreement.getTradeRate());
        copy.setFdyk(agreement.getFdyk());
        copy.setNumber(agreement.getNumber());
        copy.setContractName(agreement.getContractName());
        copy.setYljc(agreement.getYljc());
        copy.setExchangeName(agreement.getExchangeName());


        // Defaults: valid for the day, market order, both stop prices at the current last price,
        // zero trailing loss.
        copy.setTimeCodition("当日有效");
        copy.setOrderType("市价");
        copy.setPrice1(agreement.getPrice1());
        copy.setStopSurpPrice(agreement.getLastPrice1());
        copy.setStopLossPrice(agreement.getLastPrice1());
        copy.setLegalPrice(true);
        copy.setFloss(0.0);
        agreementList.add(copy);


    }

    @Override
    public View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_stopsplit, null);
        return rootView;
    }

    @Override
    public void onSplitDone() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.sendEmptyMessageDelayed(refreshMessageWhat, 200);
        }
    }

    /**
     * Created as a field, so it binds to the looper of the thread that creates the fragment. It
     * handles the debounced refresh and also runs posted runnables that touch the UI.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == refreshMessageWhat) {
                try {
                    // Re-registering also restores the order-response callback detached in
                    // onFragmentPause, and then commodity data is requested again. Any exception
                    // thrown during the refresh is swallowed.
                    registerCallbacks();
                    if (activity == null) {
                        return;
                    }
                    if (refreshHandler == null) {
                        return;
                    }
                    activity.queryCommodityWhenReady(refreshHandler);


                } catch (Exception e) {

                }
            }
        }
    };
    String orderPrice = null;
    String priceInput = "";


    @Override
    public void initViews() {

        listRight = (HRecyclerView) rootView.findViewById(R.id.stopsplit_contentListViewRight1);
        addCheckButton = (Button) rootView.findViewById(R.id.stopsplit_addcheck);
        ButtonBackgroundUtils.setButtonBackground(context, addCheckButton, false);

        addCheckButton.setOnClickListener(this);

    }

    /**
     * Message code shared by onSplitDone and refreshHandler.
     */
    private final int refreshMessageWhat = 3;

    /**
     * Builds one insert request for a stop-loss order and sends it on the trade connection. The
     * result arrives asynchronously at orderActCallback.
     */
    public void sendStopSurplusOrder(double lastPrice, int volume, String commdity, String commodityType, String contractno,
                                     String exchangeno, String ordertype, int levelover, int isup, double stoplosstrigger,
                                     String timeInForceType, double stopSurplusTriggerPrice, String stopSurplusPrice) {

        ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct.Builder builder = ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct.newBuilder();
        builder.setClientComment("Android");
        builder.setClientUniqueId((String) SharedPrefs.get("uuid", ""));
        builder.setUserID("1");
        builder.setVolume(volume);
        builder.setActType(EnumList.MLActType.ML_ACT_INSERT);
        builder.setCommodityNo(commdity);
        // commodityType is a numeric string used as an index into the commodity-type enum. A
        // non-numeric value throws NumberFormatException.
        builder.setCommodityType(EnumList.MLCommodityType.values()[Integer.parseInt(commodityType)]);
        builder.setContractNo(contractno);
        builder.setExchangeNo(exchangeno);

        builder.setTriggerPriceType(EnumList.MLTriggerPriceType.ML_TRIGGER_PRICE_LAST);
        builder.setTriggerControl(EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_POSITION);
        // The two order-type labels become enum indexes 0 and 1. Any other label is parsed as a
        // number and must already be numeric.
        if (ordertype.equals("市价")) {
            ordertype = "0";
        } else if (ordertype.equals("超价")) {
            ordertype = "1";
        }
        builder.setOrderType(EnumList.MLOrderType.values()[Integer.parseInt(ordertype)]);
        builder.setStopLossOverPricePoints(levelover);
        builder.setStopLossTriggerPrice(stoplosstrigger);
        // isup is the position number, used directly as the index into the side enum.
        EnumList.MLSideType type = EnumList.MLSideType.values()[isup];
        Log.e("order: ", "" + type.getNumber());
        builder.setPositionDirection(type);
        // "当日有效" becomes index 0, and every other value becomes index 1.
        if (timeInForceType.equals("当日有效")) {
            timeInForceType = "0";
        } else {
            timeInForceType = "1";
        }

        builder.setTimeCondition(EnumList.MLTimeInForceType.values()[Integer.parseInt(timeInForceType)]);

        builder.setFLastPrice(lastPrice);
        // stopSurplusPrice holds the formatted trailing loss. Commas are removed before parsing,
        // so "1,000.50" is sent as 1000.5.
        builder.setFLoss(Double.parseDouble(stopSurplusPrice.replace(",", "")));

        ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct order = builder.build();
        connection.send("StopSurplusAndLoss/ReqStopSurplusAndLossAct", order);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host for UI calls. The cast means any other host activity throws
        // ClassCastException.
        this.activity = (CheckStopSplitActivity) activity;
    }

    /**
     * Removes trailing zeros after a decimal point and then a dangling point. Examples: "2.500"
     * becomes "2.5", "2.0" becomes "2", and "20" is unchanged because it has no point.
     */
    public String trimTrailingZeros(String str) {

        return str.indexOf(".") > 0 ? str.replaceAll("0+?$", "").replaceAll("[.]$", "") : str;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stopsplit_addcheck) {
            // In offline server mode, stop splitting is refused unless condition orders are
            // enabled in the app settings.
            boolean isOfflineModle = (boolean) SharedPrefs.get("serverIsOfflineModle", false);
            boolean allowStopSplit = AppSettings.isConditionOrderEnabled();
            if (isOfflineModle && !allowStopSplit) {
                ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.serverModleResuseToStopAndSurp));
                return;
            }

            // Resets the submission index before a new round, so the first order sent is always
            // the first one in the new list.
            currentIndex = 0;
            if (splitOrders != null && splitOrders.size() > 0) {
                splitOrders.clear();
            }
            // buildSplitOrders fills and returns this same list.
            splitOrders = buildSplitOrders();
            // An empty list means every row would trigger at once or none was edited. A notice is
            // shown and nothing is sent.
            if (splitOrders.size() == 0) {
                dialogBuilder.reset().setTitle("提示")
                        .setMessage("当前价格已满足触发条件，会导致止损单立即触发,请重新下单")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();

                            }
                        }).show();
                return;
            }

            // Online, the loop starts right away. Offline, the loop starts only after the user
            // confirms the dialog.
            if (!isOfflineModle) {
                submitOrders(splitOrders);
            } else {
                dialogBuilder.reset().setCancelable(false).setTitle("提示：")
                        .setMessage(getResources().getString(R.string.serverModleStopSurpMsg))
                        .setPositiveButton("确定", new ViewCallback() {
                            @Override
                            public void onViewClick(View view) {
                                submitOrders(splitOrders);
                            }
                        }).setNegativeButton("取消", null).show();
                return;
            }
        }
    }


    /**
     * Each API's unregisters share one try. If the quote unregister throws, the contract list is not
     * cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getMarketApi() != null) {
            try {
                getMarketApi().unregister(SendMarketResposeOuterClass.SendMarketRespose.class, sendMarketCallback);
                getMarketApi().unregister(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
                getMarketApi().unregister(AddMarketResponseOuterClass.AddMarketResponse.class, addMarketCallback);
                contractList.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Detaches both trade-connection callbacks in one try.
        if (connection != null) {
            try {
                connection.unregister(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, orderActCallback);
                connection.unregister(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss.class, stopSurplusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
