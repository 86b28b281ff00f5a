/*
 * Fragment shown inside CheckStopSplitActivity that splits one open position into one-lot
 * take-profit (stop-surplus) orders. initData reads the position, its tick size and price
 * precision, registers the trade and quote callbacks, and fills agreementList with one editable
 * row per lot for SplitOrderAdapter2. Clicking the add button turns the rows whose trigger price
 * is still on the untriggered side of the current price into splitItems. submitSplitOrders then
 * sends them strictly one at a time: it sends only the item at currentPosition, and rspCallback
 * advances currentPosition and sends the next item when the final response arrives. After the last
 * response the rows are rebuilt for the lots not yet covered. Quote pushes keep priceText and the
 * price column current; onSplitDone re-registers everything through a delayed handler message.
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

import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.ButtonBackgroundUtils;
import app.util.CommodityBeanHelper;
import app.util.EventLogger;
import app.util.NumberFormats;
import app.util.PriceCalculator;
import app.util.PriceChecker;
import app.util.ToastUtils;
import app.util.ViewCallback;

import app.adapter.SplitOrderAdapter2;
import app.chart.color.AppSettings;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.CheckStopSplitActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.SplitFragAddData;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.HRecyclerView;

import callback.ResponseCallback;
import api.TradeApi;

import app.holder.AdapterViewHolder;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.AddMarketResponseOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketConllectResposeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

public class CheckSplitFragment extends BaseFragment2 implements View.OnClickListener, CheckStopSplitActivity.SplitDoneListener {


    /**
     * Position being split, taken from the activity in initData. Its exchange, commodity and
     * contract numbers are copied into every row and order item, and are the key used to match
     * incoming quotes.
     */
    private AgreementInfoBean agreementInfo;
    /**
     * Host activity, set in onAttach. It is used to post work to the UI thread, as the lock while
     * agreementList is rebuilt, and as the source of commodity data and market subscriptions.
     */
    private CheckStopSplitActivity checkActivity;
    /**
     * Editable rows shown by the adapter, one per lot. It is cleared and refilled after a
     * submission round finishes, and cleared on pause and destroy.
     */
    private List<AgreementInfoBean> agreementList;
    /**
     * Price formatter fixed to exactly `precision` fraction digits in initData. It is used for
     * priceText and for the adapter's price cells.
     */
    private NumberFormat priceFormat;
    private List<RspMarketContractOuterClass.RspMarketContract> marketContracts;
    /**
     * Number of decimal places for prices, read from the activity's market dot setting.
     */
    private int precision;
    /**
     * Last price as displayed text. It starts from the position's last price and is replaced by
     * each matching quote. buildSplitItems parses it after removing grouping commas, and a null
     * value counts as 0.
     */
    private String priceText;
    private TradeApi orderClient;
    private ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose> sendMarketCallback;
    private ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse> addMarketCallback;

    /**
     * Over-price points, taken from the commodity bean or the app default. Only 超价 (over-price)
     * orders send it as levelover; market orders send 0.
     */
    private int superPrice;
    private ResponseCallback<RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct> rspCallback;
    private ResponseCallback<RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss> rtnCallback;
    /**
     * Count of stop-surplus inserts that the server accepted. Rows are rebuilt as volume1 -
     * addedCount. For example, 5 lots with 2 accepted inserts rebuilds 3 rows. onClick does not
     * reset it, so it accumulates across rounds.
     */
    int addedCount;
    /**
     * Commodity tick size from the activity. Each trigger price must pass PriceChecker.isMultiple
     * against it before it is sent.
     */
    private double defaultPrice;
    private CustomAlertDialog dialogBuilder;
    private Button addButton;
    private HRecyclerView recyclerView;
    /**
     * Over-price distance computed in initData by PriceCalculator.calcOverPrice from the
     * over-price points and the tick.
     */
    private float tickSize;
    private SplitOrderAdapter2 adapter;
    private ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose> collectCallback;
    private Toast toast;
    /**
     * Message code that makes the handler re-register callbacks and query commodities again.
     */
    private final int refreshWhat = 3;
    /**
     * Handler created with no explicit looper, so it is bound to the looper of the thread that
     * builds the fragment. Exceptions during the refresh are swallowed, so a failed
     * re-registration leaves the previous callbacks in place.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case refreshWhat:
                    try {
                        // Rebuilds every callback first, so the commodity query that follows
                        // reports to fresh listeners.
                        registerCallbacks();
                        if (checkActivity != null && handler != null) {
                            checkActivity.queryCommodityWhenReady(handler);
                        }
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Commodity lookup table. initData replaces it with the activity's map, and findCommodity
     * looks entries up by exchange and commodity number.
     */
    private Map<String, Commoditybean> commodityMap = new HashMap<>();
    /**
     * Mirrors the list's refresh state, updated by the listener set in refreshAdapter.
     */
    private boolean refreshing = true;
    /**
     * One slot per built split item, reallocated each time buildSplitItems produces a new list.
     */
    private int[] checkedStates;
    private int selectedIndex = -1;
    // index of the split order currently being submitted
    private int currentPosition = 0;

    /**
     * Registers the trade and quote listeners. It runs from initData and again on every
     * refreshWhat message. Each trade and collect callback is unregistered before it is replaced,
     * so repeated calls do not stack duplicate listeners. The add-market and send-market callbacks
     * are handed to activity query methods instead of being registered here.
     */
    private void registerCallbacks() {
        if (rtnCallback != null) {
            try {
                orderClient.unregister(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss.class, rtnCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Listener for status pushes of stop-surplus conditions. It toasts the status on the UI
        // handler and skips the packet flagged as last.
        rtnCallback = new ResponseCallback<RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss>() {

            public boolean handled = false;

            @Override
            public void onResponse(final RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss loss) {
                if (loss.getBaseInfo().getBlsLast() != true) {
                    final EnumList.MLConditionStateType statusType = loss.getStopSurplusAndLossStatus();
                    final String modeType = loss.getModeType();

                    // `handler` here is still the field, because the local Handler declared
                    // further down is not yet in scope.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showStatusMessage(loss, statusType, modeType);
                        }
                    });
                }


            }
        };
        try {
            orderClient.register(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss.class, rtnCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // This local Handler shadows the field for the rest of the method. It is bound to the
        // calling thread's looper and is used by the quote callbacks and the activity query calls.
        final Handler handler = new Handler();


        if (rspCallback != null) {
            try {
                orderClient.unregister(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, rspCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Drives the one-at-a-time submission chain. It only acts on the final packet of a
        // response. Success and failure both advance currentPosition and send the next item. When
        // none remain, the rows are rebuilt for the uncovered lots.
        rspCallback = new ResponseCallback<RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct>() {
            public boolean handled = false;

            @Override
            public void onResponse(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct rspOrder) {
                final RspBaseInfoOuterClass.RspBaseInfo info = rspOrder.getBaseInfo();
                final RspErrInfoOuterClass.RspErrInfo errInfo = info.getErrInfo();
                final String errorMsg = errInfo.getErrorMsg();
                if (info.getBlsLast()) {
                    if (errInfo.getErrorID() != 0) {
                        // On failure the error message is toasted only when the failing item is
                        // the last one; earlier failures pass silently to the next item.
                        checkActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentPosition++;
                                if (currentPosition < splitItems.size()) {
                                    submitSplitOrders(splitItems);
                                } else {
                                    ToastUtils.showShortToast(context, errorMsg);
                                    // The clear and refill happen under the activity lock, so no
                                    // other code synchronized on the activity sees a half-built
                                    // list.
                                    synchronized (checkActivity) {
                                        agreementList.clear();
                                        // For example, 4 lots with 1 accepted insert gives 3 fresh
                                        // rows at the default market and day-valid settings.
                                        for (int i = 0; i < agreementInfo.getVolume1() - addedCount; i++) {
                                            addAgreementItem();
                                        }
                                    }
                                    refreshAdapter();
                                }
                            }
                        });
                    } else {
                        checkActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showAlternateToastPopup(checkActivity, "添加成功");
                                // Only accepted inserts count here. That is why the rebuild below
                                // leaves out exactly the lots already covered.
                                addedCount++;
                                currentPosition++;
                                if (currentPosition < splitItems.size()) {
                                    submitSplitOrders(splitItems);
                                } else {
                                    synchronized (checkActivity) {
                                        agreementList.clear();
                                        for (int i = 0; i < agreementInfo.getVolume1() - addedCount; i++) {
                                            addAgreementItem();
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
        try {
            orderClient.register(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, rspCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Subscription result listener. It compares the error message with the literal "success"
        // and ignores the last packet.
        addMarketCallback = new ResponseCallback<AddMarketResponseOuterClass.AddMarketResponse>() {
            public boolean handled = false;

            @Override
            public void onResponse(AddMarketResponseOuterClass.AddMarketResponse response) {
                super.onResponse(response);
                if (response.getBaseInfo().getBlsLast() != true) {
                    if ("success".equals(response.getBaseInfo().getErrInfo().getErrorMsg())) {
                        ToastUtils.showShortToast(getActivity(), "订阅成功");
                    } else {
                        ToastUtils.showShortToast(getActivity(), "订阅失败");
                    }
                }
            }
        };
        checkActivity.queryMarketWhenReady(addMarketCallback, handler);

        // Single-quote listener that updates the displayed last price for this position's contract
        // only.
        sendMarketCallback = new ResponseCallback<SendMarketResposeOuterClass.SendMarketRespose>() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(final SendMarketResposeOuterClass.SendMarketRespose respose) {
                super.onResponse(respose);
                // Matches by concatenating the exchange, commodity and contract numbers on both
                // sides. For example, an exchange "X", commodity "AB" and contract "2405" match a
                // quote whose three fields also join to "XAB2405".
                if ((agreementInfo.getExchangeNo1() + agreementInfo.getCommodityNo1() + agreementInfo.getContractNo()).equals(respose.getExchangeID() + respose.getCommodityNo() + respose.getInstrumentID())) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            priceText = priceFormat.format(respose.getLastPrice());
                            if(adapter != null && recyclerView != null) {
                                // getChildAt returns null for indices past the attached children,
                                // so only on-screen rows receive the new price text, written into
                                // column split_item_tv_item3.
                                final RecyclerView.LayoutManager layoutManager = recyclerView.getmRecyclerView().getLayoutManager();
                                for (int i = 0; i < layoutManager.getItemCount(); i++) {
                                    View childAt = layoutManager.getChildAt(i);
                                    if (childAt != null) {
                                        AdapterViewHolder childViewHolder = (AdapterViewHolder) recyclerView.getmRecyclerView().getChildViewHolder(childAt);
                                        childViewHolder.setText(R.id.split_item_tv_item3, priceText);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
        checkActivity.querySendMarketWhenReady(sendMarketCallback, handler);


        if (collectCallback != null) {
            try {
                getMarketApi().unregister(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Batch quote listener. Every matching entry in the batch posts its own update, so if
        // several entries match, the last one posted wins.
        collectCallback = new ResponseCallback<SendMarketConllectResposeOuterClass.SendMarketConllectRespose>() {
            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onResponse(final SendMarketConllectResposeOuterClass.SendMarketConllectRespose respose) {
                super.onResponse(respose);
                List<SendMarketResposeOuterClass.SendMarketRespose> marketList = respose.getMarketListList();
                // A batch without a market list is ignored.
                if (marketList == null) {
                    return;
                }
                for (int i = 0; i < marketList.size(); i++) {
                    final SendMarketResposeOuterClass.SendMarketRespose respose1 = marketList.get(i);
                    if ((agreementInfo.getExchangeNo1() + agreementInfo.getCommodityNo1() + agreementInfo.getContractNo()).equals(respose1.getExchangeID() + respose1.getCommodityNo() + respose1.getInstrumentID())) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                priceText = priceFormat.format(respose1.getLastPrice());
                                if(adapter != null && recyclerView != null) {
                                    final RecyclerView.LayoutManager layoutManager = recyclerView.getmRecyclerView().getLayoutManager();
                                    for (int i = 0; i < layoutManager.getItemCount(); i++) {
                                        View childAt = layoutManager.getChildAt(i);
                                        if (childAt != null) {
                                            AdapterViewHolder childViewHolder = (AdapterViewHolder) recyclerView.getmRecyclerView().getChildViewHolder(childAt);
                                            childViewHolder.setText(R.id.split_item_tv_item3, priceText);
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
     * Turns a condition status push into a toast of the form label, contract name, volume,
     * stop-loss trigger and stop-surplus trigger. States not listed here show nothing.
     */
    private void showStatusMessage(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss loss, EnumList.MLConditionStateType statusType, String modeType) {
        if (statusType == EnumList.MLConditionStateType.ML_CONDITIONSTATE_NONE) {
            showToast("(待触发)" + loss.getContractName() + ", " + loss.getVolume() + "手, 止损" + loss.getStopLossTriggerPrice() + "止盈" + loss.getStopSurplusTriggerPrice());
        } else if (statusType == EnumList.MLConditionStateType.ML_CONDITIONSTATE_SEND) {
            showToast("(已触发)" + loss.getContractName() + ", " + loss.getVolume() + "手, 止损" + loss.getStopLossTriggerPrice() + "止盈" + loss.getStopSurplusTriggerPrice());
        } else if (statusType == EnumList.MLConditionStateType.ML_CONDITIONSTATE_DELETE) {
            showToast("(已删除)" + loss.getContractName() + ", " + loss.getVolume() + "手, 止损" + loss.getStopLossTriggerPrice() + "止盈" + loss.getStopSurplusTriggerPrice());


        } else if (statusType == EnumList.MLConditionStateType.ML_CONDITIONSTATE_EXPIRED) {
            showToast("(已过期)" + loss.getContractName() + ", " + loss.getVolume() + "手, 止损" + loss.getStopLossTriggerPrice() + "止盈" + loss.getStopSurplusTriggerPrice());


        } else if (statusType == EnumList.MLConditionStateType.ML_CONDITIONSTATE_ORDER_SUCCESS) {
            showToast("(下单成功)" + loss.getContractName() + ", " + loss.getVolume() + "手, 止损" + loss.getStopLossTriggerPrice() + "止盈" + loss.getStopSurplusTriggerPrice());


        } else if (statusType == EnumList.MLConditionStateType.ML_CONDITIONSTATE_ORDER_FAIL) {
            showToast("(下单失败)" + loss.getContractName() + ", " + loss.getVolume() + "手, 止损" + loss.getStopLossTriggerPrice() + "止盈" + loss.getStopSurplusTriggerPrice());


        } else if (statusType == EnumList.MLConditionStateType.ML_CONDITIONSTATE_MATCH) {
            showToast("(已成交)" + loss.getContractName() + ", " + loss.getVolume() + "手, 止损" + loss.getStopLossTriggerPrice() + "止盈" + loss.getStopSurplusTriggerPrice());

        } else if (statusType == EnumList.MLConditionStateType.ML_CONDITIONSTATE_SLEEP) {
            showToast("(未激活)" + loss.getContractName() + ", " + loss.getVolume() + "手, 止损" + loss.getStopLossTriggerPrice() + "止盈" + loss.getStopSurplusTriggerPrice());

        }
    }


    /**
     * Shows a custom toast laid out as wide as the screen and 96 px high, placed at the top with
     * offsets 12 and 20. It keeps a single Toast object across calls and swaps in a freshly
     * inflated view each time.
     */
    private void showToast(String text) {
        View toastView = checkActivity.getLayoutInflater().inflate(R.layout.toast_style, null);


        TextView textView = toastView.findViewById(R.id.tvTextToast);

        textView.setText(text);
        if (toast == null) {
            toast = new Toast(context);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                width,
                96
        );
        textView.setLayoutParams(textViewParams);
        toast.setGravity(Gravity.TOP, 12, 20);
        toast.setDuration(Toast.LENGTH_LONG);

        toast.setView(toastView);
        toast.show();
    }

    /**
     * Builds and sends one insert request for a stop-surplus condition order, then logs it.
     * commodityType is parsed as an index into MLCommodityType, and direction is used as an index
     * into MLSideType. An index outside an enum's range throws ArrayIndexOutOfBoundsException.
     */
    private void sendStopSurplusOrder(int volume, String commodityNo, String commodityType, String contractNo, String exchangeNo, String orderType, int levelover, int direction,
                                      double triggerPrice, String timeCondition, double stopSurplusTriggerPrice) {
        String side;


        ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct.Builder reqBuilder = ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct.newBuilder();
        //描述
        reqBuilder.setClientComment("Android");
        //客户端唯一标识
        reqBuilder.setClientUniqueId((String) SharedPrefs.get("uuid", ""));

        //用户ID
        reqBuilder.setUserID("1");
        //手数
        reqBuilder.setVolume(volume);
        reqBuilder.setActType(EnumList.MLActType.ML_ACT_INSERT);
        reqBuilder.setCommodityNo(commodityNo);
        reqBuilder.setCommodityType(EnumList.MLCommodityType.values()[Integer.parseInt(commodityType)]);
        reqBuilder.setContractNo(contractNo);
        reqBuilder.setExchangeNo(exchangeNo);
        reqBuilder.setTriggerPriceType(EnumList.MLTriggerPriceType.ML_TRIGGER_PRICE_LAST);
        reqBuilder.setTriggerControl(EnumList.MLTriggerControlType.ML_TRIGGERCONTROL_POSITION);
        String ordertype = orderType;
        // 市价 (market) maps to order type index 0 and 超价 (over-price) to index 1. Any other text is
        // parsed as the index itself, so non-numeric text throws NumberFormatException.
        if (orderType.equals("市价")) {

            ordertype = "0";

        } else if (orderType.equals("超价")) {

            ordertype = "1";
        }
        reqBuilder.setOrderType(EnumList.MLOrderType.values()[Integer.parseInt(ordertype)]);
        reqBuilder.setLevelOverPricePoints(levelover);

        reqBuilder.setStopSurplusTriggerPrice(stopSurplusTriggerPrice);
        EnumList.MLSideType sideType = EnumList.MLSideType.values()[direction];
        // The side label is only for the log: direction 1 is logged as a buy, and every other
        // value as a sell.
        if (direction == 1) {
            side = "买入";
        } else {
            side = "卖出";
        }
        Log.e("order: ", sideType.getNumber() + "");
        reqBuilder.setPositionDirection(sideType);
        // 当日有效 (valid for the day) selects the first time-in-force value; anything else selects
        // the second.
        reqBuilder.setTimeCondition(timeCondition.equals("当日有效") ? EnumList.MLTimeInForceType.values()[0] : EnumList.MLTimeInForceType.values()[1]);

        ReqStopSurplusAndLossOrderActOuterClass.ReqStopSurplusAndLossOrderAct req = reqBuilder.build();
        // The request goes out before the order type is checked for logging, so the early return
        // below only skips the log lines.
        orderClient.send("StopSurplusAndLoss/ReqStopSurplusAndLossAct", req);
        if (orderType.equals("市价")) {

            EventLogger.getInstance(checkActivity).log("", "添加止盈单(按1手拆分):品种类别:" + commodityType + ",委托类型:市价,止盈触发价:" + stopSurplusTriggerPrice + ",买卖方向:" + side + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约编号:" + contractNo + ",手数:" + volume + ",有效期类型:" + timeCondition);
            ActivityLogger.getInstance(checkActivity).write("添加止盈单(按1手拆分):品种类别:" + commodityType + ",委托类型:市价,止盈触发价:" + stopSurplusTriggerPrice + ",买卖方向:" + side + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约编号:" + contractNo + ",手数:" + volume + ",有效期类型:" + timeCondition);

        } else if (orderType.equals("超价")) {
            EventLogger.getInstance(checkActivity).log("", "添加止盈单(按1手拆分):品种类别:" + commodityType + ",委托类型:超价,超价点数:" + levelover + ",止盈触发价:" + stopSurplusTriggerPrice + ",买卖方向:" + side + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约编号:" + contractNo + ",手数:" + volume + ",有效期类型:" + timeCondition);
            ActivityLogger.getInstance(checkActivity).write("添加止盈单(按1手拆分):品种类别:" + commodityType + ",委托类型:超价,超价点数:" + levelover + ",止盈触发价:" + stopSurplusTriggerPrice + ",买卖方向:" + side + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约编号:" + contractNo + ",手数:" + volume + ",有效期类型:" + timeCondition);
        } else {
            return;
        }


    }

    /**
     * On pause it empties the market contract list and stops listening for order responses, then
     * drops the rows. rtnCallback and the quote listeners stay registered.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (getMarketApi() != null) {
            try {
                marketContracts.clear();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (orderClient != null) {
            try {
                orderClient.unregister(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, rspCallback);
                agreementList.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends only the item at currentPosition, on the background executor. The rest of the chain is
     * driven by rspCallback. If the trigger price fails the tick-multiple check, it toasts and
     * sends nothing. With no request there is no response, so the remaining items are not sent in
     * that case.
     */
    public void submitSplitOrders(final List<SplitFragAddData> splitItems) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (currentPosition < splitItems.size()) {
                    if (!PriceChecker.getInstance().isMultiple(splitItems.get(currentPosition).getStopSurplusTriggerPrice(), defaultPrice)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the tick without float noise or trailing zeros. For
                                // example, a tick of 1.0 goes through String.valueOf as "1.0" and
                                // is shown as "1".
                                String result = trimTrailingZeros(new BigDecimal(String.valueOf(defaultPrice)).toPlainString());
                                ToastUtils.showShortToast(checkActivity, "请输入合法的价格：" + result + "的倍数");

                            }
                        });
                        return;
                    }
                    // Market orders send 0 over-price points and over-price orders send
                    // superPrice. The trigger price argument is always 0, and the stop-surplus
                    // price carries the real trigger.
                    if (splitItems.get(currentPosition).getOrdertype().equals("市价")) {
                        sendStopSurplusOrder(splitItems.get(currentPosition).getVolume(), splitItems.get(currentPosition).getCommdity(), splitItems.get(currentPosition).getCommodityType(), splitItems.get(currentPosition).getContractno(), splitItems.get(currentPosition).getExchangeno(), splitItems.get(currentPosition).getOrdertype(), 0,
                                splitItems.get(currentPosition).getNumber(), 0, splitItems.get(currentPosition).getTimeInForceType(), splitItems.get(currentPosition).getStopSurplusTriggerPrice());

                    } else if (splitItems.get(currentPosition).getOrdertype().equals("超价")) {
                        sendStopSurplusOrder(splitItems.get(currentPosition).getVolume(), splitItems.get(currentPosition).getCommdity(), splitItems.get(currentPosition).getCommodityType(), splitItems.get(currentPosition).getContractno(), splitItems.get(currentPosition).getExchangeno(), splitItems.get(currentPosition).getOrdertype(), superPrice,
                                splitItems.get(currentPosition).getNumber(), 0, splitItems.get(currentPosition).getTimeInForceType(), splitItems.get(currentPosition).getStopSurplusTriggerPrice());

                    } else {
                        return;
                    }


                }
            }
        });
    }

    private int pendingCount = 0;
    View headerView = null;

    /**
     * Turns the rows into one-lot order items and returns the shared splitItems list itself. The
     * first row's number picks the side. With 1, only rows priced above the current price are
     * kept; with 2, only rows priced below it are kept. Every kept row must also be marked legal.
     * For any other number the list is returned unchanged from the last build.
     */
    public List<SplitFragAddData> buildSplitItems() {
        if (agreementList != null && agreementList.size() > 0) {
            if (agreementList.get(0).getNumber() == 1){
                splitItems.clear();
                for (int i = 0; i < agreementList.size(); i++) {
                    double lastPrice1 = agreementList.get(i).getStopSurpPrice();
                    double priceValue ;
                    if(priceText == null){
                        priceValue = 0;
                    }else {
                        priceValue  = !priceText.equals("--")||!priceText.equals("---")?Double.parseDouble(priceText.replace(",","")):0;
                    }

                    // compareTo == 1 means strictly above. For example, with a current price of
                    // 3900, rows at 3905 and 3895 yield one item, at 3905, and equal prices are
                    // excluded.
                    if (new BigDecimal(lastPrice1).compareTo(new BigDecimal(priceValue)) == 1&&agreementList.get(i).isLegalPrice()) {

                        SplitFragAddData itme = new SplitFragAddData();
                        itme.setLevelover(superPrice);
                        itme.setNumber(agreementInfo.getNumber());
                        itme.setStoplossover(0);
                        itme.setStoplosstrigger(0);
                        itme.setTimeInForceType(agreementList.get(i).getTimeCodition());
                        // The row's edited stop-surplus price becomes the item's trigger. The
                        // contract identity always comes from the position, not from the row.
                        itme.setStopSurplusTriggerPrice(lastPrice1);
                        itme.setCommdity(agreementInfo.getCommodityNo1());
                        itme.setCommodityType(agreementInfo.getCommodityType());
                        itme.setContractno(agreementInfo.getContractNo());
                        itme.setExchangeno(agreementInfo.getExchangeNo1());
                        itme.setOrdertype(agreementList.get(i).getOrderType());
                        itme.setVolume(1);
                        splitItems.add(itme);

                    }

                }
                checkedStates = null;
                checkedStates = new int[splitItems.size()];

            } else if (agreementList.get(0).getNumber() == 2){
                splitItems.clear();
                for (int i = 0; i < agreementList.size(); i++) {
                    double lastPrice1 = agreementList.get(i).getStopSurpPrice();
                    double priceValue ;
                    if(priceText == null){
                        priceValue = 0;
                    }else {
                        priceValue  = !priceText.equals("--")||!priceText.equals("---")?Double.parseDouble(priceText.replace(",","")):0;
                    }

                    // Mirror case: only rows priced strictly below the current price are kept. For
                    // example, with a current price of 3900, a row at 3895 is kept and a row at
                    // 3905 is dropped.
                    if (new BigDecimal(lastPrice1).compareTo(new BigDecimal(priceValue)) == -1&&agreementList.get(i).isLegalPrice()) {

                        SplitFragAddData itme = new SplitFragAddData();
                        itme.setLevelover(superPrice);
                        itme.setNumber(agreementInfo.getNumber());
                        itme.setStoplossover(0);
                        itme.setStoplosstrigger(0);
                        itme.setTimeInForceType(agreementList.get(i).getTimeCodition());
                        itme.setStopSurplusTriggerPrice(lastPrice1);
                        itme.setCommdity(agreementInfo.getCommodityNo1());
                        itme.setCommodityType(agreementInfo.getCommodityType());
                        itme.setContractno(agreementInfo.getContractNo());
                        itme.setExchangeno(agreementInfo.getExchangeNo1());
                        itme.setOrdertype(agreementList.get(i).getOrderType());
                        itme.setVolume(1);
                        splitItems.add(itme);

                    }

                }
                checkedStates = null;
                checkedStates = new int[splitItems.size()];
            }
        }

        return splitItems;
    }

    /**
     * Items for the current submission round. onClick reassigns it and the response callbacks read
     * it to continue the chain.
     */
    List<SplitFragAddData> splitItems = new ArrayList<>();

    /**
     * Appends one row copied from the position. It defaults to day-valid market orders, with both
     * stop prices set to the position's last price and marked legal.
     */
    public void addAgreementItem() {
        AgreementInfoBean bean = new AgreementInfoBean();
        bean.setCommodityType(agreementInfo.getCommodityType());
        bean.setV(agreementInfo.getV());
        bean.setCommodityNo1(agreementInfo.getCommodityNo1());
        bean.setContractNo1(agreementInfo.getContractNo1());

        bean.setExchangeNo1(agreementInfo.getExchangeNo1());
        bean.setS(agreementInfo.getS());
        bean.setOne(agreementInfo.getOne());
        bean.setLastPrice1(agreementInfo.getLastPrice1());
        bean.setVolume1(agreementInfo.getVolume1());
        bean.setOpen(agreementInfo.isOpen());
        bean.setSetLossAndSurplus(agreementInfo.isSetLossAndSurplus());
        bean.setSmall(agreementInfo.getSmall());
        bean.setLocalPositionNo(agreementInfo.getLocalPositionNo());
        bean.setContractSize(agreementInfo.getContractSize());
        bean.setTradeRate(agreementInfo.getTradeRate());
        bean.setFdyk(agreementInfo.getFdyk());
        bean.setNumber(agreementInfo.getNumber());
        bean.setContractName(agreementInfo.getContractName());
        bean.setYljc(agreementInfo.getYljc());
        bean.setExchangeName(agreementInfo.getExchangeName());
        bean.setTimeCodition("当日有效");
        bean.setOrderType("市价");
        bean.setPrice1(agreementInfo.getPrice1());
        bean.setStopSurpPrice(agreementInfo.getLastPrice1());
        bean.setStopLossPrice(agreementInfo.getLastPrice1());
        bean.setLegalPrice(true);
        agreementList.add(bean);
    }


    /**
     * Clears every pending message and posted runnable on the field handler, then schedules one
     * refresh 200 ms later. Several quick calls therefore collapse into a single refresh.
     */
    @Override
    public void onSplitDone() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(refreshWhat, 200);

        }
    }

    /**
     * Creates the adapter and its refresh-state listener on the first call. Later calls only hand
     * the current row list to the existing adapter. recyclerView must already be set by initViews.
     */
    public void refreshAdapter() {

        if (adapter == null) {
            adapter = new SplitOrderAdapter2(checkActivity, agreementList, R.layout.fragment_checksplit_item, priceFormat, checkActivity.getCommodityTickSize(), precision);
            recyclerView.setAdapter(adapter);
            recyclerView.setOnRefreshStateListener(new HRecyclerView.RefreshStateListener() {
                @Override
                public void onRefreshStateChanged(boolean refreshing) {
                    CheckSplitFragment.this.refreshing = refreshing;
                }
            });
        } else {
            adapter.setItems(agreementList);
        }
    }

    /**
     * Strips trailing zeros and then a dangling dot, for example "2.500" becomes "2.5" and "3.000"
     * becomes "3". Strings whose dot is missing or at index 0 are returned unchanged.
     */
    public String trimTrailingZeros(String number) {
        if (number.indexOf(".") <= 0) {
            return number;
        }
        return number.replaceAll("0+?$", "").replaceAll("[.]$", ""); // 去掉多余的0
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CheckStopSplitActivity; any other activity throws ClassCastException
        // here.
        checkActivity = (CheckStopSplitActivity) activity;
    }

    /**
     * The add button builds this round's items and starts the chain. Offline server mode with
     * condition orders disabled refuses the request, and offline mode with them enabled asks for
     * confirmation first. An empty build means every trigger is already met, so a warning dialog
     * is shown instead.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.split_addcheck) {
            Boolean isOfflineModle = (Boolean) SharedPrefs.get("serverIsOfflineModle", false);
            boolean is = AppSettings.isConditionOrderEnabled();

            if (isOfflineModle && is == false) {
                ToastUtils.showShortToast(checkActivity, checkActivity.getResources().getString(R.string.serverModleResuseToStopAndSurp));
                return;
            }
            // Restarting at 0 makes the new round begin with its first item, even if a previous
            // round stopped midway.
            currentPosition = 0;
            splitItems = buildSplitItems();
            if (splitItems.size() == 0) {
                dialogBuilder.reset()
                        .setTitle("提示")
                        .setMessage("当前价格已满足触发条件，会导致止盈单立即触发,请重新下单")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();
                            }
                        }).show();


            } else {
                if (isOfflineModle != true) {

                    submitSplitOrders(splitItems);
                } else {
                    dialogBuilder.reset()
                            .setCancelable(false)
                            .setTitle("提示：")
                            .setMessage(getResources().getString(R.string.serverModleStopSurpMsg))
                            .setPositiveButton("确定", new ViewCallback() {

                                @Override
                                public void onViewClicked(View view) {
                                    submitSplitOrders(splitItems);
                                }
                            })
                            .setNegativeButton("取消", null).show();
                }
            }
        }
    }

    /**
     * Unregisters the quote and trade listeners and empties the cached lists. Any failure is
     * printed and swallowed, so teardown continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getMarketApi() != null) {
            try {
                getMarketApi().unregister(SendMarketResposeOuterClass.SendMarketRespose.class, sendMarketCallback);
                getMarketApi().unregister(SendMarketConllectResposeOuterClass.SendMarketConllectRespose.class, collectCallback);
                marketContracts.clear();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (orderClient != null) {
            try {
                orderClient.unregister(RspStopSurplusAndLossOrderActOuterClass.RspStopSurplusAndLossOrderAct.class, rspCallback);
                orderClient.unregister(RtnStopSurplusAndLossOuterClass.RtnStopSurplusAndLoss.class, rtnCallback);
                agreementList.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Keeps the inflated layout in rootView, which initViews uses to find the button and the
        // list.
        return rootView = inflater.inflate(R.layout.fragment_check_split, null);
    }

    /**
     * Loads the position and its market settings from the activity, then wires the callbacks, rows
     * and adapter. recyclerView must already be assigned by initViews. agreementList is created
     * after registerCallbacks; the callbacks only use it when responses arrive.
     */
    @Override
    protected void initData() {
        agreementInfo = ((CheckStopSplitActivity) getActivity()).getAgreementInfo();
        precision = ((CheckStopSplitActivity) getActivity()).getMarketDot();
        defaultPrice = ((CheckStopSplitActivity) getActivity()).getCommodityTickSize();
        orderClient = ((UseDeviceSizeApplication) getActivity().getApplication()).getTradeApi();

        marketContracts = MarketCache.getInstance().getContracts();
        priceFormat = NumberFormats.create(false);
        priceFormat.setMinimumFractionDigits(precision);
        priceFormat.setMaximumFractionDigits(precision);
        dialogBuilder = new CustomAlertDialog(context).build();
        commodityMap = this.checkActivity.getCommodityMap();
        // With a commodity bean, its over-price points and tick drive superPrice and tickSize.
        // Without one, the app default points and the activity's tick are used instead.
        if (CommodityBeanHelper.findCommodity(commodityMap, agreementInfo.getExchangeNo1(), agreementInfo.getCommodityNo1()) != null) {
            Commoditybean commoditybean = CommodityBeanHelper.findCommodity(commodityMap, agreementInfo.getExchangeNo1(), agreementInfo.getCommodityNo1());
            this.superPrice = commoditybean.getSuperprice();
            double tick = commoditybean.getPrice();
            int dockn = commoditybean.getSuperprice();
            tickSize =(float)PriceCalculator.calcOverPrice(dockn, (float) tick);
        } else {
            superPrice = AppSettings.getDefaultSuperPrice();
            this.tickSize = PriceCalculator.calcOverPrice(superPrice, (float) defaultPrice);
        }
        registerCallbacks();
        agreementList = new ArrayList<>();
        // Column titles for the take-profit split table.
        recyclerView.setHeaderListData(checkActivity.getResources().getStringArray(R.array.checksplit_surp_title_entry));
        // Seeds the displayed price with the position's last price, so buildSplitItems has a
        // reference value before any quote arrives.
        priceText = priceFormat.format(agreementInfo.getLastPrice1());
        // One row per lot, so a 3-lot position starts with 3 rows.
        for (int i = 0; i < agreementInfo.getVolume1(); i++) {
            addAgreementItem();

        }

        if (agreementList != null) {
            refreshAdapter();
        }
        if (checkActivity != null && handler != null) {
            checkActivity.queryCommodityWhenReady(handler);
        }

        if (checkActivity != null) {
            // Registers this fragment so the activity can call onSplitDone, which triggers the
            // delayed refresh.
            checkActivity.setSplitDoneListener(this);

        }

    }


    @Override
    public void initViews() {
        addButton = (Button) rootView.findViewById(R.id.split_addcheck);
        ButtonBackgroundUtils.setButtonBackground(context, addButton, false);
        addButton.setOnClickListener(this);
        recyclerView = (HRecyclerView) rootView.findViewById(R.id.checksplit_contentListViewRight1);


    }
}
