/*
 * Adds a price alert for one market contract. The user picks a contract through a search screen,
 * then sets up to four thresholds (price ceiling, price floor, change-percent ceiling,
 * change-percent floor) and a note. Market events from EventBus are passed through a Handler that
 * keeps the latest price and previous settlement price for the selected contract. Those two values
 * fill empty fields when they get focus and are checked before saving. On confirm, the alert is
 * appended to the cached "PriceWarning" list, the list is written back, and a
 * "PriceWarningChanged" notification is posted; a contract must be chosen and a quote received
 * before confirm can succeed.
 */
package com.garrorix.smstar.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.DensityUtil;
import app.util.MarketSubscriber;
import app.util.PriceFormatter;
import app.util.QuoteRefresher;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.Units.KeyboardEditText_new;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import event.MarketEvent;

/**
 * One onClick method handles all seven clickable views registered in initData and tells them apart
 * by view id.
 */
public class AddPriceWarningActivity extends BaseActivity implements View.OnClickListener {
//Activity类其实也继承自Context,并扩充一些context没有的方法

    private Context context;

    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.ll_price_top)
    LinearLayout ll_price_top;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.iv_search)
    ImageView iv_search;
    @BindView(R.id.et_price_top)
    KeyboardEditText_new et_price_top;
    @BindView(R.id.ll_price_bottom)
    LinearLayout ll_price_bottom;
    @BindView(R.id.et_price_bottom)
    KeyboardEditText_new et_price_bottom;
    @BindView(R.id.ll_increase_top)
    LinearLayout ll_increase_top;
    @BindView(R.id.et_increase_top)
    KeyboardEditText_new et_increase_top;
    @BindView(R.id.ll_increase_bottom)
    LinearLayout ll_increase_bottom;
    @BindView(R.id.et_increase_bottom)
    KeyboardEditText_new et_increase_bottom;
    @BindView(R.id.et_mark)
    EditText et_mark;
    @BindView(R.id.bt_sure)
    Button bt_sure;
    @BindView(R.id.tv_price_top_clear)
    TextView tv_price_top_clear;
    @BindView(R.id.tv_price_bottom_clear)
    TextView tv_price_bottom_clear;
    @BindView(R.id.tv_increase_top_clear)
    TextView tv_increase_top_clear;
    @BindView(R.id.tv_increase_bottom_clear)
    TextView tv_increase_bottom_clear;

    /**
     * Stays null until the search screen returns a contract; the quote handler ignores events
     * until then, and bt_sure reads its identifiers.
     */
    private RspMarketContractOuterClass.RspMarketContract contract;
    private List<RspMarketContractOuterClass.RspMarketContract> contracts;
    /**
     * The whole cached alert list, not just this contract's alerts; a new alert is appended to it
     * and the full list is written back.
     */
    private List<PriceWarningBean> warningBeans;
    /**
     * Null until the first successful confirm creates it; saveWarning then fills in its threshold
     * fields.
     */
    private PriceWarningBean warningBean;

    /**
     * Both prices stay 0 until a matching quote arrives, and checkInput treats 0 as "no market
     * data".
     */
    private double lastPrice;
    private double preSettlementPrice; //用来计算张跌幅
    /**
     * Created per selected contract; it sets the step size and decimal places of the two price
     * fields and formats prefilled prices.
     */
    private PriceFormatter tickHelper;
    /**
     * Set to two fraction digits to match the 0.01 step of the change-percent fields.
     */
    private NumberFormat numberFormat;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_price_warning;
    }

    /**
     * Message code used by OnReceiverMarketEvent when posting and checked by marketHandler when
     * receiving.
     */
    private final int MARKET_MESSAGE_WHAT = 5;

    @SuppressLint("HandlerLeak")
    Handler marketHandler = new Handler() {
        // Runs on the main looper and copies the selected contract's quote into lastPrice and
        // preSettlementPrice.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MARKET_MESSAGE_WHAT) {
                MarketEvent event = (MarketEvent) msg.obj;
                List<SendMarketResposeOuterClass.SendMarketRespose> contracts = event.getMarketList();
                // Events that arrive before a contract is selected are dropped.
                if (contract != null) {
                    for (SendMarketResposeOuterClass.SendMarketRespose item : contracts) {
                        // Matches on the concatenated exchange, commodity and contract codes; when
                        // several entries match, the last one in the list wins.
                        if ((contract.getExchangeNo() + contract.getCommodityNo()
                                + contract.getContractNo()).equals(item.getExchangeID()
                                + item.getCommodityNo() + item.getInstrumentID())) {
                            //获取昨结算
                            preSettlementPrice = item.getPreSettlementPrice();
                            //获取最新价
                            lastPrice = item.getLastPrice();
                        }
                    }
                }
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void OnReceiverMarketEvent(MarketEvent obj) {
        Message msg = Message.obtain();
        msg.what = MARKET_MESSAGE_WHAT;
        msg.obj = obj;
        if (marketHandler != null) {
            marketHandler.sendMessage(msg);
        }
    }

    @Override
    protected void initViews() {
        // A failure to start the quote refresher is printed and ignored, so the screen still opens
        // without it.
        try {
            QuoteRefresher.getInstance(getMarketChannel(), this).setEnabled(true).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //数字工具类
        numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setGroupingUsed(false);

        // A missing cache entry becomes an empty list, so bt_sure can always append to it.
        warningBeans = MarketCache.getInstance().getList("PriceWarning");
        if (warningBeans == null) {
            warningBeans = new ArrayList<>();
        }
        contracts = MarketCache.getInstance().getContracts();

        et_price_top.setRefreshPFragmentDataListener(new KeyboardEditText_new.FocusListener() {
            @Override
            public void onFocused() {
                ll_price_top.setSelected(true);
                tv_price_top_clear.setVisibility(View.VISIBLE);
                // The field is prefilled only when it is empty and a quote exists; a non-zero
                // lastPrice implies a contract was chosen, so tickHelper has been created.
                if (TextUtils.isEmpty(et_price_top.getText()) && lastPrice != 0) {
                    et_price_top.setText(tickHelper.formatPrice(lastPrice));
                }
            }

            @Override
            public void onUnfocused() {
                ll_price_top.setSelected(false);
                tv_price_top_clear.setVisibility(View.GONE);
            }
        });

        et_price_bottom.setRefreshPFragmentDataListener(new KeyboardEditText_new.FocusListener() {
            @Override
            public void onFocused() {
                ll_price_bottom.setSelected(true);
                tv_price_bottom_clear.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(et_price_bottom.getText()) && lastPrice != 0) {
                    et_price_bottom.setText(tickHelper.formatPrice(lastPrice));
                }
            }

            @Override
            public void onUnfocused() {
                ll_price_bottom.setSelected(false);
                tv_price_bottom_clear.setVisibility(View.GONE);
            }
        });

        // Change-percent fields use a fixed step of 0.01 with two decimals, unlike the price
        // fields, which take their step from tickHelper.
        et_increase_top.setCommize(0.01);
        et_increase_top.setMowdotsize(2);
        et_increase_top.setTv_top_hint("最小变动单位(0.01)");
        et_increase_top.setRefreshPFragmentDataListener(new KeyboardEditText_new.FocusListener() {
            @Override
            public void onFocused() {
                ll_increase_top.setSelected(true);
                tv_increase_top_clear.setVisibility(View.VISIBLE);
                // Prefills the current change percent; calcIncreaseRate returns "" when there is
                // no settlement price, so the field stays empty.
                if (TextUtils.isEmpty(et_increase_top.getText())) {
                    et_increase_top.setText(calcIncreaseRate());
                }
            }

            @Override
            public void onUnfocused() {
                ll_increase_top.setSelected(false);
                tv_increase_top_clear.setVisibility(View.GONE);
            }
        });

        et_increase_bottom.setCommize(0.01);
        et_increase_bottom.setMowdotsize(2);
        et_increase_bottom.setTv_top_hint("最小变动单位(0.01)");
        et_increase_bottom.setRefreshPFragmentDataListener(new KeyboardEditText_new.FocusListener() {
            @Override
            public void onFocused() {
                ll_increase_bottom.setSelected(true);
                tv_increase_bottom_clear.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(et_increase_bottom.getText())) {
                    et_increase_bottom.setText(calcIncreaseRate());
                }
            }

            @Override
            public void onUnfocused() {
                ll_increase_bottom.setSelected(false);
                tv_increase_bottom_clear.setVisibility(View.GONE);
            }
        });

        et_mark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard for the note field when it loses focus.
                if (!hasFocus) {
                    DensityUtil.hideSoftInput(et_mark, context);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // context is set here because onClick and the focus listeners pass it to DensityUtil and
        // ToastUtils.
        context = this;
        ButterKnife.bind(this);

        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        bt_sure.setOnClickListener(this);
        tv_price_top_clear.setOnClickListener(this);
        tv_price_bottom_clear.setOnClickListener(this);
        tv_increase_top_clear.setOnClickListener(this);
        tv_increase_bottom_clear.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 matches the startActivityForResult call in onClick for the search
            // screen; a cancelled search returns null data and leaves the current contract as it
            // was.
            case 1:
                if (data == null) {
                    return;
                }
                contract = (RspMarketContractOuterClass.RspMarketContract) data.getSerializableExtra("rspcontract");
                tv_name.setText(contract.getContractName());
                // Switching contracts resets quotes and inputs, so values from the previous
                // contract cannot be saved against the new one.
                refreshContractInfo();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DensityUtil.hideSoftInput(et_mark, context);
                finish();
                break;
            case R.id.iv_search:
                //跳转到搜索界面
                Intent intent = new Intent(this, SearchActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.bt_sure:
                // checkInput shows its own toast on failure, so nothing else happens here.
                if (checkInput()) {
                    // The bean is created and appended only once, then filled by saveWarning;
                    // finish follows right after, so each confirm adds one alert.
                    if (warningBean == null) {
                        warningBean = new PriceWarningBean();
                        warningBean.setExchangeNo(contract.getExchangeNo());
                        warningBean.setCommodityNo(contract.getCommodityNo());
                        warningBean.setContractNo(contract.getContractNo());
                        warningBean.setContractName(contract.getContractName());
                        warningBeans.add(warningBean);
                    }
                    // Saving comes before finish so the cache write and notification happen while
                    // the activity is still alive.
                    saveWarning();
                    DensityUtil.hideSoftInput(et_mark, context);
                    finish();
                }
                break;
            case R.id.tv_price_top_clear:
                et_price_top.setText("");
                break;
            case R.id.tv_price_bottom_clear:
                et_price_bottom.setText("");
                break;
            case R.id.tv_increase_top_clear:
                et_increase_top.setText("");
                break;
            case R.id.tv_increase_bottom_clear:
                et_increase_bottom.setText("");
                break;
        }
    }

    private void refreshContractInfo() {
        // Zeroing the prices makes checkInput reject a confirm until the first quote for the new
        // contract has arrived.
        lastPrice = 0;
        preSettlementPrice = 0;
        tickHelper = new PriceFormatter(context, contract.getExchangeNo(), contract.getCommodityNo());
        // The price fields step by the contract's tick size and accept its number of decimal
        // places.
        et_price_top.setCommize(tickHelper.getTickSize());
        et_price_top.setMowdotsize(tickHelper.getDecimalDigits());
        et_price_top.setTv_top_hint("最小变动价位(" + tickHelper.getTickLabel() + ")");

        et_price_bottom.setCommize(tickHelper.getTickSize());
        et_price_bottom.setMowdotsize(tickHelper.getDecimalDigits());
        et_price_bottom.setTv_top_hint("最小变动价位(" + tickHelper.getTickLabel() + ")");

        String exchangeNo = contract.getExchangeNo();
        String commodityNo = contract.getCommodityNo();
        String contractNo = contract.getContractNo();
        // Subscribes the selected contract through both the session's market client and
        // MarketSubscriber; quotes then come back as MarketEvents.
        SessionManager.getInstance().getMarketClient().subscribe(exchangeNo, commodityNo, contractNo);

        MarketSubscriber.getInstance(getMarketChannel(), this)
                .subscribe(true, contract.getExchangeNo(),
                        contract.getCommodityNo(),
                        contract.getContractNo());

        // Clearing all inputs means the next focus on each field prefills it from fresh quote
        // data.
        et_price_top.setText("");
        et_price_bottom.setText("");
        et_increase_top.setText("");
        et_increase_bottom.setText("");
        et_mark.setText("");
    }

    //输入检测
    private boolean checkInput() {
        // Each branch sets a toast message; only the first failing rule is reported, and the final
        // else is the only path that returns true.
        String toast = "";
        if (TextUtils.isEmpty(tv_name.getText())) {
            toast = "请选择合约";
        } else if (lastPrice == 0 || preSettlementPrice == 0) {
            toast = "没有该合约的行情信息";
        } else if (TextUtils.isEmpty(et_price_top.getText()) &&
                TextUtils.isEmpty(et_price_bottom.getText()) &&
                TextUtils.isEmpty(et_increase_top.getText()) &&
                TextUtils.isEmpty(et_increase_bottom.getText())) {
            toast = "请至少设置一个预警条件";
        }
        //检查四个文本框输入是否合法
        else if (et_price_top.getText().toString().equals("-") || et_price_top.getText().toString().endsWith(".")) {
            toast = "请输入合法的价格上限";
        } else if (et_price_bottom.getText().toString().equals("-") || et_price_bottom.getText().toString().endsWith(".")) {
            toast = "请输入合法的价格下限";
        } else if (et_increase_top.getText().toString().equals("-") || et_increase_top.getText().toString().endsWith(".")) {
            toast = "请输入合法的涨幅上限";
        } else if (et_increase_bottom.getText().toString().equals("-") || et_increase_bottom.getText().toString().endsWith(".")) {
            toast = "请输入合法的涨幅下限";
        }

        //最新价与价格上限或价格下限刚设置的时候就相等，涨跌幅与涨幅上限或涨幅下限刚设置的时候就相等
        else if (!TextUtils.isEmpty(et_price_top.getText()) && Double.parseDouble(String.valueOf(et_price_top.getText())) <= lastPrice) {
            toast = "已达到价格上限";
        } else if (!TextUtils.isEmpty(et_price_bottom.getText()) && Double.parseDouble(String.valueOf(et_price_bottom.getText())) >= lastPrice) {
            toast = "已达到价格下限";
        } else if (!TextUtils.isEmpty(et_increase_top.getText()) && Double.parseDouble((String.valueOf(et_increase_top.getText()))) <= Double.parseDouble(calcIncreaseRate())) {
            toast = "已达到涨幅上限";
        } else if (!TextUtils.isEmpty(et_increase_bottom.getText()) && Double.parseDouble((String.valueOf(et_increase_bottom.getText()))) >= Double.parseDouble(calcIncreaseRate())) {
            toast = "已达到涨幅下限";
        } else {
            return true;
        }
        ToastUtils.showShortToast(context, toast);
        return false;
    }

    private String calcIncreaseRate() {
        // Returning "" instead of dividing avoids an infinite or NaN result when the settlement
        // price is 0.
        if (preSettlementPrice == 0)
        {//昨结算为0时无法计算涨幅
            return "";
        }
        // Change percent relative to the previous settlement, for example last 105 and settlement
        // 100 gives (5 * 100) / 100 = "5.00", and last 98 gives "-2.00".
        return numberFormat.format((lastPrice - preSettlementPrice) * 100 / preSettlementPrice);
    }

    private void saveWarning() {
        // Empty fields are stored as empty strings, which marks that threshold as unset.
        warningBean.setPriceTop(et_price_top.getText().toString());
        warningBean.setPriceBottom(et_price_bottom.getText().toString());
        warningBean.setIncreaseTop(et_increase_top.getText().toString());
        warningBean.setIncreaseBottom(et_increase_bottom.getText().toString());
        warningBean.setMark(et_mark.getText().toString());
        // The whole list is written back under the same key that initViews read from.
        MarketCache.getInstance().putList("PriceWarning", warningBeans);
        //发送新增预警通知
        NotificationEvent notificationEvent = new NotificationEvent();
        // Posts a "PriceWarningChanged" notification to EventBus after the list has been saved.
        notificationEvent.setTypeName("PriceWarningChanged");
        EventBus.getDefault().post(notificationEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check lets the activity unregister from EventBus without error even if
        // it was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
