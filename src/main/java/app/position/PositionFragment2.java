/*
 * Shows open positions in a horizontally scrolling list with a summary footer, and turns a chosen
 * row into close, reverse, cloud-stop or close-today actions. The parent calls
 * onAgreementsUpdated, which stores the list and posts message 15. messageHandler then calls
 * refreshPositionList only while this tab, its parent and MarketActivity are in front, and
 * refreshPositionList creates or feeds PositionAdapter. Row buttons, the long-press menu and the
 * action methods show a confirmation in the one shared orderDialogBuilder, whose confirm listener
 * calls buildAndSubmitOrder to send a ReqPlaceOrder through tradeApi. The action methods set
 * localPositionNo and the stop fields, which the listeners and buildAndSubmitOrder read later;
 * initListHeader uses positionList and marketActivity, so onAttach and initViews must run before
 * initData.
 */
package app.position;

import ML.Models.EnumList;
import ML.Models.Trade.ReqPlaceOrderOuterClass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import app.adapter.PositionAdapter;
import app.holder.AdapterViewHolder;
import api.TradeApi;
import app.chart.color.PreferenceKeys;
import app.util.ActivityHelper;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityLogger;
import app.util.CommodityBeanHelper;
import app.util.DensityUtil2;
import app.util.EventLogger;
import app.util.NumberFormats;
import app.util.PriceFormatter;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.CheckStopActivity;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Weight.ClosePositionPopup;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.garrorix.smstar.Weight.HRecyclerView;
import com.garrorix.smstar.Weight.OrderHorizontalScrollView;
import com.zhy.autolayout.AutoLinearLayout;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketfront.api.Models.RspMarketCommodityOuterClass;

/**
 * Positions tab of the order screen. It receives position lists from the parent TradeFragment,
 * draws them through PositionAdapter, and sends close, reverse and close-today orders for a chosen
 * row. Order prices are read straight from the parent's price views, so every order path assumes
 * the parent is a TradeFragment.
 */
public class PositionFragment2 extends BaseFragment3 implements TradeFragment.PositionListener {

    /**
     * Separators between footer cells; bindBottomViews gives all ten one shared 1dp-wide
     * LayoutParams instance.
     */
    private View splitLine1, splitLine2, splitLine3, splitLine4, splitLine5,
            splitLine6, splitLine7, splitLine8, splitLine9, splitLine10;
    private LinearLayout.LayoutParams splitLayoutParams;
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * 自定义水平滚动条
     */
    private OrderHorizontalScrollView bottomScrollView;
    /**
     * 非自定义滚动条水平滚动用
     */
    private AutoLinearLayout bottomHintLayout, bottomHintLayout2;
    /**
     * Footer cells filled by refreshSummary: cell 1 holds the summary label, 3 the profit total, 4
     * to 6 the volume sums, 7 the currency label and 11 the last entry's getOne value, while 2, 8,
     * 9 and 10 are cleared.
     */
    private TextView bottomItem1, bottomItem2, bottomItem3, bottomItem4, bottomItem5,
            bottomItem6, bottomItem7, bottomItem8, bottomItem9, bottomItem10, bottomItem11;

    /**
     * Gets the same summary label text as bottomItem1, so the count also shows in the hint layout.
     */
    private TextView hintName;
    private LinearLayout.LayoutParams baseCurrencyLayoutParams;
    Handler uiHandler = new Handler();
    private HRecyclerView positionList;
    private PositionAdapter positionAdapter;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dayFormat;

    /**
     * Host activity set in onAttach; it supplies the commodity maps, the subtotal mode, the
     * context for density conversion and the placeOrder call used to close today's position.
     */
    private MarketActivity marketActivity;
    /**
     * Quote map taken from marketActivity in initListHeader and onResume, and passed by reference
     * to PositionAdapter and PriceFormatter; reassigning this field does not change the map an
     * existing adapter already holds.
     */
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityQuotes = new HashMap<>();
    /**
     * Current rows as delivered by the parent, stored by reference in onAgreementsUpdated;
     * refreshSummary and getVolumeSummary treat the last entry as a totals row.
     */
    private List<AgreementInfoBean> positions = new ArrayList<>();
    /**
     * Footer number format; initData and refreshSummary set it to exactly two decimals.
     */
    NumberFormat decimalFormat = NumberFormats.create(false);

    /**
     * Every order goes out through this; it is set in initData, so no order can be sent before
     * that runs.
     */
    private TradeApi tradeApi;
    private NumberFormat priceFormat;

    /**
     * Index of the row last clicked or long-pressed, set by the adapter callbacks before the
     * parent is told of the choice.
     */
    int selectedIndex = 0;

    /**
     * Parent views bound once in initViews; every order path reads its price from their current
     * text, so what is displayed at dialog or confirm time is what gets sent.
     */
    private TextView askPrice;
    private TextView buyPrice;
    private TextView positionStatus;
    private TextView latestPrice;
    private TradeFragment parentFragment;
    /**
     * Shared between an action method and its confirm listener: it holds the row's local position
     * number when the parent's holding tab text contains "明细", else an empty string, which
     * buildAndSubmitOrder leaves off the request. Listeners read it at click time, so it reflects
     * the most recent action call.
     */
    String localPositionNo;
    /**
     * One dialog for every confirmation; each use calls reset() before setting title, message and
     * buttons, and each confirm listener dismisses it before sending.
     */
    private CustomAlertDialog orderDialogBuilder;
    //是否可以刷新
    private boolean refreshEnabled = true;
    //显示小计还是明细
    private int subtotalMode;
    //显示本币还是美元
    private boolean baseCurrencyDisplay;
    //用户自选商品
    private Map<String, Commoditybeans> userOrderCommodities = new HashMap<>();

    /**
     * 止损止盈
     */
    private boolean stopSettingEnabled = false;
    /**
     * These three are overwritten by loadStopSettings at the start of each reverseOrder call, and
     * buildAndSubmitOrder adds them only to COVER_OPEN requests.
     */
    private int stopLossPoints = 0;
    private int stopSurplusPoints = 0;

    /**
     * A new popup is created on each close-today while the fast-close preference is on; its
     * listener dismisses the popup held in this field, so the field must point at the one last
     * shown.
     */
    private ClosePositionPopup quickClosePopup;
    private PriceFormatter quickCloseData;
    /**
     * Long-press choice: 0 none, 1 counter-price close, 2 market close, 3 cloud stop, 4 reverse, 5
     * close today. The confirm and cancel buttons both reset it, so each menu starts with no
     * choice.
     */
    int longpressChoice = 0;
    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * constructed the fragment; onAgreementsUpdated posts through it so the list refresh runs
     * there.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 15 comes only from onAgreementsUpdated. While this tab or its parent is
            // hidden, or another activity is current per ActivityHelper, the refresh is skipped,
            // but positions already holds the new list, so the next refresh that passes this check
            // draws it.
            if (msg.what == 15 && getUserVisibleHint()&&getParentFragment()!=null&&getParentFragment().getUserVisibleHint()) {
                //屏幕必须是最前面的页面
                if (ActivityHelper.getInstance().currentActivity() instanceof MarketActivity) {
                    refreshPositionList();
                }
            }
        }
    };
    /**
     * Stores the section number under "section_number" in the fragment arguments, which Android
     * keeps when it re-creates the fragment.
     */
    public static PositionFragment2 newInstance(int sectionNumber) {
        PositionFragment2 fragment = new PositionFragment2();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The three stop fields are cleared first, so a commodity without a user-order entry sends no
     * stop values instead of those of the previously reversed commodity.
     */
    private void loadStopSettings(AgreementInfoBean item) {
        stopLossPoints = 0;
        stopSurplusPoints = 0;
        stopSettingEnabled = false;
        Commoditybeans userorderItem = findUserOrderCommodity(item);
        if (userorderItem != null) {
            stopSettingEnabled = userorderItem.isUserOrder();
            stopLossPoints = userorderItem.getZhisun();
            stopSurplusPoints = userorderItem.getZhiying();
        }
    }

    /**
     * Returns the entry only when it exists and its isUserOrder flag is set; a null map, a null
     * item, a missing key or a cleared flag all give null. The key is the two strings joined, e.g.
     * exchange "A" and commodity "B" look up "AB".
     */
    private Commoditybeans findUserOrderCommodity(AgreementInfoBean item) {
        if (userOrderCommodities != null && item != null) {
            if (userOrderCommodities.containsKey(item.getExchangeNo1()+item.getCommodityNo1())) {
                if (userOrderCommodities.get(item.getExchangeNo1()+item.getCommodityNo1()).isUserOrder()) {
                    return userOrderCommodities.get(item.getExchangeNo1()+item.getCommodityNo1());
                }
            }
        }
        return null;
    }

    /**
     * Builds one ReqPlaceOrder, sends it on "Order/ReqPlaceOrder", then writes the same readable
     * summary to EventLogger and ActivityLogger. commodityType must be a decimal string and
     * orderType and direction valid ordinals, because they index the enum values() arrays
     * directly: non-numeric text throws NumberFormatException and an out-of-range value throws
     * ArrayIndexOutOfBoundsException before anything is sent.
     */
    private void buildAndSubmitOrder(String title, int orderType, int direction, String exchangeNo,
                                     String commodityType, String commodityNo, String contractNo, double price,
                                     int quantity, String timeInForce, String localOrderNo, EnumList.MLPositionEffectType kpType) {
        ReqPlaceOrderOuterClass.ReqPlaceOrder.Builder orderBuilder1 = ReqPlaceOrderOuterClass.ReqPlaceOrder.newBuilder();
        orderBuilder1.setUserID("1");
        orderBuilder1.setUserAccountNo("mrk");
        orderBuilder1.setClientComment("Android");
        orderBuilder1.setClientUniqueId((String) SharedPrefs.get("uuid", ""));
        orderBuilder1.setExchangeNo(exchangeNo);
        orderBuilder1.setCommodityType(EnumList.MLCommodityType.values()[Integer.parseInt(commodityType)]);
        orderBuilder1.setCommodityNo(commodityNo);
        orderBuilder1.setContractNo(contractNo);
        orderBuilder1.setOrderType(EnumList.MLOrderType.values()[orderType]);
        orderBuilder1.setDirection(EnumList.MLSideType.values()[direction]);
        orderBuilder1.setLimitPrice(price);
        // A close-and-open order doubles the volume, so a 3-lot row sends 6; only this kind
        // carries the stop flag and points that loadStopSettings filled in.
        if (kpType == EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN) {
            orderBuilder1.setVolume(quantity*2);
            orderBuilder1.setHasSetStopSurplusAndLoss(stopSettingEnabled);
            orderBuilder1.setStopLossPoints(stopLossPoints);
            orderBuilder1.setStopSurplusPoints(stopSurplusPoints);
        }else{
            orderBuilder1.setVolume(quantity);
        }

        orderBuilder1.setPositionEffectType(kpType);
        orderBuilder1.setLockPositionType(EnumList.MLLockPositionType.ML_LOCK_YES);
        // Preference value 0 maps to NONE, 1 to TODAY and any other value to BEFORE.
        int mode = (int) SharedPrefs.get("set_pingcang_youxianji", 0);
        orderBuilder1.setCoverPositionPriorityType(mode == 0 ? EnumList.MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_NONE :
                mode == 1 ? EnumList.MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_TODAY : EnumList.MLCoverPositionPriorityType.ML_COVERPOSITIONPRIORITY_BEFORE);
        // Only these two strings set a time condition; any other text leaves it unset. Every
        // caller in this class passes "永久有效", so GTC is what gets sent.
        if (timeInForce.equals("当日有效")) {
            orderBuilder1.setTimeCondition(EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GFD);
        } else if (timeInForce.equals("永久有效")) {
            orderBuilder1.setTimeCondition(EnumList.MLTimeInForceType.ML_ORDER_TIMEINFORCE_GTC);
        }
        // Summary mode passes an empty string, so the field stays unset rather than being sent
        // empty.
        if (localOrderNo != null && localOrderNo.isEmpty() == false) {
            orderBuilder1.setLocalPositionNo(localOrderNo);
        }
        orderBuilder1.setRequestID(1024);
        ReqPlaceOrderOuterClass.ReqPlaceOrder orderDto = orderBuilder1.build();
        tradeApi.send("Order/ReqPlaceOrder", orderDto);

        // The labels below only feed the log text: order type 0 and 1 get names and others an
        // empty label, direction 1 logs as buy and every other value as sell.
        String orderTypeString = "";
        if (orderType == 0) {
            orderTypeString = "市价";
        } else if (orderType == 1) {
            orderTypeString = "限价";
        }
        String directionString = "";
        if (direction == 1) {
            directionString="买";
        } else {
            directionString="卖";
        }
        String typeString = "";
        if (kpType == EnumList.MLPositionEffectType.ML_PositionEffect_OPEN) {
            typeString = "开仓";
        } else if (kpType == EnumList.MLPositionEffectType.ML_PositionEffect_COVER) {
            typeString = "平仓";
        } else if (kpType == EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN) {
            typeString = "平开";
        } else if (kpType == EnumList.MLPositionEffectType.ML_PositionEffect_COVER_TODAY) {
            typeString = "平当日";
        }
        EventLogger.getInstance(marketActivity).log("", "持仓列表"+typeString+":委托类型:" + orderTypeString + ",买卖方向:" + directionString + ",品种类别:" + commodityType + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约编号:" + contractNo + ",合约名称:" + title + ",委托价格:" + price + ",手数:" + quantity + ",有效期类型:" + timeInForce);
        ActivityLogger.getInstance(marketActivity).write("持仓列表"+typeString+":委托类型:" + orderTypeString + ",买卖方向:" + directionString + ",品种类别:" + commodityType + ",交易所编号:" + exchangeNo + ",品种编号:" + commodityNo + ",合约编号:" + contractNo + ",合约名称:" + title + ",委托价格:" + price + ",手数:" + quantity + ",有效期类型:" + timeInForce);
    }

    /**
     * 获取平仓盈亏
     *
     * @param b
     * @return
     */
    private double calculateTotalProfit(boolean b) {
        // With b true the raw getFdyk values are summed; with b false each is first multiplied by
        // its getTradeRate, e.g. values 100 and -40 at rate 7 give 420. Unlike getVolumeSummary
        // this loop covers every entry, the last one included, and an exception part way through
        // returns the sum reached so far.
        double sumyk = 0;
        if (this.positions == null || positions.size() == 0) {
            return sumyk;
        }
        try {
            for (int i = 0; i < positions.size(); i++) {
                sumyk += b ? ((double) this.positions.get(i).getFdyk()) : (this.positions.get(i).getFdyk() * this.positions.get(i).getTradeRate());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sumyk;
    }

    /**
     * 获取数量统计
     *
     * @return
     */
    private List<Integer> getVolumeSummary() {
        // Null or empty input returns null, which refreshSummary shows as three blank cells; a
        // single entry gives [0, 0, 0] because the loop skips the last entry.
        if (this.positions == null || positions.size() == 0) {
            return null;
        }
        List<Integer> volumes = new ArrayList<Integer>();
        int sumVolumes = 0;
        int sumTodayVolumes = 0;
        int sumCanals = 0;
        try {
            // Stops before the last entry, the totals row. Index 0 gets the summed volume, index 1
            // the summed yesterday volume, and index 2 is always 0.
            for (int i = 0; i < positions.size() - 1; i++) {
                sumVolumes += this.positions.get(i).getVolume1();
                sumTodayVolumes = this.positions.get(i).getTodayVolume();
                sumCanals += this.positions.get(i).getYesterdayVolume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        volumes.add(0, sumVolumes);
        volumes.add(1, sumCanals);
        volumes.add(2, 0);
        return volumes;
    }



    /**
     * 更新底部状态栏显示
     */
    private void updateBottomVisibility() {
        // The null checks make this a no-op for footer views that bindBottomViews has not found
        // yet. Subtotal mode 0 hides cells 5 and 6, which show the second and third values of
        // getVolumeSummary.
        if (bottomItem5 != null && splitLine5 != null && bottomItem6 != null && splitLine6 != null) {
            if (subtotalMode == 0) {
                bottomItem5.setVisibility(View.GONE);
                splitLine5.setVisibility(View.GONE);
                bottomItem6.setVisibility(View.GONE);
                splitLine6.setVisibility(View.GONE);
            } else {
                bottomItem5.setVisibility(View.VISIBLE);
                splitLine5.setVisibility(View.VISIBLE);
                bottomItem6.setVisibility(View.VISIBLE);
                splitLine6.setVisibility(View.VISIBLE);
            }
        }
        // Cell 7 carries the fixed "USD" label and is hidden when amounts are shown in base
        // currency.
        if (bottomItem7 != null && splitLine7 != null) {
            if (baseCurrencyDisplay) {
                bottomItem7.setVisibility(View.GONE);
                splitLine7.setVisibility(View.GONE);
            } else {
                bottomItem7.setVisibility(View.VISIBLE);
                splitLine7.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Limit close at the quote of the opposite side: a row with getNumber 2 is bought at buyPrice
     * and any other row is sold at askPrice. Nothing is sent until the user confirms; the price
     * string is captured now with commas removed, e.g. "3,501.0" becomes "3501.0", and parsed in
     * the listener.
     */
    private void closeAtCounterPrice(AgreementInfoBean total) {
        if (total == null) {
            return;
        }
        if (parentFragment.getHoldingTab().getText().toString().contains("明细")) {
            localPositionNo = total.getLocalPositionNo();
        } else {
            localPositionNo = "";
        }
        if (total.getNumber() == 2) {

            // A quote of "--" or "0", or a position status of "无仓", counts as no market data, so
            // the user gets a toast and no dialog opens.
            if (buyPrice.getText().toString().trim().equals("--") || buyPrice.getText().toString().trim().equals("0") || positionStatus.getText().toString().trim().equals("无仓")) {
                ToastUtils.showShortToast(context, "该合约没有行情数据,无法下单");
                return;
            }
            final String price = buyPrice.getText().toString().replace(",", "");
            orderDialogBuilder.reset().setCancelable(false)
                    .setTitle("委托确认")
                    .setMessage(total.getContractName() + "," + price + ",买," + total.getVolume1())
                    .setPositiveButton("确定", new OrderConfirmBuy(total, price))
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderDialogBuilder.dismiss();
                        }
                    }).show();
        } else {
            if (askPrice.getText().toString().trim().equals("--") || askPrice.getText().toString().trim().equals("0") || positionStatus.getText().toString().trim().equals("无仓")) {
                ToastUtils.showShortToast(context, "该合约没有行情数据,无法下单");
                return;
            }
            final String price = askPrice.getText().toString().replace(",", "");
            orderDialogBuilder.reset().setCancelable(false)
                    .setTitle("委托确认")
                    .setMessage(total.getContractName() + "," + price + ",卖," + total.getVolume1())
                    .setPositiveButton("确定", new OrderConfirmSell(total, price))
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderDialogBuilder.dismiss();
                        }
                    }).show();
        }

    }

    /**
     * Reverses a position after confirmation. The REVERSE_ORDER_MODE preference (default true)
     * picks one of two dialog families here and, inside the listeners, the position effect: true
     * sends OPEN, false sends COVER_OPEN with doubled volume. The "fanshou_price" preference
     * (default 1) picks the price: 0 counter price, 1 market, 2 latest price, 3 counter price
     * moved by the over-price offset; any other value opens no dialog.
     */
    private void reverseOrder(AgreementInfoBean total) {
        if (total == null) {
            return;
        }
        if (parentFragment.getHoldingTab().getText().toString().contains("明细")) {
            localPositionNo = total.getLocalPositionNo();
        } else {
            localPositionNo = "";
        }
        boolean isRelative = (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true);
        // getSmall is the tick size handed to CommodityBeanHelper, whose result is the offset used
        // for price choice 3.
        double tickSize = total.getSmall();

        float cmdticksize = CommodityBeanHelper.getOverPricePoints(marketActivity, marketActivity.getCommodityMap2(), total.getExchangeNo1(), total.getCommodityNo1(), tickSize);
        //获取商品止损止盈.
        loadStopSettings(total);
        int reverseTo = (int) SharedPrefs.get("fanshou_price", 1);
        // With the mode false, prices are read now and captured in each listener; the else branch
        // further down lets choices 0 and 2 read the views again when the user confirms.
        if (isRelative == false) {
            if (total.getNumber() == 2) {
                // Besides "--" and empty text, a parsed value of 0 counts as no quote; text that
                // is none of these and not a number makes parseDouble throw NumberFormatException
                // here.
                if (buyPrice.getText().toString().trim().equals("--") || buyPrice.getText().toString().trim().isEmpty() || Double.parseDouble(buyPrice.getText().toString().trim().replace(",", "")) == 0) {
                    ToastUtils.showShortToast(context, "该合约没有行情数据,无法下单");
                    return;
                }
                final String price = buyPrice.getText().toString().replace(",", "");
                if (reverseTo == 0) {
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + ", " + "反手操作为对手价" + " " + "，" + price + "," + "买进" + "," + total.getVolume1())
                            .setPositiveButton("确定", new ReverseBuyOpponent(total, price))
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderDialogBuilder.dismiss();
                                }
                            }).show();
                } else if (reverseTo == 1) {
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + ", " + "反手操作为市价" + " " + "，" + "买进" + "," + total.getVolume1())
                            .setPositiveButton("确定", new ReverseBuyMarket(total))
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderDialogBuilder.dismiss();
                                }
                            }).show();
                } else if (reverseTo == 2) {
                    final String latestprice = latestPrice.getText().toString().trim().replace(",", "");
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + ", " + "反手操作为最新价" + " " + "，" + latestprice + "," + "买进" + "," + total.getVolume1())
                            .setPositiveButton("确定", new ReverseBuyLatest(total, latestprice))
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderDialogBuilder.dismiss();
                                }
                            }).show();
                } else if (reverseTo == 3) {
                    // A buy pays above the quote: buyPrice "3,500" with an offset of 2 gives
                    // 3502.0, which the listener sends unchanged.
                    final double choajiaprice = Double.parseDouble(price) + cmdticksize;

                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + ", " + "反手操作为超价" + " " + "，" + choajiaprice + "," + "买进" + "," + total.getVolume1())
                            .setPositiveButton("确定", new ReverseBuyOver(total, choajiaprice))
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderDialogBuilder.dismiss();
                                }
                            }).show();

                }
            } else {
                if (askPrice.getText().toString().trim().equals("--") || askPrice.getText().toString().trim().isEmpty() || Double.parseDouble(askPrice.getText().toString().trim().replace(",", "")) == 0) {
                    ToastUtils.showShortToast(context, "该合约没有行情数据,无法下单");
                    return;
                }
                final String price = askPrice.getText().toString().replace(",", "");
                if (reverseTo == 0) {
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + ", " + "反手操作为对手价" + " " + "，" + price + "," + "卖" + "," + total.getVolume1())
                            .setPositiveButton("确定", new ReverseSellOpponent(total, price))
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderDialogBuilder.dismiss();
                                }
                            }).show();
                } else if (reverseTo == 1) {
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + ", " + "反手操作为市价" + " " + "，" + "卖" + "," + total.getVolume1())
                            .setPositiveButton("确定", new ReverseSellMarket(total))
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderDialogBuilder.dismiss();
                                }
                            }).show();
                } else if (reverseTo == 2) {
                    final String latestprice = latestPrice.getText().toString().trim().replace(",", "");
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + "," + latestprice + ",卖," + total.getVolume1())
                            .setPositiveButton("确定", new ReverseSellLatest(total, latestprice))
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderDialogBuilder.dismiss();
                                }
                            }).show();
                } else if (reverseTo == 3) {
                    // A sell asks below the quote: askPrice "3500" with an offset of 2 gives
                    // 3498.0.
                    final double choajiaprice = Double.parseDouble(price) - cmdticksize;

                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + ", " + "反手操作为超价" + "，" + choajiaprice + "," + "卖" + "," + total.getVolume1())
                            .setPositiveButton("确定", new ReverseSellOver(total, choajiaprice))
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderDialogBuilder.dismiss();
                                }
                            }).show();

                }
            }
        } else {

            // Mode true: the listeners for choices 0 and 2 parse buyPrice, askPrice or latestPrice
            // at click time, so the sent price can differ from the one shown in the message, while
            // choice 3 fixes its price when the dialog is built.
            if (total.getNumber() == 2) {
                if (buyPrice.getText().toString().trim().equals("--") || buyPrice.getText().toString().trim().isEmpty() || Double.parseDouble(buyPrice.getText().toString().trim().replace(",", "")) == 0) {
                    ToastUtils.showShortToast(context, "该合约没有行情数据,无法下单");
                    return;
                }

                if (reverseTo == 0) {
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + " , " + "反手操作为对手价" + " , " + buyPrice.getText().toString() + " , " + "买" + " , " + total.getVolume1())
                            .setNegativeButton("取消", null)
                            .setPositiveButton("下单", new ReverseBuyOpponentNoQuote(total))
                            .show();
                } else if (reverseTo == 1) {
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + " , " + "反手操作为市价" + " , " + "买" + " , " + total.getVolume1())
                            .setNegativeButton("取消", null)
                            .setPositiveButton("下单", new ReverseBuyMarketNoQuote(total))
                            .show();
                } else if (reverseTo == 2) {
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + " , " + "反手操作为最新价" + " , " + latestPrice.getText().toString() + " , " + "买" + " , " + total.getVolume1())
                            .setNegativeButton("取消", null)
                            .setPositiveButton("下单", new ReverseBuyLatestNoQuote(total))
                            .show();
                } else if (reverseTo == 3) {
                    double choajiaprice = Double.parseDouble(buyPrice.getText().toString().trim().replace(",", "")) + cmdticksize;//购买价格  提价一个tick
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + " , " + "反手操作为超价" + " , " + choajiaprice + " , " + "买" + " , " + total.getVolume1())
                            .setNegativeButton("取消", null)
                            .setPositiveButton("下单", new ReverseBuyOverNoQuote(choajiaprice, total))
                            .show();
                }
            } else {
                if (askPrice.getText().toString().trim().equals("--") || askPrice.getText().toString().trim().isEmpty() || Double.parseDouble(askPrice.getText().toString().trim().replace(",", "")) == 0) {
                    ToastUtils.showShortToast(context, "该合约暂时没有行情，无法进行反手操作");
                    return;
                }

                if (reverseTo == 0) {
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + " , " + "反手操作为对手价" + " , " + askPrice.getText().toString() + " , " + "卖" + " , " + total.getVolume1())
                            .setNegativeButton("取消", null)
                            .setPositiveButton("下单", new ReverseSellOpponentNoQuote(total))
                            .show();
                } else if (reverseTo == 1) {
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + " , " + "反手操作为市价" + " , " + "卖" + " , " + total.getVolume1())
                            .setNegativeButton("取消", null)
                            .setPositiveButton("下单", new ReverseSellMarketNoQuote(total))
                            .show();
                } else if (reverseTo == 2) {
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + " , " + "反手操作为最新价" + " , " + latestPrice.getText().toString() + " , " + "卖" + " , " + total.getVolume1())
                            .setNegativeButton("取消", null)
                            .setPositiveButton("下单", new ReverseSellLatestNoQuote(total))
                            .show();
                } else if (reverseTo == 3) {
                    double choajiaprice = Double.parseDouble(askPrice.getText().toString().trim().replace(",", "")) - cmdticksize;
                    orderDialogBuilder.reset().setCancelable(false)
                            .setTitle("委托确认")
                            .setMessage(total.getContractName() + " , " + "反手操作为超价" + " , " + choajiaprice + " , " + "卖" + " , " + total.getVolume1())
                            .setNegativeButton("取消", null)
                            .setPositiveButton("下单", new ReverseSellOverNoQuote(choajiaprice, total))
                            .show();
                }

            }
        }

    }

    /**
     * Builds a fresh long-press dialog on each call. Picking a radio button only records the
     * choice in longpressChoice; nothing runs until the confirm button dispatches on it, and in
     * subtotal mode 0 the close-today option is hidden, so choice 5 cannot be picked there.
     */
    private void showPositionMenu(final AgreementInfoBean b) {
        final AlertDialog dialog = new AlertDialog.Builder(marketActivity).create();
        dialog.setCancelable(false);
        View view = LayoutInflater.from(marketActivity).inflate(R.layout.fragment_position_longpress_layout, null);
        dialog.setView(view);
        RadioGroup longpress_rg = (RadioGroup) view.findViewById(R.id.position_longpress_rg);
        RadioButton longpress_rb_pingjincang = (RadioButton) view.findViewById(R.id.position_longpress_rb_pingjincang);
        longpress_rb_pingjincang.setVisibility(this.subtotalMode == 0 ? View.GONE : View.VISIBLE);
        Button longpress_bt_sure = (Button) view.findViewById(R.id.position_longpress_bt_sure);
        Button longpress_bt_cancle = (Button) view.findViewById(R.id.position_longpress_bt_cancle);

        longpress_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.position_longpress_rb_duijiapingcang:
                        longpressChoice = 1;
                        break;
                    case R.id.position_longpress_rb_shijiapingcang:
                        longpressChoice = 2;
                        break;
                    case R.id.position_longpress_rb_zhiyingzhisun:
                        longpressChoice = 3;
                        break;
                    case R.id.position_longpress_rb_fanshou:
                        longpressChoice = 4;
                        break;
                    case R.id.position_longpress_rb_pingjincang:
                        longpressChoice = 5;
                        break;
                }
            }
        });

        // The chosen action opens its own confirmation dialog or screen first and this menu is
        // dismissed afterwards; confirming with nothing picked just closes the menu.
        longpress_bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (longpressChoice) {
                    case 0:
                        dialog.dismiss();//取消对话框
                        break;
                    case 1:
                        closeAtCounterPrice(b);
                        break;
                    case 2:
                        closeAtMarketPrice(b);
                        break;
                    case 3:
                        openCloudStopLoss(b);
                        break;
                    case 4:
                        reverseOrder(b);
                        break;
                    case 5:
                        closeTodayPosition(b);
                        break;
                }
                longpressChoice = 0;
                dialog.dismiss();//取消对话框
            }
        });

        longpress_bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                longpressChoice = 0;
                dialog.dismiss();//取消对话框
            }
        });
        dialog.show();
    }

    /**
     * Opens CheckStopActivity for the row; market dot and tick size are added only for a non-null
     * row, while the "total" extra is put in every case, null included.
     */
    private void openCloudStopLoss(AgreementInfoBean b) {
        ToastUtils.showShortToast(context, "云端止盈损");
        Intent intent = new Intent(context, CheckStopActivity.class);
        if (b != null) {
            intent.putExtra("marketDot", b.getMarketDot());
            intent.putExtra("commodityTickSize", b.getSmall());
        }
        intent.putExtra("total", b);
        startActivity(intent);
    }

    /**
     * Returns at once when no rows are loaded. The "chicang_kuaisupingcang_isopen" preference
     * (default true) chooses between the quick-close popup and a direct placeOrder call on the
     * activity, which opens no confirmation dialog here.
     */
    private void closeTodayPosition(final AgreementInfoBean bean) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        boolean isPloifast = (boolean) SharedPrefs.get("chicang_kuaisupingcang_isopen", true);
        if (isPloifast) {
            // The formatter is built from the row's exchange and commodity numbers and the live
            // quote map, then handed to the popup together with the row.
            quickCloseData = new PriceFormatter(marketActivity,
                    bean.getExchangeNo1(),
                    bean.getCommodityNo1(),
                    commodityQuotes);
            quickClosePopup = new ClosePositionPopup(marketActivity, bean, quickCloseData);
            quickClosePopup.setOrderListener(new ClosePositionPopup.OnOrderListener() {
                @Override
                public void placeOrder(int orderType, int direction, double price, int volume, int flag) {
                    //开始下单
                    quickClosePopup.dismiss();
                    marketActivity.placeOrder(orderType, direction, price, volume, flag, 2, false, 0, 0, true);
                }
            });
            quickClosePopup.showAtLocation(marketActivity.getDrawerLayout(), Gravity.TOP, 0, 0);
        } else {
            // A row with getNumber 1 is closed with direction 2 and any other row with direction
            // 1, the same rule the confirm listeners use. Order type 0 and price 0 are passed with
            // today's volume, and a row with no today volume gets a toast instead of an order.
            int type = bean.getNumber() == 1 ? 2 : 1;
            if (bean.getTodayVolume() == 0) {
                ToastUtils.showShortToast(marketActivity, "该持仓合约无今仓，无法进行平今仓");
            } else {
                marketActivity.placeOrder(0, type, 0, bean.getTodayVolume(), 0, 2, false, 0, 0, true);
            }
        }
    }

    /**
     * Market close sends order type 0 with price 0, so unlike closeAtCounterPrice there is no
     * quote check; the row's getNumber picks the buy or sell message and listener.
     */
    private void closeAtMarketPrice(AgreementInfoBean total) {
        if (total == null) {
            return;
        }
        if (parentFragment.getHoldingTab().getText().toString().contains("明细")) {
            localPositionNo = total.getLocalPositionNo();
        } else {
            localPositionNo = "";
        }
        if (total.getNumber() == 2) {

            orderDialogBuilder.reset().setCancelable(false)
                    .setTitle("委托确认")
                    .setMessage(total.getContractName() + " , " + "市价" + " , " + "买" + " , " + total.getVolume1())
                    .setPositiveButton("确定", new OrderConfirmMarketBuy(total))
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderDialogBuilder.dismiss();
                        }
                    }).show();
        } else {
            orderDialogBuilder.reset().setCancelable(false)
                    .setTitle("委托确认")
                    .setMessage(total.getContractName() + "," + "市价" + "," + "卖" + "," + total.getVolume1())
                    .setPositiveButton("确定", new OrderConfirmMarketSell(total))
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderDialogBuilder.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * The adapter is created once per view and bound to positions; later calls only hand it the
     * new list. Nothing happens while positions is null.
     */
    public void refreshPositionList() {
        if (this.positions != null) {
            if (positionAdapter == null) {
                // Built once per view with this fragment's positions, the quote map and the list
                // view; both row callbacks record selectedIndex and tell the parent through
                // selecthc.
                positionAdapter = new PositionAdapter(context, positions, R.layout.item_jiaoyi_layout, new AdapterViewHolder.ItemActionCallback() {
                    @Override
                    public void onItemLongClick(int i) {
                        // An index past the list end throws in positions.get and the empty catch
                        // drops it, so no menu opens; a parent that is not a TradeFragment is
                        // dropped the same way.
                        selectedIndex = i;
                        try {
                            ((TradeFragment) getParentFragment()).selecthc(positions.get(i));
                            if (positions != null && positions.size() > i) {
                                showPositionMenu(positions.get(selectedIndex));
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onItemClick(int i) {
                        selectedIndex = i;
                        try {
                            ((TradeFragment) getParentFragment()).selecthc(positions.get(i));
                        } catch (Exception e) {
                        }
                    }

                }, commodityQuotes, positionList,this);
                // Row buttons skip the long-press menu and call the same action methods directly.
                positionAdapter.setListener(new PositionAdapter.PositionListener() {
                    @Override
                    public void onBackhand(AgreementInfoBean bean) {
                        reverseOrder(bean);
                    }

                    @Override
                    public void onCheckStop(AgreementInfoBean bean) {
                        openCloudStopLoss(bean);
                    }

                    @Override
                    public void onForPrice(AgreementInfoBean bean) {
                        closeAtCounterPrice(bean);
                    }

                    @Override
                    public void onShipPrice(AgreementInfoBean bean) {
                        closeAtMarketPrice(bean);
                    }
                });
                positionList.setAdapter(positionAdapter);
                // The list view reports whether it may refresh; while it reports false,
                // onAgreementsUpdated ignores incoming lists.
                positionList.setOnRefreshStateListener(new HRecyclerView.RefreshStateListener() {
                    @Override
                    public void onRefreshStateChanged(boolean canRefresh) {
                        refreshEnabled = canRefresh;
                        Log.e(PositionFragment2.class.getSimpleName(), " 是否可以刷新 " + refreshEnabled);
                    }
                });
            } else {
                positionAdapter.setItems(positions);
            }
        }
    }

    @Override
    public void initData() {
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Two decimals with ties rounding down, e.g. 12.125 is shown as 12.12.
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setRoundingMode(RoundingMode.HALF_DOWN);
        // initListHeader uses positionList and marketActivity, so initViews and onAttach must
        // already have run.
        initListHeader();
        // The trade connection comes from the application object, so the host's application must
        // be a UseDeviceSizeApplication or the cast fails.
        tradeApi = ((UseDeviceSizeApplication) getActivity().getApplication()).getTradeApi();
        priceFormat = NumberFormats.create(false);
        // One dialog is built here and reused by every order confirmation in this class.
        orderDialogBuilder = new CustomAlertDialog(context).build();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initViews() {
        positionList = (HRecyclerView) rootView.findViewById(R.id.hrlv_jiaoyi);
        // The parent must be a TradeFragment or the cast fails; bindBottomViews also needs
        // rootView from createView and marketActivity from onAttach.
        parentFragment = (TradeFragment) getParentFragment();
        bindBottomViews();
        // askPrice is bound to the parent's bid view and buyPrice to its ask view; closing a
        // getNumber 2 row reads buyPrice and any other row reads askPrice.
        askPrice = ((TradeFragment) getParentFragment()).getBidPriceText();
        buyPrice = ((TradeFragment) getParentFragment()).getAskPriceText();
        positionStatus = ((TradeFragment) getParentFragment()).getCloseText();
        latestPrice=((TradeFragment) getParentFragment()).getLastPriceText();
        ((TradeFragment) getParentFragment()).setPositionListener(this);
    }

    @Override
    protected void onFirstVisible() {
        ;
    }

    public OrderHorizontalScrollView getBottomScrollView() {
        return bottomScrollView;
    }

    public HRecyclerView getPositionList() {
        return positionList;
    }

    /**
     * 刷新底部栏
     *
     * @param isHorizontolScroll 横向滑动标识
     */
    public void refreshSummary(boolean isHorizontolScroll) {
        // Fills the footer from positions. The whole body sits in one catch that ignores the
        // exception, so any failure, such as a footer view not yet bound, leaves the remaining
        // cells as they were.
        try {
            if (decimalFormat == null) {
                decimalFormat = NumberFormats.create(false);
            }
            decimalFormat.setMinimumFractionDigits(2);
            decimalFormat.setMaximumFractionDigits(2);
            if (positions != null && positions.size() > 0) {
                // The count leaves out the last entry: four entries show "汇总(3)".
                bottomItem1.setText("汇总" + "(" + (positions.size() - 1) + ")");
            }
            bottomItem2.setText("");
            // Shown with two decimals, e.g. a sum of 420 shows as "420.00".
            bottomItem3.setText(decimalFormat.format(calculateTotalProfit(this.baseCurrencyDisplay)));
            List<Integer> VolumeSum = getVolumeSummary();
            if (VolumeSum != null && VolumeSum.size() == 3) {
                bottomItem4.setText("" + VolumeSum.get(0));
                bottomItem5.setText("" + VolumeSum.get(1));
                bottomItem6.setText("" + VolumeSum.get(2));
            } else {
                bottomItem4.setText("");
                bottomItem5.setText("");
                bottomItem6.setText("");
            }
            bottomItem7.setText("USD");
            bottomItem8.setText("");
            bottomItem9.setText("");
            bottomItem10.setText("");
            // Cell 11 is set only when at least two entries exist, from the last entry's getOne
            // value.
            if (positions.size() > 1)
                bottomItem11.setText(decimalFormat.format(positions.get(positions.size() - 1).getOne()));

            if (positions != null && positions.size() > 0) {
                hintName.setText("汇总" + "(" + (positions.size() - 1) + ")");
            }

            // While the list scrolls sideways the footer scroll view follows the list's offset and
            // the hint layout shows; the second hint layout shows once the offset passes 60dp,
            // e.g. above 120 pixels on a density-2 screen.
            if(isHorizontolScroll){
                if(bottomScrollView!=null&&positionList!=null)
                    bottomScrollView.scrollTo(positionList.getmMoveOffsetX(),0);
                bottomHintLayout.setVisibility(View.VISIBLE);
                int halfWidth=DensityUtil2.dip2px(context,60);
                if(positionList.getmMoveOffsetX()>halfWidth) {
                    bottomHintLayout2.setVisibility(View.VISIBLE);
                }else{
                    bottomHintLayout2.setVisibility(View.GONE);
                }
            }else{
                bottomHintLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds the footer views in rootView and sizes them: separators 1dp wide, cells 1 to 10 at
     * 90dp and cell 11 at 130dp, all matching the parent's height. The base-currency preference is
     * read before updateBottomVisibility so cell 7 matches it.
     */
    public void bindBottomViews() {
        bottomHintLayout = (AutoLinearLayout) rootView.findViewById(R.id.fragment_bottom_hint_layout);
        bottomScrollView = (OrderHorizontalScrollView) rootView.findViewById(R.id.fragment_bottom_scrollview);
        bottomHintLayout2 = (AutoLinearLayout) rootView.findViewById(R.id.fragment_bottom_hint_layout2);
        bottomItem1 = (TextView) rootView.findViewById(R.id.tv_item1);
        bottomItem2 = (TextView) rootView.findViewById(R.id.tv_item2);
        bottomItem3 = (TextView) rootView.findViewById(R.id.tv_item3);
        bottomItem4 = (TextView) rootView.findViewById(R.id.tv_item4);
        bottomItem5 = (TextView) rootView.findViewById(R.id.tv_item5);
        bottomItem6 = (TextView) rootView.findViewById(R.id.tv_item6);
        bottomItem7 = (TextView) rootView.findViewById(R.id.tv_item7);
        bottomItem8 = (TextView) rootView.findViewById(R.id.tv_item8);
        bottomItem9 = (TextView) rootView.findViewById(R.id.tv_item9);
        bottomItem10 = (TextView) rootView.findViewById(R.id.tv_item10);
        bottomItem11 = (TextView) rootView.findViewById(R.id.tv_item11);

        splitLine1 = rootView.findViewById(R.id.tv_item1_split);
        splitLine2 = rootView.findViewById(R.id.tv_item2_split);
        splitLine3 = rootView.findViewById(R.id.tv_item3_split);
        splitLine4 = rootView.findViewById(R.id.tv_item4_split);
        splitLine5 = rootView.findViewById(R.id.tv_item5_split);
        splitLine6 = rootView.findViewById(R.id.tv_item6_split);
        splitLine7 = rootView.findViewById(R.id.tv_item7_split);
        splitLine8 = rootView.findViewById(R.id.tv_item8_split);
        splitLine9 = rootView.findViewById(R.id.tv_item9_split);
        splitLine10 = rootView.findViewById(R.id.tv_item10_split);

        // One LayoutParams instance serves all ten separators and another serves cells 1 to 10, so
        // changing one of them changes every view that shares it.
        splitLayoutParams = new LinearLayout.LayoutParams(DensityUtil2.dip2px(marketActivity, 1f), LinearLayout.LayoutParams.MATCH_PARENT);
        splitLine1.setLayoutParams(splitLayoutParams);
        splitLine2.setLayoutParams(splitLayoutParams);
        splitLine3.setLayoutParams(splitLayoutParams);
        splitLine4.setLayoutParams(splitLayoutParams);
        splitLine5.setLayoutParams(splitLayoutParams);
        splitLine6.setLayoutParams(splitLayoutParams);
        splitLine7.setLayoutParams(splitLayoutParams);
        splitLine8.setLayoutParams(splitLayoutParams);
        splitLine9.setLayoutParams(splitLayoutParams);
        splitLine10.setLayoutParams(splitLayoutParams);

        itemLayoutParams = new LinearLayout.LayoutParams(DensityUtil2.dip2px(marketActivity, 90), LinearLayout.LayoutParams.MATCH_PARENT);
        bottomItem1.setLayoutParams(itemLayoutParams);
        bottomItem2.setLayoutParams(itemLayoutParams);
        bottomItem3.setLayoutParams(itemLayoutParams);
        bottomItem4.setLayoutParams(itemLayoutParams);
        bottomItem5.setLayoutParams(itemLayoutParams);
        bottomItem6.setLayoutParams(itemLayoutParams);
        bottomItem7.setLayoutParams(itemLayoutParams);
        bottomItem8.setLayoutParams(itemLayoutParams);
        bottomItem9.setLayoutParams(itemLayoutParams);
        bottomItem10.setLayoutParams(itemLayoutParams);
        baseCurrencyLayoutParams = new LinearLayout.LayoutParams(DensityUtil2.dip2px(marketActivity, 130), LinearLayout.LayoutParams.MATCH_PARENT);
        bottomItem11.setLayoutParams(baseCurrencyLayoutParams);
        this.baseCurrencyDisplay = (boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);
        updateBottomVisibility();
        splitLine8.setVisibility(View.VISIBLE);
        splitLine9.setVisibility(View.VISIBLE);
        splitLine10.setVisibility(View.VISIBLE);
        bottomItem8.setLayoutParams(itemLayoutParams);
        bottomItem9.setVisibility(View.VISIBLE);
        bottomItem10.setVisibility(View.VISIBLE);
        bottomItem11.setVisibility(View.VISIBLE);
        hintName = (TextView) rootView.findViewById(R.id.hint_name);
    }

    /**
     * ListView头信息
     */
    public void initListHeader() {
        // The quote map and subtotal mode are refreshed before refreshPositionList so that a newly
        // created adapter gets the current map. The two flags pick one of four header arrays for
        // the list.
        commodityQuotes = marketActivity.getCommodityMap();
        subtotalMode = marketActivity.getSubtotalMode();
        baseCurrencyDisplay = (boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);
        if (baseCurrencyDisplay) {
            if (subtotalMode == 0) {
                positionList.setHeaderListData(getResources().getStringArray(R.array.jiaoyi_chicang_title_name_no_bizhong));
            } else {
                positionList.setHeaderListData(getResources().getStringArray(R.array.jiaoyi_chicang_heji_title_name_no_bizhong));
            }
        } else {
            if (subtotalMode == 0) {
                positionList.setHeaderListData(getResources().getStringArray(R.array.jiaoyi_chicang_title_name));
            } else {
                positionList.setHeaderListData(getResources().getStringArray(R.array.jiaoyi_chicang_heji_title_name));
            }
        }
        refreshPositionList();
        updateBottomVisibility();
        if (marketActivity != null)
            baseCurrencyDisplay = (boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MarketActivity or the cast fails; bindBottomViews and initListHeader
        // rely on this field.
        marketActivity = (MarketActivity) activity;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // rootView is set here for initViews and bindBottomViews.
        return rootView =inflater.inflate(R.layout.positionlayout,null) ;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The new list view of the next initViews gets a new adapter.
        positionAdapter = null;
    }

    @Override
    public void onResume() {
        // Re-reads the quote map, subtotal mode and user-order map from the activity; this is the
        // only place userOrderCommodities is filled.
        super.onResume();
        if (marketActivity != null) {
            commodityQuotes = marketActivity.getCommodityMap();
            subtotalMode = marketActivity.getSubtotalMode();
            userOrderCommodities = marketActivity.getCommodityInfoMap();
        }
    }

    @Override
    public void onAgreementsUpdated(List<AgreementInfoBean> items) {
        // Lists that arrive while the list view reports it cannot refresh are dropped, not queued.
        // Otherwise the list is stored at once and drawn later through message 15, so positions
        // can be newer than what the screen shows.
        if (refreshEnabled) {
            try {
                this.positions = items;
                messageHandler.sendEmptyMessage(15);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 买确认
     */
    private class OrderConfirmBuy implements View.OnClickListener {
        private AgreementInfoBean total;
        private String price;

        public OrderConfirmBuy(AgreementInfoBean total, String price) {
            this.total = total;
            this.price = price;
        }

        @Override
        public void onClick(View view) {
            // Dismisses and rebuilds the shared dialog, then sends a limit close (order type 1) at
            // the captured price. The direction comes from the row: getNumber 1 sells with
            // direction 2, anything else buys with direction 1, so this listener and
            // OrderConfirmSell send the same request for the same row.
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            int direction = total.getNumber() == 1 ? 2 : 1;
            buildAndSubmitOrder(total.getContractName(), 1, direction,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), Double.parseDouble(price),
                    total.getVolume1(), "永久有效", localPositionNo, EnumList.MLPositionEffectType.ML_PositionEffect_COVER);
        }
    }

    /**
     * 卖确认
     */
    private class OrderConfirmSell implements View.OnClickListener {
        private AgreementInfoBean total;
        private String price;

        public OrderConfirmSell(AgreementInfoBean total, String price) {
            this.total = total;
            this.price = price;
        }

        @Override
        public void onClick(View view) {
            // Same steps as OrderConfirmBuy; localPositionNo is read now, not when the dialog
            // opened.
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            int direction = total.getNumber() == 1 ? 2 : 1;
            buildAndSubmitOrder(total.getContractName(), 1, direction,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), Double.parseDouble(price),
                    total.getVolume1(), "永久有效", localPositionNo, EnumList.MLPositionEffectType.ML_PositionEffect_COVER);

        }
    }

    /**
     * 反手买对手价下单
     */
    private class ReverseBuyOpponent implements View.OnClickListener {
        private AgreementInfoBean total;
        private String price;

        public ReverseBuyOpponent(AgreementInfoBean total, String price) {
            this.total = total;
            this.price = price;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Limit order (type 1), direction 1, at the captured quote. REVERSE_ORDER_MODE is read
            // again here, so a change between opening the dialog and the click changes the
            // position effect.
            buildAndSubmitOrder(total.getContractName(), 1, 1,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), Double.parseDouble(price),
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手买市价
     */
    private class ReverseBuyMarket implements View.OnClickListener {
        private AgreementInfoBean total;

        public ReverseBuyMarket(AgreementInfoBean total) {
            this.total = total;
        }

        @Override
        public void onClick(View view) {

            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Order type 0 with price 0 and direction 1.
            buildAndSubmitOrder(total.getContractName(), 0, 1,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), 0,
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手买最新价
     */
    private class ReverseBuyLatest implements View.OnClickListener {
        private AgreementInfoBean total;
        private String latestprice;

        public ReverseBuyLatest(AgreementInfoBean total, String latestprice) {
            this.latestprice = latestprice;
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // The captured latestPrice text is parsed only now; text that is not a number throws
            // NumberFormatException before anything is sent.
            buildAndSubmitOrder(total.getContractName(), 1, 1,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), Double.parseDouble(latestprice),
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手买超价
     */
    private class ReverseBuyOver implements View.OnClickListener {
        private AgreementInfoBean total;
        private double choajiaprice;

        public ReverseBuyOver(AgreementInfoBean total, double choajiaprice) {
            this.total = total;
            this.choajiaprice = choajiaprice;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Sends the price computed as quote plus offset, unchanged.
            buildAndSubmitOrder(total.getContractName(), 1, 1,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), choajiaprice,
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手卖对手价下单
     */
    private class ReverseSellOpponent implements View.OnClickListener {
        private AgreementInfoBean total;
        private String price;

        public ReverseSellOpponent(AgreementInfoBean total, String price) {
            this.price = price;
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Sell side of ReverseBuyOpponent: same request with direction 2.
            buildAndSubmitOrder(total.getContractName(), 1, 2,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), Double.parseDouble(price),
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);
        }
    }

    /**
     * 反手卖市价
     */
    private class ReverseSellMarket implements View.OnClickListener {
        private AgreementInfoBean total;

        public ReverseSellMarket(AgreementInfoBean total) {
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Order type 0 with price 0 and direction 2.
            buildAndSubmitOrder(total.getContractName(), 0, 2,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), 0,
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手卖最新价
     */
    private class ReverseSellLatest implements View.OnClickListener {
        private AgreementInfoBean total;
        private String latestprice;

        public ReverseSellLatest(AgreementInfoBean total, String latestprice) {
            this.total = total;
            this.latestprice = latestprice;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Direction 2 at the captured latest price.
            buildAndSubmitOrder(total.getContractName(), 1, 2,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), Double.parseDouble(latestprice),
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手卖超价
     */
    private class ReverseSellOver implements View.OnClickListener {
        private AgreementInfoBean total;
        private double choajiaprice;

        public ReverseSellOver(AgreementInfoBean total, double choajiaprice) {
            this.total = total;
            this.choajiaprice = choajiaprice;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Sends the quote-minus-offset price with direction 2.
            buildAndSubmitOrder(total.getContractName(), 1, 2,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), choajiaprice,
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手买对手价下单(没有报价情况)
     */
    private class ReverseBuyOpponentNoQuote implements View.OnClickListener {
        private AgreementInfoBean total;

        public ReverseBuyOpponentNoQuote(AgreementInfoBean total) {
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // buyPrice is read now, not when the dialog opened, so a quote that moved in between
            // is the one sent.
            buildAndSubmitOrder(total.getContractName(), 1, 1,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), Double.parseDouble(buyPrice.getText().toString().trim().replace(",", "")),
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手买市价(无报价)
     */
    private class ReverseBuyMarketNoQuote implements View.OnClickListener {
        private AgreementInfoBean total;

        public ReverseBuyMarketNoQuote(AgreementInfoBean total) {
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Same request as ReverseBuyMarket; the two differ only in which dialog branch creates
            // them.
            buildAndSubmitOrder(total.getContractName(), 0, 1,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), 0,
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手买最新价(无报价)
     */
    private class ReverseBuyLatestNoQuote implements View.OnClickListener {
        private AgreementInfoBean total;

        public ReverseBuyLatestNoQuote(AgreementInfoBean total) {
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // latestPrice is parsed now; text that is not a number throws NumberFormatException.
            buildAndSubmitOrder(total.getContractName(), 1, 1,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), Double.parseDouble(latestPrice.getText().toString().trim().replace(",", "")),
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 对手反手买超价(无报价)
     */
    private class ReverseBuyOverNoQuote implements View.OnClickListener {
        private double choajiaprice;
        private AgreementInfoBean total;

        public ReverseBuyOverNoQuote(double choajiaprice, AgreementInfoBean total) {
            this.total = total;
            this.choajiaprice = choajiaprice;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // The price was fixed when the dialog was built and is not re-read.
            buildAndSubmitOrder(total.getContractName(), 1, 1,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), choajiaprice,
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 对手反手卖对手价下单(无报价)
     */
    private class ReverseSellOpponentNoQuote implements View.OnClickListener {
        private AgreementInfoBean total;

        public ReverseSellOpponentNoQuote(AgreementInfoBean total) {
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // askPrice is read at click time with commas removed; direction 2.
            buildAndSubmitOrder(total.getContractName(), 1, 2,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), Double.parseDouble(askPrice.getText().toString().trim().replace(",", "")),
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手卖市价(无报价)
     */
    private class ReverseSellMarketNoQuote implements View.OnClickListener {
        private AgreementInfoBean total;

        public ReverseSellMarketNoQuote(AgreementInfoBean total) {
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Same request as ReverseSellMarket.
            buildAndSubmitOrder(total.getContractName(), 0, 2,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), 0,
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手卖最新价(无报价)
     */
    private class ReverseSellLatestNoQuote implements View.OnClickListener {
        private AgreementInfoBean total;

        public ReverseSellLatestNoQuote(AgreementInfoBean total) {
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // latestPrice is read at click time; direction 2.
            buildAndSubmitOrder(total.getContractName(), 1, 2,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), Double.parseDouble(latestPrice.getText().toString().trim().replace(",", "")),
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 反手卖超价(无报价)
     */
    private class ReverseSellOverNoQuote implements View.OnClickListener {
        private double choajiaprice;
        private AgreementInfoBean total;

        public ReverseSellOverNoQuote(double choajiaprice, AgreementInfoBean total) {
            this.choajiaprice = choajiaprice;
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Price fixed at dialog time as the ask quote minus the offset.
            buildAndSubmitOrder(total.getContractName(), 1, 2,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), choajiaprice,
                    total.getVolume1(), "永久有效", localPositionNo, (boolean) SharedPrefs.get(PreferenceKeys.REVERSE_ORDER_MODE, true) ? EnumList.MLPositionEffectType.ML_PositionEffect_OPEN : EnumList.MLPositionEffectType.ML_PositionEffect_COVER_OPEN);

        }
    }

    /**
     * 市价买平仓确认
     */
    private class OrderConfirmMarketBuy implements View.OnClickListener {
        private AgreementInfoBean total;

        public OrderConfirmMarketBuy(AgreementInfoBean total) {
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Market close: order type 0, price 0, position effect COVER, with the direction taken
            // from the row as in OrderConfirmBuy.
            int direction = total.getNumber() == 1 ? 2 : 1;
            buildAndSubmitOrder(total.getContractName(), 0, direction,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), 0,
                    total.getVolume1(), "永久有效", localPositionNo, EnumList.MLPositionEffectType.ML_PositionEffect_COVER);
        }
    }

    /**
     * 市价卖确认
     */
    private class OrderConfirmMarketSell implements View.OnClickListener {
        private AgreementInfoBean total;

        public OrderConfirmMarketSell(AgreementInfoBean total) {
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            if (total == null) {
                return;
            }
            orderDialogBuilder.dismiss();
            orderDialogBuilder.build();
            // Same request as OrderConfirmMarketBuy for the same row, since both derive direction
            // from getNumber.
            int direction = total.getNumber() == 1 ? 2 : 1;
            buildAndSubmitOrder(total.getContractName(), 0, direction,
                    total.getExchangeNo1(), total.getCommodityType(), total.getCommodityNo1(), total.getContractNo1(), 0,
                    total.getVolume1(), "永久有效", localPositionNo, EnumList.MLPositionEffectType.ML_PositionEffect_COVER);
        }
    }

}
