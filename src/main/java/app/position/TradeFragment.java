package app.position;

import ML.Models.Trade.RspTradeOuterClass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.CommodityBeanHelper;
import app.util.FavoriteManager;
import app.util.MarketSubscriber;
import app.util.NumberFormats;
import app.util.PriceCalculator;
import app.util.PriceChecker;
import app.util.PriceFormatter;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.ViewCallback;
import app.theme.ThemeUtils;
import app.util.ActivityHelper;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.chart.color.AppSettings;
import app.chart.color.PreferenceKeys;
import app.adapter.TradePagerAdapter;
import app.listener.RefreshListener;
import api.TradeApi;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.data.PieEntry;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.SearchActivity;
import com.garrorix.smstar.Activity.UseDeviceSizeApplication;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.TraderLogBean;
import com.garrorix.smstar.Units.CustomViewPager;
import com.garrorix.smstar.Units.KeyboardEditText_new;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;
import com.garrorix.smstar.Weight.CustomAlertDialog;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TradeFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, RefreshListener, MarketActivity.RefreshCallback {

    /**
     * Per-thread cache for the date-only formatter; SimpleDateFormat keeps mutable parse state, so
     * each thread gets its own instance through getDateFormat instead of sharing one.
     */
    private static ThreadLocal<SimpleDateFormat> dateFormatCache = new ThreadLocal<>();
    /**
     * Watch-list popup created by showPopupWindow; the keyboard listeners null-check it and
     * dismiss it when a keyboard opens, and onClick refuses to open a second one while it is
     * showing.
     */
    private PopupWindow contractPopup;
    private TradeApi deviceConfig;
    /**
     * Account-switch flag as last seen; onResume compares it with the stored preference and
     * reloads the board when they differ.
     */
    private boolean isChangeGroupLogin;
    @ViewInject(R.id.ll_nameshow)
    private LinearLayout nameLL;
    private MarketActivity marketActivity;
    /**
     * Contracts keyed by exchange number + commodity number + contract number concatenated, the
     * key selecthc looks them up by; replaced with the activity's map in initHashMap.
     */
    private Map<String, RspMarketContractOuterClass.RspMarketContract> contractHashMap = new HashMap<>();
    /**
     * Last price as a formatted string; buy, sell and lastPrice all start at "0" so the refresh
     * paths have a value to parse before the first quote arrives.
     */
    private String lastPrice = "0";
    private PositionListener positionListener;
    private TradeListener tradeListener;
    private int dotSize;
    private MarketActivity activity;
    private List<AgreementInfoBean> marketOveragts;
    /**
     * Parts of the current contract's key, copied from cname by initView.
     */
    private String exchangeNo, no, contractNo;
    /**
     * Contract the board trades; findUserOrder and the order paths that reach it dereference it
     * directly, so an order attempt needs a contract to be set.
     */
    private RspMarketContractOuterClass.RspMarketContract cname;
    /**
     * A single dialog built in initData and reused through reset() for both order confirmation and
     * risk warnings; its isShowing state also gates the risk warning in updateEquity.
     */
    private CustomAlertDialog customAlertDialog;

    private SimpleDateFormat dateFormat;

    /**
     * Used when the system recreates the fragment; cname then stays null until refreshData reads
     * the activity's current contract.
     */
    public TradeFragment() {
    }

    @SuppressLint("ValidFragment")
    public TradeFragment(RspMarketContractOuterClass.RspMarketContract cname) {
        this.cname = cname;
    }

    /**
     * Creates the calling thread's formatter on first use; isToday relies on it to read the date
     * part of stored timestamps.
     */
    public static SimpleDateFormat getDateFormat() {
        if (null == dateFormatCache.get()) {
            dateFormatCache.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return dateFormatCache.get();
    }

    /**
     * 隐藏键盘
     *
     * @param v
     */

    private void hideKeyboards(View v) {
        // Closes every custom keyboard except the one belonging to v; passing null, as the
        // root-view click listener does, closes both.
        if (v != priceEdit) {
            priceEdit.hideKeyboard();
        }
        if (v != countEdit) {
            countEdit.hideKeyboard();
        }
    }

    //是否设置过止盈止损
    boolean isUserOrder = false;
    /**
     * Stop-loss and take-profit points filled by getUserOrder and forwarded with open orders; zero
     * means none is set, and showComfirmDailog leaves zero values out of its message.
     */
    int zhisun = 0;
    int zhiying = 0;

    /**
     * 获取用户委托设置
     */
    private void getUserOrder() {
        // Copies the saved stop settings of the current commodity, or resets all three values when
        // findUserOrder finds none, so settings from a previously traded commodity never carry
        // over into the next order.
        if (findUserOrder() != null) {
            Commoditybeans commoditybeans = findUserOrder();
            isUserOrder = commoditybeans.isUserOrder();
            zhisun = commoditybeans.getZhisun();
            zhiying = commoditybeans.getZhiying();
        } else {
            isUserOrder = false;
            zhisun = 0;
            zhiying = 0;
        }
    }


    /**
     * 初始化价格
     */
    private void intPrice() {
        // Clears the cached quote so that, after a contract switch, price keywords resolve to 0
        // rather than to the previous contract's prices until a quote for the new contract
        // arrives.
        sell = "0";
        buy = "0";
        lastPrice = "0";
    }


    /**
     * 初始HashMap
     */
    private void initHashMap() {
        // Pulls the activity's lookup maps; onResume calls it again so the fragment works with
        // whatever maps the activity holds at that point.
        contractHashMap = marketActivity.getContractMap();
        CommodityHashMap = marketActivity.getCommodityMap();
        allCommodityHashMap = marketActivity.getCommodityMap2();
        commoditybeans = marketActivity.getCommodityInfoMap();
    }

    /**
     * 获取用户委托设置信息
     *
     * @return
     */
    private Commoditybeans findUserOrder() {
        // Looks up by exchange number + commodity number and returns the entry only when its
        // isUserOrder flag is set, so an entry with the flag cleared behaves exactly like no
        // entry.
        if ((commoditybeans != null) && commoditybeans.containsKey(cname.getExchangeNo() + cname.getCommodityNo())
                && commoditybeans.get(cname.getExchangeNo() + cname.getCommodityNo()).isUserOrder()) {
            return commoditybeans.get(cname.getExchangeNo() + cname.getCommodityNo());
        }

        return null;
    }

    /**
     * 初始化持仓
     */
    private void initHc(List<AgreementInfoBean> marketOveragts) {
        // Matches positions by commodity number + contract number against the contract label text,
        // which initView sets to the same concatenation; the first match wins. Any exception is
        // printed and swallowed, leaving the position fields at zero.
        try {
            lastHc = 0;
            lastHcType = 0;
            if (marketOveragts != null && !marketOveragts.isEmpty()) {
                // Cleared first so that, when no row matches, the activity is not left pointing at
                // a position of a previous contract.
                marketActivity.setSelectedAgreement(null);
                for (int i = 0; i < marketOveragts.size(); i++) {
                    if ((marketOveragts.get(i).getCommodityNo1() + marketOveragts.get(i).getContractNo1()).equals(conname.getText().toString())) {
                        lastHc = marketOveragts.get(i).getVolume1();
                        lastHcType = marketOveragts.get(i).getNumber();//0 1买持，2卖持
                        if (marketOveragts.get(i).isOpen()) {
                            // An entry marked open pre-fills its full held volume as the lot
                            // count; otherwise the configured default lot count is used.
                            countEdit.setText("" + lastHc);
                        } else {
                            countEdit.setText("" + AppSettings.getDefaultLots());
                        }
                        // The selected agreement is set only when the match is not the list's last
                        // entry; a match in the last slot still fills the lot fields.
                        if (i < (marketOveragts.size() - 1)) {
                            marketActivity.setSelectedAgreement(marketOveragts.get(i));
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 买入
     */
    private void buy() {
        // Resolves a lot count and a price, then either opens the confirmation dialog or queues
        // the order directly, depending on the order-confirm preference, which defaults to on.
        // Arguments follow showComfirmDailog's order: market or limit, side 1 for buy, open
        // (validType 1), plus the commodity's stop settings.
        String hs = countEdit.getText().toString();
        if (TextUtils.isEmpty(hs)) {
            ToastUtils.showShortToast(marketActivity, "手数不能为空");
            return;
        }
        final int count = Integer.parseInt(hs);
        // Zero lots is refused here; an empty field was already refused above.
        if (count == 0) {
            ToastUtils.showShortToast(marketActivity, "请输入合法的手数");
            return;
        }
        final boolean showPoppup = (Boolean) SharedPrefs.get(PreferenceKeys.ORDER_CONFIRM, Boolean.TRUE);
        String price = priceEdit.getText().toString();
        // Refreshed right before use so the order carries the current commodity's stop settings.
        getUserOrder();
        // The market keyword needs no price: it sends price type 0 with price 0.
        if (price.equals("市价")) {
            if (showPoppup) {
                //弹出确认对话框
                showComfirmDailog(0, 1, 0.0D, count, 0, 1, isUserOrder, zhisun, zhiying);
            } else {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        marketActivity.placeOrder(0, 1, 0, count, 0, 1, isUserOrder, zhisun, zhiying, false);
                    }
                });
            }
        } else {

            // Reset so that a keyword whose quote string is empty leaves the price at 0, which
            // then goes through the tick check below.
            price_d = 0;
            // Buying against the opponent takes the ask, queueing takes the bid. For example with
            // bid 3512.0 and ask 3512.5, 对手 gives 3512.5 and 排队 gives 3512.0.
            if (price.equals("对手") || price.equals("卖一")) {
                if (!StringUtils.isEmpty(sell)) {
                    price_d = Double.parseDouble(sell);//卖1
                }
            } else if (price.equals("最新")) {
                if (!StringUtils.isEmpty(lastPrice)) {
                    price_d = Double.parseDouble(lastPrice);//最新价
                }
            } else if (price.equals("排队") || price.equals("买一")) {
                if (!StringUtils.isEmpty(buy)) {
                    price_d = Double.parseDouble(buy);//买1
                }
            } else if (price.equals("超价")) {
                // Both aggressive modes start from the bid; 超价 passes the commodity's over-price
                // points changePv and 快速 passes the tick size to PriceCalculator.
                if (!StringUtils.isEmpty(buy)) {
                    price_d = PriceCalculator.buySuperPrice(Double.parseDouble(buy), changePv);//价格精加
                }

            } else if (price.equals("快速")) {
                if (!StringUtils.isEmpty(buy)) {
                    price_d = PriceCalculator.buyFastPrice(Double.parseDouble(buy), priceTick);//价格精加一个浮动点
                }
            } else {

                try {
                    // A typed price may contain thousands separators, so "3,512.5" parses as
                    // 3512.5; anything still unparsable shows a toast and stops the order.
                    price_d = Double.parseDouble(price.replace(",", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(marketActivity, "请输入合法的价格");
                    return;
                }
            }
            // Every limit path, keyword or typed, is checked against the tick size; the toast
            // shows the tick with trailing zeros removed, so 0.50 appears as 0.5.
            if (!PriceChecker.getInstance().isValidPrice(price_d, priceTick)) {
                ToastUtils.showShortToast(marketActivity, "请输入合法的价格：" + trimZeros(new BigDecimal(String.valueOf(priceTick)).toPlainString()) + "的倍数");
                return;
            }
            if (showPoppup) {
                //弹出确认对话框
                showComfirmDailog(1, 1, price_d, count, 0, 1, isUserOrder, zhisun, zhiying);
            } else {
                final double orderPrice = price_d;
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The task sends the price captured when it was queued, not the current
                        // value of the price_d field.
                        marketActivity.placeOrder(1, 1, orderPrice, count, 0, 1, isUserOrder, zhisun, zhiying, false);
                    }
                });

            }
        }
    }


    /**
     * 计算权益
     */
    private void discinuelqy() {
        // Runs only while this fragment is visible, the activity reports page 3 and a
        // MarketActivity is on top, then passes the activity's getBidPrice, getAskPrice and
        // getBalance values in that order as updateEquity's three arguments.
        if (getUserVisibleHint() && ((MarketActivity) getActivity()).getCurrentPage() == 3
                && ActivityHelper.getInstance().getTopActivity() instanceof MarketActivity) {
            updateEquity(marketActivity.getBidPrice(), marketActivity.getAskPrice(), marketActivity.getBalance());
        }
    }

    /**
     * 设置合约持仓的
     */
    private void discinueaggr() {
        // Periodic positions refresh, under the same visibility and page-3 gate as the equity
        // loop.
        if (getUserVisibleHint() && marketActivity.getCurrentPage() == 3) {
            marketOveragts = marketActivity.getAgreements();
            List<AgreementInfoBean> chicang = marketActivity.getAllAgreements();
            // A last-price label still showing the "--" placeholder from resetTV means no quote
            // has arrived yet; the subscription is retried once, because waitingRefresh is cleared
            // here and set again only in onResume.
            if (last_price.getText().toString() != null && last_price.getText().toString().equals("--")) {
                if (cname != null && waitingRefresh) {
                    waitingRefresh = false;
                    marketActivity.subscribeQuote(cname.getExchangeNo(), cname.getCommodityNo(), cname.getContractNo());
                }
            }
            if (positionListener != null) {
                // The holding tab's text is built with Html.fromHtml, and toString on that Spanned
                // drops the markup, so the plain text "持仓(合计)" selects the summary list and any
                // other mode selects the full list.
                if (holdingTab.getText().toString().equals("持仓(合计)")) {
                    positionListener.onAgreementsUpdated(marketOveragts);
                } else {
                    positionListener.onAgreementsUpdated(chicang);
                }

            }
            // Only when no position is cached, so a position picked through selecthc or a long
            // press is not overwritten on every tick.
            if (lastHc == 0 && lastHcType == 0) {
                initHc(marketOveragts);
            }
        }
    }

    /**
     * 初始化合约信息
     */
    private void initView() {
        // Does nothing without a contract. Otherwise it takes the tick size and decimal places
        // from the commodity map, configures the price keyboard with them, computes the over-price
        // points and subscribes to quotes when a client exists.
        if (cname != null) {
            exchangeNo = cname.getExchangeNo();
            no = cname.getCommodityNo();
            contractNo = cname.getContractNo();
            conname.setText(no + contractNo);

            contractRestText.setText(cname.getContractName());
            priceHelper = new PriceFormatter(marketActivity, cname.getExchangeNo(), cname.getCommodityNo(), CommodityHashMap);
            dotSize = priceHelper.getMarketDot();
            priceTick = priceHelper.getPriceTick();
            // The tick goes through String.valueOf so the BigDecimal holds its short decimal form;
            // new BigDecimal built straight from a double such as 0.1 would print a long binary
            // expansion in the hint.
            BigDecimal jiagekuandu = new BigDecimal(String.valueOf(priceTick));
            String jiagekuandu_tv = trimZeros(jiagekuandu.toPlainString());
            priceEdit.setTv_top_hint("输入价格（最小变动价位：" + jiagekuandu_tv + ")");
            priceEdit.setCommize(priceTick);//最小变动单位
            priceEdit.setMowdotsize(dotSize);//小数位
            //计算超价，精加多少个浮动点
            changePv = CommodityBeanHelper.getOverPricePoints(activity, allCommodityHashMap, cname.getExchangeNo(), cname.getCommodityNo(), priceTick);//计算
            if (getClient() != null) {
                marketActivity.subscribeQuote(cname.getExchangeNo(), cname.getCommodityNo(), cname.getContractNo());
            }

        }
    }


    /**
     * 将行情信息界面置为空
     */
    private void resetTV() {
        // Puts the "--" placeholder in every quote and button-price label; discinueaggr reads that
        // placeholder on the last price as "no quote yet".
        buy_price.setText("--");
        tell_price.setText("--");
        last_price.setText("--");
        buy_price_vol.setText("--");
        tell_price_vol.setText("--");
        last_lls.setText("--");
        buytott.setText("--");
        tell_totall.setText("--");
        cmc_tv.setText("--");
    }


    /**
     * 初始化输入框和点击事件
     */
    private void initHC() {
        // Wires the two custom keyboards so only one is open at a time: showing one hides the
        // other, restyles the field borders and dismisses the watch-list popup, and focus changes
        // also close the other keyboard. Then it routes clicks for every button and tab to onClick
        // and recomputes the button prices whenever the price text changes.
        this.countEdit.setTv_top("输入手数");
        ((KeyboardEditTextshoushu_new) this.countEdit).setRefreshPFragmentDataListener(new KeyboardEditTextshoushu_new.RefreshPFragmentDataListener() {
            @Override
            public void onKeyboardShow() {
                TradeFragment.this.countLayout.setBackgroundResource(R.drawable.order_shapedown);
                TradeFragment.this.countEdit.setIsResetInput(true);
                TradeFragment.this.priceEdit.hideKeyboard();
                TradeFragment.this.priceLayout.setBackgroundResource(R.drawable.order_shape);
                TradeFragment.this.nameLL.setBackgroundResource(R.drawable.order_shape);
                if (TradeFragment.this.contractPopup != null) {
                    TradeFragment.this.contractPopup.dismiss();
                }

            }

            @Override
            public void onKeyboardHide() {
                TradeFragment.this.countLayout.setBackgroundResource(R.drawable.order_shape);
            }
        });
        this.countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    TradeFragment.this.hideKeyboards(TradeFragment.this.countEdit);
                }

            }
        });
        this.priceEdit.setHideOrShow(true);
        this.priceEdit.setRefreshPFragmentDataListener(new KeyboardEditText_new.RefreshPFragmentDataListener() {
            @Override
            public void onKeyboardShow() {
                TradeFragment.this.priceLayout.setBackgroundResource(R.drawable.order_shapedown);
                TradeFragment.this.nameLL.setBackgroundResource(R.drawable.order_shape);
                if (TradeFragment.this.contractPopup != null) {
                    TradeFragment.this.contractPopup.dismiss();
                }

            }

            @Override
            public void onKeyboardHide() {
                TradeFragment.this.priceEdit.hideKeyboard();
                TradeFragment.this.priceLayout.setBackgroundResource(R.drawable.order_shape);
            }
        });
        this.priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    TradeFragment.this.hideKeyboards(TradeFragment.this.priceEdit);
                }

            }
        });
        this.closeLinear.setOnClickListener(this);
        this.closeLinear.setOnLongClickListener(this);
        this.llbuy.setOnClickListener(this);
        this.llsell.setOnClickListener(this);
        this.countLayout.setOnClickListener(this);
        this.priceLayout.setOnClickListener(this);
        this.holdingTab.setOnClickListener(this);
        this.pendingTab.setOnClickListener(this);
        this.entrustTab.setOnClickListener(this);
        this.dealTab.setOnClickListener(this);
        this.trendTab.setOnClickListener(this);
        this.conname.setOnClickListener(this);
        this.contractRestText.setOnClickListener(this);
        this.smsearch.setOnClickListener(this);
        // Each edit of the price text, including the programmatic ones from onResume, re-runs
        // discinueprice from the cached quote so the buy, sell and close labels follow the chosen
        // price mode.
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TradeFragment.this.buy != null && TradeFragment.this.sell != null && TradeFragment.this.lastPrice != null) {
                    TradeFragment.this.discinueprice(Double.parseDouble(TradeFragment.this.buy), Double.parseDouble(TradeFragment.this.sell), Double.parseDouble(TradeFragment.this.lastPrice));
                }

            }
        });
    }

    /**
     * 初始化ViewPager
     */
    private void initVp() {
        // Page order here must match the tabViews order built in initViews, because selectTab,
        // onPageSelected and onClick use tab index and page index interchangeably.
        final Fragment holdingFragment = PositionFragment2.newInstance(0);
        final Fragment pendingFragment = PendingOrderFragment.newInstance(1);
        final Fragment entrustPendingFragment = EntrustFragment.newInstance(2);
        final Fragment dealFragment = MarketTradeFragment.newInstance(3);
        this.fragments.clear();
        this.fragments.add(holdingFragment);
        this.fragments.add(pendingFragment);
        this.fragments.add(entrustPendingFragment);
        this.fragments.add(dealFragment);
        // The trend page exists only when the stored setting is exactly the string "true", the
        // same test initViews uses to add its tab.
        if (this.trendValue.equals("true")) {
            this.trendFragment = new OrderTrendFragment(this.cname);
            this.fragments.add(this.trendFragment);
        }

        this.adapter = new TradePagerAdapter(this.getChildFragmentManager(), this.tabViews, this.fragments);
        this.vp.setAdapter(this.adapter);
        // A limit of 5 keeps every page alive, since no page is more than four away from another,
        // so the child fragments' lists and getters stay usable while off screen.
        this.vp.setOffscreenPageLimit(5);
        this.selectTab(0);
        this.vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 3 and 0 additionally pass their list's horizontal offset to the activity's
                // scrollCurrentPage when they become current.
                if (position != 0) {
                    if (position == 1) {
                        TradeFragment.this.selectTab(1);
                    } else if (position == 2) {
                        TradeFragment.this.selectTab(2);
                    } else if (position == 3) {
                        TradeFragment.this.selectTab(3);
                        if (TradeFragment.this.activity != null && dealFragment != null && ((MarketTradeFragment) dealFragment).getRecyclerView() != null) {
                            TradeFragment.this.activity.scrollCurrentPage(((MarketTradeFragment) dealFragment).getRecyclerView().getmMoveOffsetX());
                        }
                    } else if (position == 4) {
                        TradeFragment.this.selectTab(4);
                    }
                } else {
                    TradeFragment.this.selectTab(0);
                    if (TradeFragment.this.activity == null) {
                        return;
                    }

                    if (holdingFragment != null && ((PositionFragment2) holdingFragment).getPositionList() != null) {
                        TradeFragment.this.activity.scrollCurrentPage(((PositionFragment2) holdingFragment).getPositionList().getmMoveOffsetX());
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 弹出确认框
     *
     * @param pricetype  价格类型 0 市价，1指定价
     * @param buysell    买卖 1 买，2 卖
     * @param price      价格
     * @param count      手数
     * @param stopType   下单类型
     * @param validType  1 开仓，2 平仓
     * @param isUserSet  是否设置过止盈止损
     * @param stopLoss   止损点数
     * @param stopProfit 止盈点数
     */
    private void showComfirmDailog(final int pricetype, final int buysell, double price, final int count, int stopType, final int validType, final boolean isUserSet, final int stopLoss, final int stopProfit) {
        // Builds the text "name , price , action , lots", where the action is 平仓 for any close and
        // otherwise follows the side. A limit buy of 2 lots at 3512.5 with take-profit 10 reads
        // "name , 3512.5 , 买入 , 2,止盈点数:10". Only the confirm button submits, through a
        // ConfirmOrderListener that holds the values passed here.
        final String name = cname.getContractName();
        String message;
        // Market orders show the keyword; limit prices go through priceHelper so they show the
        // contract's decimal places.
        String p_str = pricetype == 0 ? "市价" : this.priceHelper.format(price);
        if (validType == 2) {
            message = name + " , " + p_str + " , " + "平仓" + " , " + count;
        } else if (buysell == 1) {
            message = name + " , " + p_str + " , " + "买入" + " , " + count;
        } else {
            message = name + " , " + p_str + " , " + "卖出" + " , " + count;
        }


        // Stop points appear only when the user has stop settings, and each only when non-zero.
        if (isUserSet) {
            if (stopProfit != 0) {
                message += (",止盈点数:" + stopProfit);
            }

            if (stopLoss != 0) {
                message += (",止损点数:" + stopLoss);
            }
        }
        customAlertDialog
                .reset()
                .setCancelable(false)
                .setTitle("委托确认")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("下单", new ConfirmOrderListener(this, pricetype, buysell, price, count, stopType, validType, isUserSet, stopLoss, stopProfit)).show();
    }

    private void showPopupWindow(View view) {
        // Copies the watch list into a local list, so the grid works from the contents at the
        // moment it opens.
        final List<RspMarketContractOuterClass.RspMarketContract> list = new ArrayList<>();
        List<RspMarketContractOuterClass.RspMarketContract> l = FavoriteManager.getInstance().getWatchList();
        if (l != null) {
            list.addAll(l);
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View contentView = inflater.inflate(R.layout.allcontrent, null);
        GridView listView = (GridView) contentView.findViewById(R.id.gv);
        ImageView down = (ImageView) contentView.findViewById(R.id.down);

        // Created with zero size, then given full width and a fixed height from a dimension
        // resource.
        contractPopup = new PopupWindow(contentView, 0, 0);

        contractPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int ywidth = (int) getResources().getDimension(R.dimen.PieChart_size_250sp);

        contractPopup.setHeight(ywidth);


        final Drawable drawable = new ColorDrawable(ThemeUtils.getThemeAttrData(marketActivity, R.attr.main_title_below_bar));

        contractPopup.setBackgroundDrawable(drawable);

        // Neither focusable nor closed by outside touches, so it stays up until the down arrow, an
        // item tap or an opening keyboard dismisses it.
        contractPopup.setFocusable(false);
        contractPopup.setOutsideTouchable(false);

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                contractPopup.dismiss();
                nameLL.setBackground(getResources().getDrawable(R.drawable.order_shape));

            }
        });

        contractPopup.setAnimationStyle(R.style.AnimationBottomFade);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Alpha 1 keeps the window fully opaque; the dismiss listener applies the same value.
        setWindowAlpha(1f);
        contractPopup.setOnDismissListener(new PopupDismissListener());
        // Shown at the bottom of the window that contains the contract label.
        contractPopup.showAtLocation(conname, Gravity.BOTTOM, 0, 0);

        listView.setAdapter(new BaseAdapter() {
            ItemHolder holder;

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    holder = new ItemHolder();
                    v = LayoutInflater.from(marketActivity).inflate(R.layout.content_item, null);
                    holder.nameText = (TextView) v.findViewById(R.id.item_textview);
                    holder.nameText.setBackgroundColor(ThemeUtils.getThemeAttrData(marketActivity, R.attr.main_title_below_bar));
                    v.setTag(holder);
                } else {
                    holder = (ItemHolder) v.getTag();
                }
                holder.nameText.setText(list.get(position).getContractName());

                // Switching contract: stop the old contract's quote feed, clear the activity's and
                // this fragment's cached quotes, then hand the new contract to the activity's
                // switchContract and close the popup.
                holder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cname != null) {
                            MarketSubscriber.getInstance(getClient(), marketActivity).unsubscribe(cname.getExchangeNo(), cname.getCommodityNo(), cname.getContractNo());
                        }
                        marketActivity.resetQuotes();
                        intPrice();
                        marketActivity.switchContract(list.get(position), true);
                        contractPopup.dismiss();
                        nameLL.setBackground(getResources().getDrawable(R.drawable.order_shape));
                    }
                });

                return v;
            }
        });
    }

    private void showDangerTipDialog(double myMargin, int riskRatio) {

        // Shown only while the hosting activity exists and is not finishing; the server, client
        // and local thresholds and the computed ratio are written to the activity log first.
        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
            ActivityLogger.getInstance(context).write("达到风险提示:后台设置的强平风险度为" + this.severRiskRatio + ",客户端设置的风险度为" + this.clientRiskRatio + ",本地设置风险度结算结果为" + this.localRiskRatio + ",实时计算的风险度为" + myMargin);
            customAlertDialog.reset().setCancelable(false).setTitle("风险提示").setMessage("当前风险度已经达到风控值的" + riskRatio + "%，当风险度达到风控值的100%时，将禁止开仓，并进行强平").setPositiveButton("等会再说", new ViewCallback() {
                @Override
                public void onAction(View view) {
                    // Either button stores the moment of dismissal under RiskHint; updateEquity
                    // reads it back to hold further warnings for five minutes on the same day.
                    SharedPrefs.put("RiskHint", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
                    customAlertDialog.dismiss();
                }
            }).setNegativeButton("知道了", new ViewCallback() {
                @Override
                public void onAction(View view) {
                    SharedPrefs.put("RiskHint", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
                    customAlertDialog.dismiss();
                }
            }).show();
        }
    }


    /**
     * 绘制UI 行情信息
     *
     * @param bs
     */
    private void updateUI(final SendMarketResposeOuterClass.SendMarketRespose bs, String conname, String confullname) {
        // Work is posted to refreshHandler so the labels change on that handler's looper whichever
        // thread delivered the quote; empty formatted prices display as "0".
        refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                if (priceHelper != null) {
                    buy = priceHelper.format(bs.getBidPrice1());
                    sell = priceHelper.format(bs.getAskPrice1());
                    lastPrice = priceHelper.format(bs.getLastPrice());
                }
                if (!StringUtils.isEmpty(sell)) {
                    tell_price.setText(sell);//卖一价
                } else {
                    tell_price.setText("0");//卖一价
                }

                tell_price_vol.setText(bs.getAskVolume1() + "");//卖一量

                if (!StringUtils.isEmpty(buy)) {
                    buy_price.setText(buy);//买一价
                } else {
                    buy_price.setText("0");//买一价
                }
                buy_price_vol.setText(bs.getBidVolume1() + "");

                if (!StringUtils.isEmpty(lastPrice)) {
                    last_price.setText(lastPrice);//最新价
                } else {
                    last_price.setText("0");//最新价
                }

                last_lls.setText(bs.getTotalVolume() + "");//成交量
                // The raw doubles from the quote, not the formatted strings, are passed on so
                // discinueprice can reformat them and feed the price keyboard.
                discinueprice(bs.getBidPrice1(), bs.getAskPrice1(), bs.getLastPrice());
            }
        });
    }

    /**
     * Latest bid as a formatted string; written by updateUI and discinueprice, read by every order
     * path.
     */
    private String buy = "0";//买一价


    /**
     * 更新买入、卖出、平仓按钮上显示的价格
     *
     * @param buyprice        买1
     * @param sellPrice       卖1
     * @param latestPrice（最新价）
     */
    private void discinueprice(double buyprice, double sellPrice, double latestPrice) {
        // Reformats the quote into buy, sell and lastPrice (a formatting error keeps the previous
        // strings), hands the raw prices to the price keyboard, then fills the buy, sell and close
        // button labels according to the current price text.
        try {
            if (priceHelper != null) {
                buy = priceHelper.format(buyprice);
                sell = priceHelper.format(sellPrice);
                lastPrice = priceHelper.format(latestPrice);
            }
        } catch (Exception e) {
        }
        if (priceEdit != null) {
            priceEdit.setLastprice(latestPrice);
            priceEdit.setSellPrice(sellPrice);
            priceEdit.setBuyPrice(buyprice);
        }
        String price = priceEdit.getText().toString();
        // Opponent mode: the buy button shows the ask and the sell button the bid; closing a long
        // position (type 1) shows the bid, closing a short one (type 2) the ask, and any other
        // type shows no position.
        if (price != null && price.equals("对手")) {
            if (!StringUtils.isEmpty(sell)) {
                buytott.setText(sell);
            } else {
                buytott.setText("0");
            }
            if (!StringUtils.isEmpty(buy)) {
                tell_totall.setText(buy);
            } else {
                tell_totall.setText("0");
            }
            if (lastHcType == 1) {
                if (!StringUtils.isEmpty(buy)) {
                    cmc_tv.setText(buy);
                } else {
                    cmc_tv.setText("0");
                }
                closeConText.setText("平仓(多)");
            } else if (lastHcType == 2) {
                if (!StringUtils.isEmpty(sell)) {
                    cmc_tv.setText(sell);
                } else {
                    cmc_tv.setText("0");
                }
                closeConText.setText("平仓(空)");
            } else {
                cmc_tv.setText("无仓位");
                closeConText.setText("平仓");
            }
        } else if (price != null && price.equals("卖一")) {
            if (!StringUtils.isEmpty(sell)) {
                buytott.setText(sell);
                tell_totall.setText(sell);
            } else {
                buytott.setText("0");
                tell_totall.setText("0");
            }
            if (lastHcType != 0) {
                if (!StringUtils.isEmpty(sell)) {
                    cmc_tv.setText(sell);
                } else {
                    cmc_tv.setText("0");
                }
                if (lastHcType == 1) {
                    closeConText.setText("平仓(多)");
                } else {
                    closeConText.setText("平仓(空)");
                }
            } else {
                cmc_tv.setText("无仓位");
                closeConText.setText("平仓");
            }

        } else if (price != null && price.equals("买一")) {
            if (!StringUtils.isEmpty(buy)) {
                buytott.setText(buy);
                tell_totall.setText(buy);
            } else {
                buytott.setText("0");
                tell_totall.setText("0");
            }
            if (lastHcType != 0) {
                if (!StringUtils.isEmpty(buy)) {
                    cmc_tv.setText(buy);
                } else {
                    cmc_tv.setText("0");
                }
                if (lastHcType == 1) {
                    closeConText.setText("平仓(多)");
                } else {
                    closeConText.setText("平仓(空)");
                }
            } else {
                cmc_tv.setText("无仓位");
                closeConText.setText("平仓");
            }

        } else if (price != null && price.equals("最新")) {
            if (!StringUtils.isEmpty(lastPrice)) {
                buytott.setText(lastPrice);
                tell_totall.setText(lastPrice);
            } else {
                buytott.setText("0");
                tell_totall.setText("0");
            }
            if (lastHcType != 0) {
                if (!StringUtils.isEmpty(lastPrice)) {
                    cmc_tv.setText(lastPrice);
                } else {
                    cmc_tv.setText("0");
                }
                if (lastHcType == 1) {
                    closeConText.setText("平仓(多)");
                } else {
                    closeConText.setText("平仓(空)");
                }
            } else {
                cmc_tv.setText("无仓位");
                closeConText.setText("平仓");
            }
        } else {
            buytott.setText(price);
            tell_totall.setText(price);
            if (lastHcType != 0) {
                cmc_tv.setText(price);
                if (lastHcType == 1) {
                    closeConText.setText("平仓(多)");
                } else {
                    closeConText.setText("平仓(空)");
                }
            } else {
                cmc_tv.setText("无仓位");
                closeConText.setText("平仓");
            }
        }
    }

    /**
     * 卖出
     */
    private void sell() {
        // Mirror of buy with side 2: opponent and 买一 take the bid, queueing and 卖一 take the ask,
        // and both aggressive modes start from the bid and go through PriceCalculator's sell
        // variants.
        String hs = countEdit.getText().toString();
        if (TextUtils.isEmpty(hs)) {
            ToastUtils.showShortToast(marketActivity, "手数不能为空");
            return;
        }
        final int count = Integer.parseInt(hs);
        if (count == 0) {
            ToastUtils.showShortToast(marketActivity, "请输入合法的手数");
            return;
        }
        final boolean showPoppup = (Boolean) SharedPrefs.get(PreferenceKeys.ORDER_CONFIRM, Boolean.TRUE);

        String price = priceEdit.getText().toString();
        getUserOrder();
        if (price.equals("市价")) {
            if (showPoppup) {
                //弹出确认对话框
                showComfirmDailog(0, 2, 0.0D, count, 0, 1, isUserOrder, zhisun, zhiying);
            } else {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        marketActivity.placeOrder(0, 2, 0, count, 0, 1, isUserOrder, zhisun, zhiying, false);
                    }
                });
            }
        } else {

            price_d = 0;
            if (price.equals("对手") || price.equals("买一")) {
                if (!StringUtils.isEmpty(buy)) {
                    price_d = Double.parseDouble(buy);//买1
                }
            } else if (price.equals("最新")) {
                if (!StringUtils.isEmpty(lastPrice)) {
                    price_d = Double.parseDouble(lastPrice);//最新价
                }
            } else if (price.equals("排队") || price.equals("卖一")) {
                if (!StringUtils.isEmpty(sell)) {
                    price_d = Double.parseDouble(sell);//卖1
                }
            } else if (price.equals("超价")) {
                if (!StringUtils.isEmpty(buy)) {
                    price_d = PriceCalculator.sellSuperPrice(Double.parseDouble(buy), changePv);//价格精减
                }

            } else if (price.equals("快速")) {
                if (!StringUtils.isEmpty(buy)) {
                    price_d = PriceCalculator.sellFastPrice(Double.parseDouble(buy), priceTick);//价格精减一个浮动点
                }
            } else {
                try {
                    price_d = Double.parseDouble(price.replace(",", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(marketActivity, "请输入合法的价格");
                    return;
                }
            }
            if (!PriceChecker.getInstance().isValidPrice(price_d, priceTick)) {
                ToastUtils.showShortToast(marketActivity, "请输入合法的价格：" + trimZeros(new BigDecimal(String.valueOf(priceTick)).toPlainString()) + "的倍数");
                return;
            }
            if (showPoppup) {
                //弹出确认对话框
                showComfirmDailog(1, 2, price_d, count, 0, 1, isUserOrder, zhisun, zhiying);
            } else {
                final double orderPrice = price_d;
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        marketActivity.placeOrder(1, 2, orderPrice, count, 0, 1, isUserOrder, zhisun, zhiying, false);
                    }
                });
            }
        }
    }

    /**
     * 切换到指定持仓
     *
     * @param no 持仓信息
     */
    public void selecthc(AgreementInfoBean no) {
        // Moves the feed to the position's contract: subscribe first, then drop the current
        // contract's subscription, with any failure printed and ignored; the quote request to the
        // activity follows either way.
        if (no != null) {
            intPrice();
            try {
                MarketSubscriber.getInstance(getClient(), activity).subscribe(no.getExchangeNo1(), no.getCommodityNo1(), no.getContractNo1());
                if (cname != null) {
                    MarketSubscriber.getInstance(getClient(), activity).unsubscribe(cname.getExchangeNo(), cname.getCommodityNo(), cname.getContractNo());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            marketActivity.subscribeQuote(no.getExchangeNo1(), no.getCommodityNo1(), no.getContractNo1());
        }
        // Same contract: take over the position's volume and direction and mark it selected.
        // Another contract found by its full key: let the activity switch to it, passing false,
        // and take over the volume and direction. Otherwise a toast reports the contract as no
        // longer valid.
        if ((cname.getCommodityNo() + cname.getContractNo()).equals(no.getCommodityNo1() + no.getContractNo())) {
            this.lastHc = no.getVolume1();
            this.lastHcType = no.getNumber();
            this.countEdit.setText("" + this.lastHc);
            this.marketActivity.setSelectedAgreement(no);
            if (this.buy != null && this.sell != null && this.lastPrice != null) {
                this.discinueprice(Double.parseDouble(this.buy), Double.parseDouble(this.sell), Double.parseDouble(this.lastPrice));
            }
        } else if (this.contractHashMap != null) {
            if (this.contractHashMap.containsKey(no.getExchangeNo1() + no.getCommodityNo1() + no.getContractNo1())) {
                this.marketActivity.switchContract(this.contractHashMap.get(no.getExchangeNo1() + no.getCommodityNo1() + no.getContractNo1()), false);
                this.lastHc = no.getVolume1();
                this.lastHcType = no.getNumber();
                this.countEdit.setText("" + this.lastHc);
                if (this.buy != null && this.sell != null && this.lastPrice != null) {
                    this.discinueprice(Double.parseDouble(this.buy), Double.parseDouble(this.sell), Double.parseDouble(this.lastPrice));
                }
            } else {
                ToastUtils.showShortToast(this.marketActivity, "合约已失效");
            }
        } else {
            ToastUtils.showShortToast(this.marketActivity, "数据有误或合约已失效");
        }

    }

    /**
     * Parses only the leading yyyy-MM-dd part, because DateFormat.parse(String) stops once the
     * pattern is satisfied, so a full "yyyy-MM-dd HH:mm:ss" stamp works. True when year and day of
     * year equal today's in the default time zone; text not starting with a date throws
     * ParseException.
     */
    public static boolean isToday(String time1) throws ParseException {
        Calendar pre = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        now.setTime(date);
        pre.setTime(getDateFormat().parse(time1));
        int diffDay = pre.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
        int diffYear = pre.get(Calendar.YEAR) - now.get(Calendar.YEAR);
        return diffYear == 0 && diffDay == 0;

    }

    private DateFormat dateTimeFormat;

    public TextView getCloseText() {
        return cmc_tv;
    }

    @Override
    public void initData() {
        // Setup order matters: the lookup maps and number format come first, then the shared
        // dialog and time formats, then the cached figures and views, and only then do the refresh
        // loops start, since their first ticks use the maps, formats and dialog.
        isChangeGroupLogin = (Boolean) SharedPrefs.get("isChangeGroupLogin", false);
        riskHint = (String) SharedPrefs.get("RiskHint", "");
        deviceConfig = ((UseDeviceSizeApplication) getActivity().getApplication()).getTradeApi();
        initHashMap();
        // Two fixed decimals rounded half up, so for example 0.125 displays as 0.13.
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setRoundingMode(RoundingMode.HALF_UP);
        customAlertDialog = new CustomAlertDialog(marketActivity).build();
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        lastLog = dateTimeFormat.format(new Date());
        marketActivity.setContractListener(TradeFragment.this);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // While this flag holds its default the figures show "--"; otherwise the values stored
        // under textView, user_qy and risk, which updateEquity writes, appear at once, with commas
        // stripped before parsing.
        Boolean isfirstCreateQy = (Boolean) SharedPrefs.get("isFirstCountQy", true);
        if (isfirstCreateQy) {
            equityText.setText("--");
            userText.setText("--");
            rispText.setText("--");
        } else {
            double qy = 0;
            qy = Double.parseDouble(((String) SharedPrefs.get("textView", "0")).replaceAll(",", ""));
            double qyuser = Double.parseDouble(
                    ((String) SharedPrefs.get("user_qy", "0")).replace(",", ""));
            equityText.setText(this.df.format(qy));
            userText.setText(this.df.format(qyuser));
            rispText.setText((String) SharedPrefs.get("risk", "0"));
        }

        holdingTab.setText(Html.fromHtml("持仓(<font><small>合计</small></font>)"));
        dealTab.setText(Html.fromHtml("成交(<font><small>明细</small></font>)"));

        updateRiskRatio();
        resetTV();
        initView();
        initHc(marketOveragts);
        // Each loop message is sent once here and handleMessage re-posts it after its delay;
        // because every tick first removes pending copies of its own code, a duplicate start
        // collapses into one loop.
        if (refreshHandler != null) {
            Log.e("列表刷新", "orderfragment中开始启动定时器：当前线程：" + Thread.currentThread().getId());
            refreshHandler.sendEmptyMessage(ms_money);
            refreshHandler.sendEmptyMessage(ms_Position);
            refreshHandler.sendEmptyMessage(ms_trade);
        }
        marketActivity.setRefreshCallback(TradeFragment.this);
    }

    /**
     * 从所有合约中过滤出该持仓的合约
     *
     * @param cname
     * @return
     */
    public AgreementInfoBean findAgreement(RspMarketContractOuterClass.RspMarketContract cname, List<AgreementInfoBean> marketOveragts, int lastHcType1) {
        // Looks for the row of the given contract, by its full exchange + commodity + contract
        // key, with the given direction number; the last list entry is never checked, and null
        // comes back when nothing matches.
        for (int i = 0; i < (marketOveragts.size() - 1); i++) {
            if ((cname.getExchangeNo() + cname.getCommodityNo() + cname.getContractNo()).equals(marketOveragts.get(i).getExchangeNo1()
                    + marketOveragts.get(i).getCommodityNo1() + marketOveragts.get(i).getContractNo1())) {

                if (marketOveragts.get(i).getNumber() == lastHcType1) {
                    return marketOveragts.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public void initViews() {
        // Registers for EventBus events; onInvisible unregisters and refreshData registers again.
        // The tab list must be complete before initVp, since the pager adapter and selectTab both
        // use it.
        EventBus.getDefault().register(this);
        trendValue = AppSettings.getShowTrend();
        activity = (MarketActivity) getActivity();
        tabStr = getResources().getStringArray(R.array.order_tab);
        tabViews = new ArrayList<>();
        holdingTab.setText(Html.fromHtml("持仓(<font><small>合计</small></font>)"));
        tabViews.add(holdingTab);
        tabViews.add(pendingTab);
        tabViews.add(entrustTab);
        tabViews.add(dealTab);
        if (trendValue.equals("true")) {
            trendTab.setVisibility(View.VISIBLE);
            trendTab.setText(Html.fromHtml("趋势(<font><small>分时</small></font>)"));
            tabViews.add(trendTab);
        } else {
            trendTab.setVisibility(View.GONE);
        }
        vp.setScanScroll(false);
        // Grouping off, so the figures updateEquity stores in preferences carry no thousands
        // separators.
        numberFormat.setGroupingUsed(false);
        initHC();
        initVp();
    }

    /**
     * Derives the local risk threshold from two stored percentages. With the client option off the
     * client ratio is 80 / 100 = 0.8; with a server ratio of "50" the local threshold becomes 0.8
     * × 0.5 = 0.4. A server ratio of 0 gives 0, which turns the warning off, and an empty one
     * leaves the previous threshold unchanged.
     */
    public void updateRiskRatio() {
        this.riskRatio = (Integer) SharedPrefs.get("riskratio", 0);
        this.severRiskRatio = (String) SharedPrefs.get("severriskratio", "");
        Boolean flag = (Boolean) SharedPrefs.get("isriskratio", false);
        this.clientRiskRatio = (double) (flag ? this.riskRatio : 80) / 100.0D;

        if (!TextUtils.isEmpty(this.severRiskRatio)) {
            if (Double.valueOf(this.severRiskRatio).doubleValue() == 0.0D) {
                this.localRiskRatio = 0.0D;
            } else {
                this.localRiskRatio = this.clientRiskRatio * (Double.valueOf(this.severRiskRatio).doubleValue() / 100.0D);
            }
        }
    }

    @Override
    protected void refreshData() {
        // Re-registers for events, adopts the activity's current contract, resets and refills the
        // board on the UI thread, and resubscribes quotes for the contract and for the positions;
        // finally it points the trend page at the same contract when the keys differ.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (marketActivity != null) {
            cname = marketActivity.getContract();
            marketActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetTV();
                    initView();
                    initHc(marketOveragts);
                    if (buy != null && sell != null && lastPrice != null) {
                        discinueprice(Double.parseDouble(buy), Double.parseDouble(sell), Double.parseDouble(lastPrice));
                    }

                }
            });
            if (getClient() != null) {
                if (cname != null) {
                    marketActivity.subscribeQuote(cname.getExchangeNo(), cname.getCommodityNo(), cname.getContractNo());
                    // With more than one position entry, every entry except the last is subscribed
                    // as well.
                    if (marketOveragts != null && marketOveragts.size() > 1) {
                        for (int i = 0; i < (marketOveragts.size() - 1); i++) {
                            marketActivity.subscribeQuote(marketOveragts.get(i).getExchangeNo1(), marketOveragts.get(i).getCommodityNo1(), marketOveragts.get(i).getContractNo1());
                        }
                    }
                }
            }
        }
        if (trendFragment != null && cname != null) {//切换k线图的合约
            RspMarketContractOuterClass.RspMarketContract contract = trendFragment.getContract();
            if (contract == null) {
                return;
            }

            if (!(cname.getExchangeNo() + cname.getCommodityNo() + cname.getContractNo()).equals(contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo())) {
                trendFragment.updateContract(cname);
            }
        }
    }

    /**
     * Returns only the minutes component of the gap, not the total: two times 1 h 3 min apart give
     * 3. A parse failure or a gap under a minute gives 0.
     */
    public long diffMinutes(String dateBefore, String dateAfter, String style) {
        long min = 0;
        DateFormat df = new SimpleDateFormat(style);
        try {
            Date b = df.parse(dateBefore);
            Date a = df.parse(dateAfter);
            long diff = a.getTime() - b.getTime();//这样得到的差值是毫秒级别
            long day = diff / (1000 * 60 * 60 * 24);
            long hour = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minute = (diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60)) / (1000 * 60);
            long second = ((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60) / 1000;
            System.out.println("时间相差：" + day + "天" + hour + "小时" + minute + "分钟" + second + "秒。");

            min = minute;//获取分钟差值

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return min;
    }

    @Override
    protected void onInvisible() {
        // Stops EventBus delivery while hidden; refreshData registers again.
        super.onInvisible();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * 处理当前合约的行情
     *
     * @param respose
     */
    public void handleMarketResponse(SendMarketResposeOuterClass.SendMarketRespose respose) {
        // Accepts a quote only when its commodity number + instrument id equals the contract
        // label, so quotes for other subscribed contracts are ignored.
        if (respose != null && (conname != null) && conname.getText().toString().equals(respose.getCommodityNo() + respose.getInstrumentID())) {
            updateUI(respose, respose.getCommodityNo(), respose.getInstrumentID());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void Event(com.garrorix.smstar.Bean.EventBus eventBus) {
        marketOveragts = eventBus.getMessage();
    }

    public TextView getHoldingTab() {
        return holdingTab;
    }

    public TextView getDealTab() {
        return dealTab;
    }

    public TradePagerAdapter getPagerAdapter() {
        return adapter;
    }

    public CustomViewPager getViewPager() {
        return vp;
    }

    /**
     * 更新当前切换持仓的数据
     *
     * @param number
     * @param text
     */
    public void updateOpenAgreement(int number, String text) {
        // Flips to the other direction of the current contract: a current direction of 1 looks for
        // 2, anything else looks for 1. The list searched follows the holding tab's mode; the
        // found row is selected through selecthc and marked open while every other row of that
        // list is marked closed, so initHc pre-fills only that row.
        int num = 1;
        if (number == 1) {
            num = 2;
        } else {
            num = 1;
        }
        int index;
        if (text.equals("持仓(合计)")) {
            if (findAgreement(cname, marketOveragts, num) != null) {
                selecthc(findAgreement(cname, marketOveragts, num));

                index = findAgreementIndex(cname, marketOveragts, num);
                for (int i = 0; i < marketOveragts.size(); i++) {
                    AgreementInfoBean agreementInfoBean = marketOveragts.get(i);
                    if (i == index) {
                        agreementInfoBean.setOpen(true);
                    } else {
                        agreementInfoBean.setOpen(false);
                    }
                }
            }
        } else {
            List<AgreementInfoBean> allmarketOveragts = marketActivity.getAllAgreements();
            if (findAgreement(cname, allmarketOveragts, num) != null) {
                selecthc(findAgreement(cname, allmarketOveragts, num));
                index = findAgreementIndex(cname, allmarketOveragts, num);
                for (int i = 0; i < allmarketOveragts.size(); i++) {
                    AgreementInfoBean agreementInfoBean = allmarketOveragts.get(i);
                    if (i == index) {
                        agreementInfoBean.setOpen(true);
                    } else {
                        agreementInfoBean.setOpen(false);
                    }
                }
            }
        }
    }

    public void handleCloseLongPress() {
        // Requires the close label to read as a close, a contract, and both position lists to hold
        // more than one entry each.
        if (closeConText.getText().toString().contains("平仓") && cname != null) {
            if (marketOveragts != null && (marketOveragts.size() > 1)) {
                if (marketActivity.getAllAgreements() != null && (marketActivity.getAllAgreements().size() > 1)) {
                    updateOpenAgreement(lastHcType, holdingTab.getText().toString());
                }
            }
        }

    }

    /**
     * View holder kept in each grid cell's tag so a recycled cell skips findViewById.
     */
    class ItemHolder {
        public TextView nameText;
    }

    public void setTradeListener(TradeListener tradeListener) {
        this.tradeListener = tradeListener;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }


    @Override
    public void onPositionsChanged() {
        marketActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                marketOveragts = marketActivity.getAgreements();
                initView();
                initHc(marketOveragts);
                if (buy != null && sell != null && lastPrice != null) {
                    discinueprice(Double.parseDouble(buy), Double.parseDouble(sell), Double.parseDouble(lastPrice));
                }

            }
        });
    }

    private int riskRatio;
    /**
     * Time of the last acknowledged risk warning in yyyy-MM-dd HH:mm:ss form, reloaded from
     * preferences in updateEquity.
     */
    private String riskHint;
    private String severRiskRatio;
    private double clientRiskRatio;
    /**
     * Threshold the computed risk must reach before a warning; 0 turns the warning off.
     */
    private double localRiskRatio;
    @ViewInject(com.dalhwkhw.moni.R.id.llyt_buy_more)
    private LinearLayout llbuy;
    @ViewInject(com.dalhwkhw.moni.R.id.llyt_sell_empty)
    private LinearLayout llsell;
    @ViewInject(com.dalhwkhw.moni.R.id.llyt_close_out)
    private LinearLayout closeLinear;
    @ViewInject(com.dalhwkhw.moni.R.id.frag_order_chicang1)
    private TextView holdingTab;
    @ViewInject(com.dalhwkhw.moni.R.id.frag_order_guadan)
    private TextView pendingTab;
    @ViewInject(com.dalhwkhw.moni.R.id.frag_order_weituo)
    private TextView entrustTab;
    @ViewInject(com.dalhwkhw.moni.R.id.frag_order_chengjiao)
    private TextView dealTab;
    @ViewInject(com.dalhwkhw.moni.R.id.tv_trend)
    private TextView trendTab;
    @ViewInject(com.dalhwkhw.moni.R.id.order_fragment)
    private CustomViewPager vp;

    /**
     * User order settings keyed by exchange number + commodity number.
     */
    private Map<String, Commoditybeans> commoditybeans = new HashMap<>();
    //合约名称
    @ViewInject(com.dalhwkhw.moni.R.id.contract_name)
    private TextView conname;
    @ViewInject(com.dalhwkhw.moni.R.id.contract_name_rest)
    private TextView contractRestText;
    //搜索
    @ViewInject(com.dalhwkhw.moni.R.id.search)
    private ImageView smsearch;

    //最小变动价格
    private double priceTick;

    //输入价格
    @ViewInject(com.dalhwkhw.moni.R.id.edt_for_price)
    private KeyboardEditText_new priceEdit;

    //手数
    @ViewInject(com.dalhwkhw.moni.R.id.edt_count)
    private KeyboardEditTextshoushu_new countEdit;


    //最新价
    @ViewInject(com.dalhwkhw.moni.R.id.last_price)
    public TextView last_price;
    //成交量
    @ViewInject(com.dalhwkhw.moni.R.id.last_price_vol)
    private TextView last_lls;


    //买一价
    @ViewInject(com.dalhwkhw.moni.R.id.buy_price)
    public TextView buy_price;
    //买一量
    @ViewInject(com.dalhwkhw.moni.R.id.buy_price_vol)
    private TextView buy_price_vol;

    //卖一价
    @ViewInject(com.dalhwkhw.moni.R.id.tell_price)
    public TextView tell_price;
    //卖一量
    @ViewInject(com.dalhwkhw.moni.R.id.tell_price_vol)
    private TextView tell_price_vol;


    //风险度
    @ViewInject(com.dalhwkhw.moni.R.id.risp)
    private TextView rispText;

    //可用
    @ViewInject(com.dalhwkhw.moni.R.id.order_user)
    private TextView userText;

    //买入价格
    @ViewInject(com.dalhwkhw.moni.R.id.buy_3)
    private TextView buytott;
    //卖出价格
    @ViewInject(com.dalhwkhw.moni.R.id.sell_3)
    private TextView tell_totall;
    //平仓
    @ViewInject(com.dalhwkhw.moni.R.id.close_tv)
    private TextView cmc_tv;
    @ViewInject(com.dalhwkhw.moni.R.id.close_tv_bottom)
    private TextView closeConText;
    @ViewInject(com.dalhwkhw.moni.R.id.llyt_shou_count)
    private LinearLayout countLayout;
    @ViewInject(com.dalhwkhw.moni.R.id.llyt_price)
    private LinearLayout priceLayout;
    //权益
    @ViewInject(com.dalhwkhw.moni.R.id.dyn_equity)
    public TextView equityText;

    /**
     * These getters expose the board's labels; their text is written by updateUI and updateEquity.
     */
    public TextView getEquityText() {
        return equityText;
    }

    public TextView getBidPriceText() {
        return buy_price;
    }

    public TextView getLastPriceText() {
        return last_price;
    }

    public TextView getRiskText() {
        return rispText;
    }

    public TextView getAskPriceText() {
        return tell_price;
    }

    public TextView getAvailableText() {
        return userText;
    }


    private TradePagerAdapter adapter;
    private OrderTrendFragment trendFragment;
    private List<TextView> tabViews;
    private String[] tabStr;

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Latest ask as a formatted string, written with buy and lastPrice.
     */
    private String sell = "0";//卖一


    /**
     * Shared field for the price being resolved; the direct submission paths copy it into a final
     * local before queuing.
     */
    private double price_d = 0;//下单价格

    private String trendValue;//是否显示趋势
    /**
     * Recomputed by initView and onResume from the commodity map and the tick size.
     */
    private float changePv;//合约浮动点
    private int lastHc = 0;//持仓手数
    /**
     * Read by discinueprice for the close label and by pingCloseOut to choose the closing side.
     */
    private int lastHcType = 0;//持仓状态0 1买持，2卖持
    /**
     * Long positions close with 2 (sell), everything else with 1 (buy).
     */
    private int closeType = 0;//平仓方向 1 买，2 卖
    private String lastLog = "";
    /**
     * Set in onAttach; setWindowAlpha and showDangerTipDialog reach the host activity through it.
     */
    private WeakReference<MarketActivity> activityRef;
    private PriceFormatter priceHelper;
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();
    NumberFormat df = NumberFormats.create(false);

    @SuppressLint("HandlerLeak")
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ms_money://权益
                    discinuelqy();
                    this.removeMessages(ms_money);
                    if (!isDistroy) {
                        this.sendEmptyMessageDelayed(ms_money, time_money);
                    }
                    break;
                case ms_cross://行情
                    SendMarketResposeOuterClass.SendMarketRespose respose = (SendMarketResposeOuterClass.SendMarketRespose) msg.getData().getSerializable("event13");
                    handleMarketResponse(respose);
                    break;
                case ms_Position://持仓
                    discinueaggr();
                    this.removeMessages(ms_Position);
                    if (!isDistroy) {
                        this.sendEmptyMessageDelayed(ms_Position, time_position);
                    }
                    break;
                case ms_trade://成交
                    discinueTrade();
                    this.removeMessages(ms_trade);
                    if (!isDistroy) {
                        this.sendEmptyMessageDelayed(ms_trade, time_trade);
                    }
                    break;
            }
        }
    };
    //记录一些数据刷新的间隔时间(毫秒)
    private static final int time_money = 500;
    private static final int time_position = 500;
    private static final int time_trade = 1000;
    //记录一些数据刷新
    private static final int ms_money = 0;
    /**
     * Codes must stay distinct, since removeMessages works by code.
     */
    private static final int ms_Position = 1;
    private static final int ms_cross = 5;
    private static final int ms_trade = 2;


    /**
     * Reused by discinueMarket and cleared at the start of each batch.
     */
    private List<SendMarketResposeOuterClass.SendMarketRespose> marketResLis = new ArrayList<>();
    private Handler mHandler = new Handler();

    /**
     * 交易数据刷新
     */
    private void discinueTrade() {
        // Same gate as the other loops; the deal tab's plain text picks the summary or the detail
        // list for the trade listener.
        if (getUserVisibleHint() && marketActivity.getCurrentPage() == 3) {
            ArrayList<RspTradeOuterClass.RspTrade> rspTrades = marketActivity.getTrades();
            ArrayList<RspTradeOuterClass.RspTrade> allrspTrades = marketActivity.getPendingTrades();
            TextView deal_tv = dealTab;
            //判断显示哪个
            if (tradeListener != null) {
                if (deal_tv.getText().toString().equals("成交(合计)")) {
                    tradeListener.onTradesUpdated(rspTrades);
                } else {
                    tradeListener.onTradesUpdated(allrspTrades);
                }
            }
        }
    }

    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> CommodityHashMap = new HashMap<>();
    private Map<String, Commoditybean> allCommodityHashMap = new HashMap<>();

    /**
     * 回调接口-持仓
     */
    public interface PositionListener {
        /**
         * Receives the position list on each refresh tick while the board is visible on page 3.
         */
        void onAgreementsUpdated(List<AgreementInfoBean> positions);
    }

    /**
     * 回调接口-成交
     */
    public interface TradeListener {
        void onTradesUpdated(ArrayList<RspTradeOuterClass.RspTrade> trades);
    }

    /**
     * Set once in onDestroy; each loop checks it before rescheduling.
     */
    boolean isDistroy = false;//销毁

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flag first, then purge: removeCallbacksAndMessages(null) drops the pending loop messages
        // and any runnables posted by updateUI, so none runs after destruction.
        isDistroy = true;
        waitingRefresh = false;
        refreshHandler.removeCallbacksAndMessages(null);
    }

    // 点击按钮切换标签，完成viewpager的切换，添加选中背景
    public void selectTab(int position) {
        // Highlights the tab at position and greys every other one; the index is the tab list
        // index, which equals the pager page index.
        for (int i = 0; i < tabViews.size(); i++) {
            TextView t = tabViews.get(i);
            if (position == i) {
                t.setTextColor(Color.WHITE);
                tabViews.get(i).setBackground(getActivity().getResources().getDrawable(R.drawable.frag_order_chicang_shape));
            } else {
                t.setTextColor(Color.GRAY);
                tabViews.get(i).setBackground(null);
            }
        }
    }

    /**
     * 设置产品名称
     *
     * @param cname
     */
    public void setContract(RspMarketContractOuterClass.RspMarketContract cname, int positionCur) {
        // refreshData replaces cname with the activity's current contract, so the trend page
        // receives that contract rather than necessarily the argument.
        this.cname = cname;
        initHc(marketOveragts);
        refreshData();
        if (trendFragment != null) {
            trendFragment.updateContract(cname);
        }
    }

    /**
     * 从整个持仓的合约中，获取指定的合约
     *
     * @param cname
     * @return
     */
    public int findAgreementIndex(RspMarketContractOuterClass.RspMarketContract cname, List<AgreementInfoBean> marketOveragts, int lastHcType1) {
        // Same search as findAgreement but returns the index, or -1; updateOpenAgreement uses it
        // to mark exactly one row open.
        for (int i = 0; i < (marketOveragts.size() - 1); i++) {
            if ((cname.getExchangeNo() + cname.getCommodityNo() + cname.getContractNo()).equals(marketOveragts.get(i).getExchangeNo1()
                    + marketOveragts.get(i).getCommodityNo1() + marketOveragts.get(i).getContractNo1())) {

                if (marketOveragts.get(i).getNumber() == lastHcType1) {
                    return i;
                }
            }
        }
        return -1;
    }

    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
        }
    }

    public void discinueMarket(final List<SendMarketResposeOuterClass.SendMarketRespose> bg) {
        // From one batch only the last quote for the current contract, matched by full exchange +
        // commodity + instrument key, is shown; a null or empty batch is ignored, and the whole
        // batch still goes to the trend page.
        if (bg != null && !bg.isEmpty()) {
            marketResLis.clear();
            for (int i = 0; i < bg.size(); i++) {
                //加入当前合约的报价数据
                if (cname != null && (cname.getExchangeNo() + cname.getCommodityNo() + cname.getContractNo()).equals(bg.get(i).getExchangeID() +
                        bg.get(i).getCommodityNo() + bg.get(i).getInstrumentID())) {
                    marketResLis.add(bg.get(i));
                }
            }
            if (marketResLis != null && !marketResLis.isEmpty()) {
                handleMarketResponse(marketResLis.get(marketResLis.size() - 1));
            }
            if (trendFragment != null) {
                trendFragment.dispatchTradeData(bg);
            }
        }
    }

    /**
     * 平仓
     */
    private void pingCloseOut() {
        // Closes the selected position: the side is opposite the holding, the lot count may not
        // exceed the held volume, and a missing position is refused. No stop settings are sent.
        // With the confirm preference off the close log is written right after queuing; with it
        // on, ConfirmOrderListener writes it on confirm.
        String hs = countEdit.getText().toString();//获取输入的手数
        if (TextUtils.isEmpty(hs)) {
            ToastUtils.showShortToast(marketActivity, "手数不能为空");
            return;
        }
        final int count = Integer.parseInt(hs);
        if (count == 0) {
            ToastUtils.showShortToast(marketActivity, "请输入合法的手数");
            return;
        }
        closeType = 0;
        if (lastHcType == 1) {
            closeType = 2;//多仓卖平
        } else {
            closeType = 1;//空仓买平
        }
        // Holding 3 lots, entering 5 is refused while entering 3 closes the whole position.
        if (count > lastHc) {
            ToastUtils.showShortToast(marketActivity, "手数不能大于持仓数量，请输入合法的手数");
            return;
        }
        if (lastHcType == 0 || closeType == 0) {
            ToastUtils.showShortToast(marketActivity, "持仓数据有错误");
            return;
        }
        final boolean localConfirmEnabled = (Boolean) SharedPrefs.get(PreferenceKeys.ORDER_CONFIRM, Boolean.TRUE);
        String price = priceEdit.getText().toString();
        if (price.equals("市价")) {//市价
            if (localConfirmEnabled) {//是否弹出确认对话框
                showComfirmDailog(0, closeType, 0.0D, count, 0, 2, false, 0, 0);
            } else {
                final int side = closeType;
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        marketActivity.placeOrder(0, side, 0.0D, count, 0, 2, false, 0, 0, false);
                    }
                });
            }
        } else {//指定价
            price_d = 0;
            if (price.equals("买一")) {
                if (!StringUtils.isEmpty(buy)) {
                    price_d = Double.parseDouble(buy);
                }
            } else if (price.equals("卖一")) {
                if (!StringUtils.isEmpty(sell)) {
                    price_d = Double.parseDouble(sell);
                }
            } else if (price.equals("对手")) {
                if (closeType == 1) {
                    if (!StringUtils.isEmpty(sell)) {
                        price_d = Double.parseDouble(sell);
                    }
                } else if (!StringUtils.isEmpty(buy)) {
                    price_d = Double.parseDouble(buy);
                }
            } else if (price.equals("快速") || price.equals("超价")) {
                if (!StringUtils.isEmpty(buy)) {
                    if (closeType == 1) {
                        price_d = PriceCalculator.buySuperPrice(Double.parseDouble(buy), changePv);
                    } else {
                        price_d = PriceCalculator.sellSuperPrice(Double.parseDouble(buy), changePv);
                    }
                }
            } else if (price.equals("排队")) {
                if (closeType == 1) {
                    if (!StringUtils.isEmpty(buy)) {
                        price_d = Double.parseDouble(buy);
                    }
                } else if (!StringUtils.isEmpty(sell)) {
                    price_d = Double.parseDouble(sell);
                }
            } else if (price.equals("最新")) {
                if (!StringUtils.isEmpty(lastPrice)) {
                    price_d = Double.parseDouble(lastPrice);
                }
            } else {
                try {
                    price_d = Double.parseDouble(price.replace(",", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(marketActivity, "请输入合法的价格");
                    return;
                }
            }

            if (!PriceChecker.getInstance().isValidPrice(price_d, priceTick)) {
                ToastUtils.showShortToast(marketActivity,
                        "请输入合法的价格："
                                + trimZeros(new BigDecimal(String.valueOf(priceTick)).toPlainString())
                                + "的倍数");
                return;
            } else if (localConfirmEnabled) {//是否弹出确认对话框
                showComfirmDailog(1, closeType, price_d, count, 0, 2, false, 0, 0);
            } else {
                final int side = closeType;
                final double orderPrice = price_d;
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        marketActivity.placeOrder(1, side, orderPrice, count, 0, 2, false, 0, 0, false);
                    }
                });
            }
        }
        // Reached only after the order was queued, since every failed check above returns first.
        if (!localConfirmEnabled) {
            recordCloseLog();
        }
    }

    /**
     * Appends a system entry to the cached trader log grouped by today's yyyy-MM-dd date: an
     * existing list for today gets the entry, otherwise a new list is stored. A null or empty
     * cache starts a new map, and the map is written back either way.
     */
    private void recordCloseLog() {
        //记录平仓日志
        String userName = (String) SharedPrefs.get("UserName", "");
        List<TraderLogBean> list = new ArrayList<>();
        TraderLogBean bean = new TraderLogBean();
        bean.setMessage("平仓单");
        bean.setTime(dateFormat.format(Long.valueOf(System.currentTimeMillis())));
        bean.setItem_time(dateTimeFormat.format(Long.valueOf(System.currentTimeMillis())));
        bean.setType("系统");
        bean.setUserName(userName);
        Map<String, List<TraderLogBean>> map = MarketCache.getInstance().getTraderLogs();
        if (map == null || map.size() <= 0) {
            map = new HashMap<>();
        }
        if (map.containsKey(dateFormat.format(Long.valueOf(System.currentTimeMillis())))) {
            map.get(dateFormat.format(Long.valueOf(System.currentTimeMillis()))).add(bean);
        } else {
            list.add(bean);
            map.put(dateFormat.format(Long.valueOf(System.currentTimeMillis())), list);
        }
        MarketCache.getInstance().setTraderLogs(map);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Tapping the board background closes both keyboards. ViewUtils.inject binds every
        // @ViewInject field, so no view field is usable before this returns.
        View rootView = inflater.inflate(R.layout.frag_order_layout, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboards(null);
            }
        });
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    public String trimZeros(String number) {
        // Only strings with a dot after the first character are trimmed: "0.0100" becomes "0.01"
        // and "5.000" becomes "5." then "5", while "10" is left alone so whole numbers keep their
        // zeros.
        if (number.indexOf(".") > 0) {
            number = number.replaceAll("0+?$", "");//去掉多余的0
            number = number.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return number;
    }

    /**
     * 更新权益，可用资金，风险度
     *
     * @param newEquity 权益
     */
    public void updateEquity(double newEquity, double Mybondshow, double Myuser) {
        // Shows equity and available funds with two decimals, stores them ungrouped in preferences
        // for initData, and computes risk as the second argument divided by the first: 2000 /
        // 10000 gives "20.00%". A 0 / 0 result shows "0%" and ends here; otherwise the warning
        // logic runs.
        equityText.setText(this.df.format(newEquity));//权益
        SharedPrefs.put("textView", numberFormat.format(newEquity));//权益
        userText.setText(this.df.format(Myuser));//可用
        SharedPrefs.put("user_qy", numberFormat.format(Myuser));
        SharedPrefs.put("user_bzj", numberFormat.format(Mybondshow));
        double myMargin;
        myMargin = Mybondshow / newEquity;//风险度
        if (Double.isNaN(myMargin)) {
            rispText.setText("0%");
            myMargin = 0.0D;
        } else {
            rispText.setText(this.df.format(myMargin * 100) + "%");//风险度
            SharedPrefs.put("risk", rispText.getText().toString());
        }
        riskHint = (String) SharedPrefs.get("RiskHint", "");
        updateRiskRatio();
        if (myMargin == 0.0D) {
            return;
        } else {
            final int riskRatio = (Integer) SharedPrefs.get("riskratio", 0);
            int riskRationValue = riskRatio == 0 ? 80 : riskRatio;
            // Warn only when a local threshold exists, the risk has reached it, no dialog is open
            // and the activity is on page 3.
            if (localRiskRatio != 0.0D && localRiskRatio <= myMargin && !customAlertDialog.isShowing()) {
                if (marketActivity.getCurrentPage() != 3) {
                    return;
                }
                try {
                    // A warning dismissed today within the last five whole minutes is repeated
                    // only if the updateriskratio flag is set, which is then cleared; 5 min 59 s
                    // after a dismissal counts as 5 and is still held back.
                    if (riskHint != null && !riskHint.equals("") && isToday(riskHint)) {
                        String date_resen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        // The gap is measured in whole minutes. For example, 1 h 3 min apart
                        // gives 63.
                        long day = (dateTimeFormat.parse(date_resen).getTime() - dateTimeFormat.parse((String) SharedPrefs.get("RiskHint", "")).getTime()) / (1000 * 60);
                        if (day <= 5) {//5分钟风险度提示
                            Boolean update = (Boolean) SharedPrefs.get("updateriskratio", false);
                            if (update) {
                                showDangerTipDialog(myMargin, riskRationValue);
                                SharedPrefs.put("updateriskratio", false);
                            }
                            return;
                        }
                    }
                    // No dismissal today, or one more than five minutes ago: warn again.
                    showDangerTipDialog(myMargin, riskRationValue);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onContractChanged() {
        // Listener callback registered in initData; a contract change reported by the activity
        // reloads the board.
        refreshData();
    }

    /**
     * MarketActivity.RefreshCallback: the activity's data changed, so the board reloads.
     */
    public void onRefresh() {
        refreshData();
    }

    public void setWindowAlpha(float f) {
        // Reads the attributes from getActivity() and writes them to the window of the activity in
        // activityRef, the same host while attached.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = f;
        activityRef.get().getWindow().setAttributes(lp);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MarketActivity or the cast throws; it is kept weakly and also in
        // marketActivity.
        activityRef = new WeakReference<>((MarketActivity) activity);
        marketActivity = activityRef.get();
    }

    @Override
    public void onClick(View v) {
        // Deal and holding tabs select their page on the first tap and toggle between 合计 and 明细 on
        // a repeat tap, then push the matching list at once instead of waiting for the next loop
        // tick.
        switch (v.getId()) {
            case R.id.contract_name_rest://合约列表
                if (contractPopup != null && contractPopup.isShowing()) {
                    return;
                }
                showPopupWindow(conname);
                nameLL.setBackground(getResources().getDrawable(R.drawable.order_shapedown));
                priceEdit.hideKeyboard();
                countEdit.hideKeyboard();
                break;
            case R.id.frag_order_chengjiao:// 成交
                if (vp.getCurrentItem() != 3) {
                    vp.setCurrentItem(3);
                } else {//切换改变成交tab的合计、明细值
                    vp.setCurrentItem(3);
                    if ("成交(合计)".equals(tabViews.get(3).getText().toString())) {
                        dealTab.setText(Html.fromHtml("成交(<font><small>明细</small></font>)"));
                    } else {
                        dealTab.setText(Html.fromHtml("成交(<font><small>合计</small></font>)"));
                    }
                }
                discinueTrade();
                selectTab(3);
                break;
            case R.id.frag_order_chicang1://持仓
                if (vp.getCurrentItem() != 0) {
                    vp.setCurrentItem(0);
                } else {//切换改变持仓tab的合计、明细值
                    vp.setCurrentItem(0);
                    if ("持仓(合计)".equals(tabViews.get(0).getText().toString())) {
                        holdingTab.setText(Html.fromHtml("持仓(<font><small>明细</small></font>)"));
                    } else {
                        TextView t = holdingTab;
                        t.setText(Html.fromHtml("持仓(<font><small>合计</small></font>)"));
                    }
                }
                discinueaggr();
                selectTab(0);
                break;
            case R.id.frag_order_guadan:// 挂单
                vp.setCurrentItem(1);
                selectTab(1);
                break;
            case R.id.frag_order_weituo://委托
                vp.setCurrentItem(2);
                selectTab(2);
                break;
            case R.id.llyt_buy_more://买开
                // The contract is added to favorites before the order is validated, so a refused
                // order still adds it; selling does the same.
                FavoriteManager.getInstance().addContract(cname);
                buy();
                break;
            case R.id.llyt_close_out://平仓
                if (marketOveragts == null || marketOveragts.isEmpty()) {
                    return;
                }
                // With no cached position, the first row matching commodity + contract is taken
                // before closing.
                if (lastHc == 0 && lastHcType == 0) {
                    for (int i = 0; i < marketOveragts.size(); i++) {
                        if ((marketOveragts.get(i).getCommodityNo1() + marketOveragts.get(i).getContractNo1()).equals(cname.getCommodityNo() + cname.getContractNo())) {
                            lastHc = marketOveragts.get(i).getVolume1();
                            lastHcType = marketOveragts.get(i).getNumber();
                            break;
                        }
                    }
                }
                pingCloseOut();
                break;
            case R.id.llyt_price://输入价格
                priceLayout.setBackground(getResources().getDrawable(R.drawable.order_shapedown));
                break;
            case R.id.llyt_sell_empty://卖开
                FavoriteManager.getInstance().addContract(cname);
                sell();
                break;
            case R.id.llyt_shou_count://输入手数
                countLayout.setBackground(getResources().getDrawable(R.drawable.order_shapedown));
                break;
            case R.id.search://搜索
                Intent intent1 = new Intent(marketActivity, SearchActivity.class);
                startActivityForResult(intent1, 1);
                break;
            case R.id.tv_trend://趋势
                // A repeat tap flips the label between 分时 and the trend page's period unit and
                // tells the page to toggle.
                if (vp.getCurrentItem() != 4) {
                    vp.setCurrentItem(4);
                } else {
                    if (trendTab.getText().toString().contains("分时")) {
                        trendTab.setText(Html.fromHtml("趋势(<font><small>" + trendFragment.getPeriodUnit() + "</small></font>)"));
                    } else {
                        trendTab.setText(Html.fromHtml("趋势(<font><small>分时</small></font>)"));
                    }
                    trendFragment.togglePage();
                }
                selectTab(4);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the close button's click handler does not
        // also fire after it.
        if (v.getId() == R.id.llyt_close_out) {
            handleCloseLongPress();
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent event) {
        String typeName = event.getTypeName();
        if (typeName.equals("Order_Kline_Period_Checked")) {
            PieEntry entry = (PieEntry) event.getObject();
            trendTab.setText(Html.fromHtml("趋势(<font><small>" + entry.getLabel() + "</small></font>)"));
        }
    }

    /**
     * Set on each resume and cleared by the first retry in discinueaggr or by onDestroy, allowing
     * one quote retry per resume.
     */
    private boolean waitingRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        if (!waitingRefresh) {
            waitingRefresh = true;
        }
        initHashMap();
        //账户切换后刷新
        if ((Boolean) SharedPrefs.get("isChangeGroupLogin", false) != isChangeGroupLogin) {
            refreshData();
            if (null != vp) {//更新一下持仓页面
                if (vp.getCurrentItem() == 0 && null != adapter) {
                    ((PositionFragment2) adapter.getItem(0)).refreshPositionList();
                    isChangeGroupLogin = (Boolean) SharedPrefs.get("isChangeGroupLogin", false);
                }
            }
        }

        // Stored price modes 0 to 5 map to keywords, default 5 (market); any other value leaves
        // the text as it is. Each setText fires the text watcher and so discinueprice.
        int order_price_type = (Integer) SharedPrefs.get("order_price", 5);
        if (order_price_type == 0) {
            priceEdit.setText("对手");

        } else if (order_price_type == 1) {
            priceEdit.setText("最新");
        } else if (order_price_type == 2) {
            priceEdit.setText("买一");
        } else if (order_price_type == 3) {
            priceEdit.setText("卖一");
        } else if (order_price_type == 4) {
            priceEdit.setText("超价");
        } else if (order_price_type == 5) {
            priceEdit.setText("市价");
        }


        if (cname != null) {
            // Each resume resets the lot field to the commodity's default volume and the over-price
            // step to its points, and reloads the user's take-profit and stop-loss settings.
            countEdit.setText(String.valueOf(CommodityBeanHelper.getDefaultVolume(activity, allCommodityHashMap, cname.getExchangeNo(), cname.getCommodityNo())));
            changePv = CommodityBeanHelper.getOverPricePoints(activity, allCommodityHashMap, cname.getExchangeNo(), cname.getCommodityNo(), priceTick);
            commoditybeans = marketActivity.getCommodityInfoMap();

        }

    }

    /**
     * 确认下单
     */
    private static class ConfirmOrderListener implements ViewCallback {
        /**
         * Holds an explicit fragment reference plus every order value, fixed when the dialog
         * opens, so later quote changes cannot alter the confirmed order.
         */
        private final TradeFragment fragment;
        private final int pricetype;
        private final int buysell;
        private final double price;
        private final int count;
        private final int stopType;
        private final int validType;
        private final boolean isUserSet;
        private final int stopLoss;
        private final int stopProfit;

        ConfirmOrderListener(TradeFragment fragment, int pricetype, int buysell, double price, int count, int stopType, int validType, boolean isUserSet, int stopLoss, int stopProfit) {
            this.fragment = fragment;
            this.pricetype = pricetype;
            this.buysell = buysell;
            this.price = price;
            this.count = count;
            this.stopType = stopType;
            this.validType = validType;
            this.isUserSet = isUserSet;
            this.stopLoss = stopLoss;
            this.stopProfit = stopProfit;
        }

        @Override
        public void onAction(View view) {
            // Submits on the background executor and, for closes (validType 2), writes the close
            // log on the calling thread straight after queuing.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    fragment.marketActivity.placeOrder(pricetype, buysell, price, count, stopType, validType, isUserSet, stopLoss, stopProfit, false);
                }
            });
            if (validType == 2) {
                fragment.recordCloseLog();
            }
        }
    }
}
