package com.garrorix.smstar.Activity;

import ML.Models.EnumList;
import ML.Models.Trade.RspCurrencyAccountOuterClass;
import ML.Models.Trade.RspPositionDetailOuterClass;
import ML.Models.Trade.RspTradeOuterClass;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import callback.ResponseCallback;
import com.github.mikephil.charting.utils.AnalysisLineHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Weight.MarketViewPager;
import com.garrorix.smstar.Weight.TimePeriodPopup;
import com.zhy.autolayout.AutoRelativeLayout;
import app.ui.dialog.ActivityStack;
import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;
import helper.ViewHelper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kline.KLinePeriod;
import listener.DialogClickCallback;
import marketfront.api.Models.RspMarketContractOuterClass;
import app.chart.color.AppSettings;
import app.chart.color.PreferenceKeys;
import app.util.ActivityHelper;
import app.util.ActivityLogger;
import util.DensityUtil;
import app.util.MarketSubscriber;

/**
 * Main market screen. It hosts the tab pager and the toolbar and side-menu actions, and it
 * rebuilds the position and trade lists from received responses.
 */
public class MarketActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TimePeriodPopup.OnPeriodSelectedListener {

    @ViewInject(com.dalhwkhw.moni.R.id.rl_price_warning)
    private AutoRelativeLayout priceWarningLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_drawline_warning)
    private AutoRelativeLayout drawLineWarningLayout;
    private ResponseCallback<RspCurrencyAccountOuterClass.RspCurrencyAccount> currencyAccountCallback;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_price_warning_manage)
    private AutoRelativeLayout priceWarningManageLayout;
    private AnalysisLineHelper analysisLineHelper;
    @ViewInject(com.dalhwkhw.moni.R.id.back)
    private ImageView backButton;
    @ViewInject(com.dalhwkhw.moni.R.id.warning_number)
    private TextView warningNumberText;
    private boolean drawLineEnabled;
    @ViewInject(com.dalhwkhw.moni.R.id.Kline)
    private RadioButton klineRadio;
    @ViewInject(com.dalhwkhw.moni.R.id.rl_clear_cur_data)
    private AutoRelativeLayout clearCurDataLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.tv_clear_cur)
    private TextView clearCurText;
    @ViewInject(com.dalhwkhw.moni.R.id.about)
    private AutoRelativeLayout aboutLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.tv_title)
    private TextView titleText;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_history_result)
    private AutoRelativeLayout historyResultLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.idea)
    private AutoRelativeLayout ideaLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_collect)
    private ImageView collectIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_exit)
    private AutoRelativeLayout exitLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_stop_loss)
    private ImageView stopLossIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_clear)
    private AutoRelativeLayout clearLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_order_start)
    private ImageView orderStartIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.rlyt_check_while)
    private AutoRelativeLayout checkWhileLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_order)
    private ImageView orderIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.short_time_line)
    private AutoRelativeLayout shortTimeLineLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_warning)
    private ImageView warningIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.iv_analysis)
    private ImageView analysisIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.search)
    private ImageView searchIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.market_username_tv)
    private TextView market_username_tv;
    @ViewInject(com.dalhwkhw.moni.R.id.vp_market)
    private MarketViewPager marketViewPager;
    @ViewInject(com.dalhwkhw.moni.R.id.light_order)
    private ImageView lightOrderIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.flush)
    private ImageView flushIcon;
    @ViewInject(butterknife.R.id.time)
    private ImageView timeIcon;
    @ViewInject(com.dalhwkhw.moni.R.id.stop_profit_loss)
    private ImageView stopProfitLossImage;
    @ViewInject(com.dalhwkhw.moni.R.id.fl_rightmenu)
    private FrameLayout rightMenuLayout;
    private boolean isBaseCurrencyDisplay;
    @ViewInject(com.dalhwkhw.moni.R.id.rg_home)
    private RadioGroup rg_home;
    private List<KLinePeriod> periodList;
    @ViewInject(com.dalhwkhw.moni.R.id.right)
    private AutoRelativeLayout right;
    @ViewInject(com.dalhwkhw.moni.R.id.system_setting)
    private AutoRelativeLayout system_setting;
    @ViewInject(com.dalhwkhw.moni.R.id.myself_content)
    private AutoRelativeLayout myself_content;
    private ViewHelper viewHelper;
    @ViewInject(com.dalhwkhw.moni.R.id.Auth_usename)
    private AutoRelativeLayout Auth_usename;
    @ViewInject(com.dalhwkhw.moni.R.id.money_Data)
    private AutoRelativeLayout money_Data;
    @ViewInject(com.dalhwkhw.moni.R.id.dataset)
    private AutoRelativeLayout dataset;

    private RspMarketContractOuterClass.RspMarketContract currentContract;
    Map<String, ArrayList<RspPositionDetailOuterClass.RspPositionDetail>> positionDetailMap;

    private ArrayList<AgreementInfoBean> agreementList;
    private ArrayList<AgreementInfoBean> agreements;
    private Map<String, Commoditybeans> commodityBeanMap;
    private Map<String, AgreementInfoBean> agreementMap;

    private boolean positionLoaded;
    private boolean contractLoaded;
    private boolean orderLoaded;
    private boolean accountLoaded;
    private boolean tabInitialized;
    private boolean configLoaded;
    private boolean tradeLoaded;
    private final int maxItems;
    private final int pageSize;
    private boolean quoteLoaded;
    private boolean autoLoad;

    // Rebuilds the position lists from the received position details and subscribes their contracts.
    public List<AgreementInfoBean> buildAgreementList() {
        // This value is also read by buildTradeList when it converts detail rows, so that
        // conversion follows the setting as of the last position rebuild.
        isBaseCurrencyDisplay = (Boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);
        // The three lists are cleared and refilled under the agreementList lock, so other holders
        // of that lock never see them half rebuilt.
        synchronized (agreementList) {
            try {
                agreementList.clear();
                agreements.clear();
                agreementMap.clear();
                // The total volume over every position detail, used as the volume of the total
                // row.
                int un_num = 0;
                Iterator<Map.Entry<String, ArrayList<RspPositionDetailOuterClass.RspPositionDetail>>> positionDetailIterator =
                        positionDetailMap.entrySet().iterator();
                while (positionDetailIterator.hasNext()) {
                    Map.Entry<String, ArrayList<RspPositionDetailOuterClass.RspPositionDetail>> positionDetailEntry =
                            positionDetailIterator.next();
                    ArrayList<RspPositionDetailOuterClass.RspPositionDetail> positionDetailList = positionDetailEntry.getValue();
                    for (int i = 0; i < positionDetailList.size(); i++) {
                        RspPositionDetailOuterClass.RspPositionDetail positionDetail = positionDetailList.get(i);
                        un_num = un_num + positionDetail.getVolume();
                        updatePosition(positionDetail);
                    }
                }
                // Sorting happens before the total row is added so that the total stays at the
                // end.
                sortAgreementsByTime(agreements);
                AgreementInfoBean recorder2 = new AgreementInfoBean();
                recorder2.setVolume1(un_num);
                recorder2.setContractName("汇总(" + agreements.size() + ")");
                // The total row is always the last entry of agreements. Loops over agreements stop
                // at size() - 1 to skip it. For example, 3 positions give the label "汇总(3)" and 4
                // entries.
                agreements.add(agreements.size(), recorder2);
                positionDetailMap.clear();
                mergeAgreements();
                // Position contracts are subscribed only while this screen is on top of the
                // activity stack.
                if (ActivityStack.getInstance().getTopActivity() instanceof MarketActivity) {
                    /* 订阅持仓合约 */
                    if (agreements != null && agreements.size() >= 1) {
                        for (int i = 0; i < agreements.size() - 1; i++) {
                            AgreementInfoBean agreementInfoBean = agreements.get(i);
                            MarketSubscriber.getInstance(getMarketChannel(), this).subscribe(agreementInfoBean.getExchangeNo1(),
                                    agreementInfoBean.getCommodityNo1(), agreementInfoBean.getContractNo1());
                        }
                    }
                }

                if (agreementList.size() > 0) {
                    // Trade requests are sent only when there are at least two merged entries. The
                    // loop skips the last entry, and the current contract is requested as well.
                    if (agreementList != null && agreementList.size() > 1) {
                        for (int i = 0; i < agreementList.size() - 1; i++) {
                            sendTradeRequest(agreementList.get(i).getExchangeNo1(), agreementList.get(i).getCommodityNo1(), agreementList.get(i).getContractNo1());
                        }
                        if (currentContract != null) {
                            sendTradeRequest(currentContract.getExchangeNo(), currentContract.getCommodityNo(), currentContract.getContractNo());
                        }
                    }

                    refreshAll();
                    dismissStopProfitPopup();
                    refreshHoldingTab();

                    ActivityLogger.getInstance(this).log("下单版页面接收持仓数据完毕:持仓合计的集合长度为"
                            + agreementList.size() + ",持仓明细的集合长度为"
                            + agreements.size());

                    // With no merged positions this flag stays unset, so isDataReady keeps
                    // returning false.
                    positionLoaded = true;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return agreementList;
    }

    /**
     * True only once all eight load flags are set. tabInitialized is not part of this check.
     */
    public boolean isDataReady() {
        return configLoaded && tradeLoaded && autoLoad && quoteLoaded && positionLoaded && contractLoaded && orderLoaded && accountLoaded;
    }

    @Override
    protected void initData() {
        drawLineEnabled = AppSettings.getDisplayMode().equals("1");
        marketReceiver = new ConditionOrderReceiver();
        receiverFilter = new IntentFilter();
        // Broadcasts reach this receiver only when their action is the app's package name.
        receiverFilter.addAction(getPackageName());

        // Views are injected before any @ViewInject field is used. Before this call those fields
        // are null.
        ActivityHelper.bind(activityRef.get());
        ViewUtils.inject(activityRef.get());

        analysisLineHelper = AnalysisLineHelper.getsInstance(this);
        if (warningNumberText != null && warningNumberText.getLayoutParams() != null) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) warningNumberText.getLayoutParams();
            // Makes the warning badge a 20 dp square with centred text.
            layoutParams1.width = layoutParams1.height = DensityUtil.dip2px(activityRef.get(), 20.0F);
            warningNumberText.setLayoutParams(layoutParams1);
            warningNumberText.setGravity(Gravity.CENTER);
        }
        // ViewPager keeps this many pages on each side of the current one. With tab indices 0 to
        // 3, every page stays created while switching.
        marketViewPager.setOffscreenPageLimit(3);
        rg_home.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("onClick: ", "选中后情况下选择");
                switch (checkedId) {
                    case com.dalhwkhw.moni.R.id.rb_home:
                        // Choosing any tab other than K line resets the state to 0.
                        kLineClickState = 0;
                        MarketActivity.setTabIndex(MarketActivity.this, 0);
                        MarketActivity.getMarketViewPager(MarketActivity.this)
                                .setCurrentItem(MarketActivity.getCurrentTab(MarketActivity.this), false);
                        SharedPrefs.put("IsClickK", false);
                        break;
                    case com.dalhwkhw.moni.R.id.rb_jiaoyi:
                        kLineClickState = 0;
                        final Boolean loginMode = (Boolean) SharedPrefs.get(AppConfig.loginModeKey, false);
                        final boolean isFingerPrint = (Boolean) SharedPrefs.get(PreferenceKeys.fingerprintKey, false);
                        final String userName = (String) SharedPrefs.get("UserName", "");
                        // When not logged in, the pager is not moved. A login screen is opened
                        // with request code 1001, unless the resume flag is set, in which case
                        // nothing happens.
                        if (!loginMode) {
                            if (!MarketActivity.getResumeFlag(MarketActivity.this)) {
                                MarketActivity.setPriceWarningShown(MarketActivity.this, true);
                                Intent passwordIntent;
                                // Fingerprint login is used only when fingerprint is enabled and a
                                // stored user name is non-empty. Otherwise the password login
                                // screen is used.
                                if (!isFingerPrint) {
                                    passwordIntent = new Intent(MarketActivity.this, LoginActivity.class);
                                } else if (userName.length() > 0) {
                                    passwordIntent = new Intent(MarketActivity.this, FingerPrint_LoginActivity.class);
                                } else {
                                    passwordIntent = new Intent(MarketActivity.this, LoginActivity.class);
                                }
                                passwordIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Saves the tab shown before the switch, then marks tab 3 as the
                                // target.
                                MarketActivity.setSelectedIndex(MarketActivity.this, MarketActivity.getCurrentTab(MarketActivity.this));
                                MarketActivity.setTabIndex(MarketActivity.this, 3);
                                startActivityForResult(passwordIntent, 1001);
                            }
                        } else {
                            MarketActivity.setTabIndex(MarketActivity.this, 3);
                            MarketActivity.getMarketViewPager(MarketActivity.this)
                                    .setCurrentItem(MarketActivity.getCurrentTab(MarketActivity.this), false);
                            SharedPrefs.put("IsClickK", false);
                        }
                        break;
                    case com.dalhwkhw.moni.R.id.rb_more:
                        kLineClickState = 0;
                        MarketActivity.setTabIndex(MarketActivity.this, 1);
                        MarketActivity.getMarketViewPager(MarketActivity.this)
                                .setCurrentItem(MarketActivity.getCurrentTab(MarketActivity.this), false);
                        SharedPrefs.put("IsClickK", false);
                        break;
                    case com.dalhwkhw.moni.R.id.Kline:
                        MarketActivity.setTabIndex(MarketActivity.this, 2);
                        // The state becomes 1 only 100 ms after the K-line tab is chosen. Until
                        // then it still reads 0.
                        MarketActivity.getMarketHandler(MarketActivity.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                kLineClickState = 1;
                            }
                        }, 100L);
                        MarketActivity.getMarketViewPager(MarketActivity.this)
                                .setCurrentItem(MarketActivity.getCurrentTab(MarketActivity.this), false);
                        // "IsClickK" is true only after the K-line tab is chosen; the other tabs
                        // set it to false.
                        SharedPrefs.put("IsClickK", true);
                        Log.e("checkedRG: ", "再次点击K线");
                        break;
                }
            }
        });

        // Listeners are registered in this order. An exception at any view is swallowed and leaves
        // every later view without a listener.
        try {
            if (shortTimeLineLayout != null) {
                shortTimeLineLayout.setOnClickListener(this);
            }

            backButton.setOnClickListener(this);

            titleText.setOnClickListener(this);
            collectIcon.setOnClickListener(this);
            stopLossIcon.setOnClickListener(this);
            orderIcon.setOnClickListener(this);
            orderStartIcon.setOnClickListener(this);
            warningIcon.setOnClickListener(this);
            analysisIcon.setOnClickListener(this);
            searchIcon.setOnClickListener(this);
            lightOrderIcon.setOnClickListener(this);

            // The flush icon uses its own DialogClickCallback rather than this activity's onClick.
            // It acts on the page currently shown.
            flushIcon.setOnClickListener(new DialogClickCallback() {

                @Override
                public void onSingleClick(View view) {
                    MarketActivity.this.onActionClicked(MarketActivity.getMarketViewPager(MarketActivity.this).getCurrentItem());
                }
            });

            timeIcon.setOnClickListener(this);

            stopProfitLossImage.setOnClickListener(this);

            rightMenuLayout.setOnClickListener(this);
            right.setOnClickListener(this);
            system_setting.setOnClickListener(this);
            myself_content.setOnClickListener(this);
            Auth_usename.setOnClickListener(this);
            money_Data.setOnClickListener(this);
            dataset.setOnClickListener(this);
            checkLayout.setOnClickListener(this);
            conditionLayout.setOnClickListener(this);
            inviteLayout.setOnClickListener(this);
            stopLossLayout.setOnClickListener(this);
            orderLayout.setOnClickListener(this);
            analysisLayout.setOnClickListener(this);
            analysisManageLayout.setOnClickListener(this);

            priceWarningLayout.setOnClickListener(this);
            drawLineWarningLayout.setOnClickListener(this);
            priceWarningManageLayout.setOnClickListener(this);
            clearCurDataLayout.setOnClickListener(this);
            aboutLayout.setOnClickListener(this);
            historyResultLayout.setOnClickListener(this);
            ideaLayout.setOnClickListener(this);
            exitLayout.setOnClickListener(this);
            clearLayout.setOnClickListener(this);
            checkWhileLayout.setOnClickListener(this);
            klineRadio.setOnClickListener(this);

        } catch (Exception e) {
        }
    }

    // Groups the received trades into one summary row per key and appends a total row to both lists.
    public ArrayList<RspTradeOuterClass.RspTrade> buildTradeList() {
        try {
            // Each list is emptied under its own lock before both are refilled together.
            if (tradeList != null) {
                synchronized (tradeList) {
                    tradeList.clear();
                }
            }
            if (detailTradeList != null) {
                synchronized (detailTradeList) {
                    detailTradeList.clear();
                }
            }
            // Both lists are locked in the order tradeList then detailTradeList. Other code that
            // holds both locks should use the same order to avoid deadlock.
            synchronized (tradeList) {
                synchronized (detailTradeList) {
                    Iterator<Map.Entry<String, ArrayList<RspTradeOuterClass.RspTrade>>> tradeIterator = tradeMap.entrySet().iterator();

                    RspTradeOuterClass.RspTrade rspTrade;
                    RspTradeOuterClass.RspTrade.Builder tradeBuilder;
                    while (tradeIterator.hasNext()) {
                        Map.Entry<String, ArrayList<RspTradeOuterClass.RspTrade>> trade = tradeIterator.next();
                        // Each map entry becomes one summary row in tradeList. Its individual
                        // trades also go to detailTradeList.
                        ArrayList<RspTradeOuterClass.RspTrade> marketDot = trade.getValue();
                        double closeProfit = 0.0D;
                        int vl511 = 0;
                        double price = 0.0D;
                        double fee = 0.0D;
                        String exchangeNo = null;
                        String commodityNo = null;
                        String contractNo = null;
                        String currencyNo = null;
                        String exchangeName = null;
                        EnumList.MLSideType orderType = null;
                        String serviceTradeTime = null;
                        String contractName = null;
                        double rate = 0.0D;
                        int marketDot1 = 0;
                        for (int detailTrade = 0; detailTrade < marketDot.size(); ++detailTrade) {
                            // Market dot and rate are taken from the first trade of the group
                            // only, then stamped onto every trade in that group.
                            if (detailTrade == 0) {
                                marketDot1 = this.getMarketDot(marketDot.get(detailTrade));
                                rate = this.getTradeRate(marketDot.get(detailTrade));
                            }

                            marketDot.get(detailTrade).setMarketDot_(marketDot1);
                            marketDot.get(detailTrade).setTradeRate_(rate);
                            this.detailTradeList.add((marketDot.get(detailTrade)));
                            // These fields are overwritten on each pass, so the summary row
                            // carries the values of the last trade in the group. commodityType and
                            // positionEffectType end up holding the last trade of the last group,
                            // and the total rows below use them.
                            exchangeNo = marketDot.get(detailTrade).getExchangeNo();
                            commodityNo = marketDot.get(detailTrade).getCommodityNo();
                            contractName = marketDot.get(detailTrade).getContractName();
                            contractNo = marketDot.get(detailTrade).getContractNo();
                            currencyNo = marketDot.get(detailTrade).getCurrencyNo();
                            exchangeName = marketDot.get(detailTrade).getExchangeName();
                            this.commodityType = marketDot.get(detailTrade).getCommodityType();
                            this.positionEffectType = marketDot.get(detailTrade).getPositionEffect();
                            closeProfit += marketDot.get(detailTrade).getCloseProfit();
                            vl511 += marketDot.get(detailTrade).getVolume();
                            price += marketDot.get(detailTrade).getPrice() * marketDot.get(detailTrade).getVolume();
                            marketDot.get(detailTrade).getLocalMatchNo();
                            orderType = marketDot.get(detailTrade).getDirection();
                            fee += marketDot.get(detailTrade).getCommission();
                            serviceTradeTime = marketDot.get(detailTrade).getTradeDateTime();
                        }

                        RspTradeOuterClass.RspTrade.Builder rspTrade_ = RspTradeOuterClass.RspTrade.newBuilder();
                        boolean isDisplayInBaseCurrency = (Boolean) SharedPrefs.get("clientIsBaseCurrencyDisplay", false);
                        rspTrade_.setExchangeNo(exchangeNo);
                        rspTrade_.setCommodityNo(commodityNo);
                        rspTrade_.setContractNo(contractNo);
                        rspTrade_.setContractName(contractName);
                        rspTrade_.setCurrencyNo(currencyNo);
                        rspTrade_.setExchangeName(exchangeName);
                        rspTrade_.setCommodityType(this.commodityType);
                        rspTrade_.setVolume(vl511);
                        // In base-currency display, profit and commission are multiplied by the
                        // group's rate. For example, a profit of 50 at rate 7 shows as 350.
                        if (isDisplayInBaseCurrency) {
                            rspTrade_.setCloseProfit(closeProfit * rate);
                        } else {
                            rspTrade_.setCloseProfit(closeProfit);
                        }

                        rspTrade_.setPrice(price / vl511);
                        if (isDisplayInBaseCurrency) {
                            rspTrade_.setCommission(fee * rate);
                        } else {
                            rspTrade_.setCommission(fee);
                        }

                        rspTrade_.setDirection(orderType);
                        rspTrade_.setTradeDateTime(serviceTradeTime);
                        rspTrade_.setPositionEffect(this.positionEffectType);

                        RspTradeOuterClass.RspTrade tradeItem = rspTrade_.build();
                        // Market dot and rate are set on the built message, not through the
                        // builder. Every message rebuilt below gets them copied the same way.
                        tradeItem.setMarketDot_(marketDot1);
                        tradeItem.setTradeRate_(rate);
                        this.tradeList.add(tradeItem);
                    }

                    if (detailTradeList != null && this.isBaseCurrencyDisplay) {
                        for (int i = 0; i < detailTradeList.size(); i++) {
                            RspTradeOuterClass.RspTrade rspTrade1 = detailTradeList.get(i);
                            RspTradeOuterClass.RspTrade.Builder rspTrade_ = rspTrade1.toBuilder();
                            rspTrade_.setCommission(rspTrade1.getCommission() * rspTrade1.getTradeRate_());
                            rspTrade_.setCloseProfit(rspTrade1.getCloseProfit() * rspTrade1.getTradeRate_());
                            rspTrade = rspTrade_.build();
                            rspTrade.setMarketDot_(rspTrade1.getMarketDot_());
                            rspTrade.setTradeRate_(rspTrade1.getTradeRate_());
                            detailTradeList.set(i, rspTrade);
                        }
                    }

                    // The sum of the summary volumes equals the sum of all trade volumes. Both
                    // total rows use it.
                    int totalVolume;
                    if (this.tradeList != null) {
                        totalVolume = 0;

                        for (int rspTrade1 = 0; rspTrade1 < this.tradeList.size(); ++rspTrade1) {
                            totalVolume += this.tradeList.get(rspTrade1).getVolume();
                        }
                    } else {
                        totalVolume = 0;
                    }

                    // The total row for tradeList is labelled with the number of summary rows
                    // before the total itself is added. Profit, price and commission are 0, and
                    // the direction is a fixed value.
                    tradeBuilder = RspTradeOuterClass.RspTrade.newBuilder();
                    tradeBuilder.setExchangeNo("");
                    tradeBuilder.setCommodityNo("");
                    tradeBuilder.setContractNo("");
                    tradeBuilder.setContractName("汇总(" + this.tradeList.size() + ")");
                    tradeBuilder.setCurrencyNo("");
                    tradeBuilder.setExchangeName("");
                    tradeBuilder.setCommodityType(this.commodityType);
                    tradeBuilder.setVolume(totalVolume);
                    tradeBuilder.setCloseProfit(0.0D);
                    tradeBuilder.setPrice(0.0D);
                    tradeBuilder.setCommission(0.0D);
                    tradeBuilder.setDirection(EnumList.MLSideType.ML_SIDE_BUY);
                    tradeBuilder.setServiceTradeTime("");
                    this.tradeList.add(this.tradeList.size(), tradeBuilder.build());

                    tradeBuilder = RspTradeOuterClass.RspTrade.newBuilder();
                    tradeBuilder.setExchangeNo("");
                    tradeBuilder.setCommodityNo("");
                    tradeBuilder.setContractNo("");
                    // The label counts the detail rows, so it differs from the tradeList total
                    // whenever a group holds more than one trade.
                    tradeBuilder.setContractName("汇总(" + this.detailTradeList.size() + ")");
                    tradeBuilder.setCurrencyNo("");
                    tradeBuilder.setExchangeName("");
                    tradeBuilder.setCommodityType(this.commodityType);
                    tradeBuilder.setVolume(totalVolume);
                    tradeBuilder.setCloseProfit(0.0D);
                    tradeBuilder.setPrice(0.0D);
                    tradeBuilder.setCommission(0.0D);
                    tradeBuilder.setDirection(EnumList.MLSideType.ML_SIDE_BUY);
                    tradeBuilder.setServiceTradeTime("");
                    this.detailTradeList.add(this.detailTradeList.size(), tradeBuilder.build());
                    // The total rows are appended before sorting, so they are sorted along with
                    // the data. Their final position depends on how sortTradesByTime places an
                    // empty trade time. buildAgreementList instead sorts before appending its
                    // total row.
                    this.sortTradesByTime(this.tradeList);
                    this.sortTradesByTime(this.detailTradeList);
                    this.tradeMap.clear();
                    ActivityLogger.getInstance(this).log("下单版页面接收到成交完毕:成交集合长度为" + tradeList.size() + ",成交明细集合长度为" + detailTradeList.size());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return tradeList;
    }
}
