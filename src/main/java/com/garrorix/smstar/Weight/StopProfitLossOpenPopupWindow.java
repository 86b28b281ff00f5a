/*
 * Shows a full-screen popup for opening a position on one contract with stop-loss and stop-profit
 * points, and turns the user's input into an OrderListener.placeOrder call. The constructor
 * inflates and binds the layout and sets up the custom-keyboard inputs from the PriceFormatter. It
 * then fills in the name, the price, the saved stop points and the saved quantity from
 * MarketCache. Focus changes and taps on empty space go through onEditFocused, so every input
 * except the focused one hides its keyboard. The buy/sell side is held only in the confirm
 * button's label: the side toggle rewrites it and the confirm handler reads it back.
 */
package com.garrorix.smstar.Weight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.ui.dialog.MarketCache;
import app.util.ButtonBackgroundUtils;
import app.util.CommodityBeanHelper;
import app.util.FavoriteManager;
import app.util.PriceChecker;
import app.util.PriceFormatter;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Units.KeyboardEditText_new;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;

import java.math.BigDecimal;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass;

/**
 * 止盈止损开仓
 */
public class StopProfitLossOpenPopupWindow extends PopupWindow implements View.OnClickListener {

    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.contract_name)
    TextView contract_name;
    @BindView(R.id.tv_lastprice)
    TextView tv_lastprice;
    @BindView(R.id.tv_buyortell)
    TextView tv_buyortell;
    @BindView(R.id.ll_shoushu)
    LinearLayout ll_shoushu;
    @BindView(R.id.et_shoushu)
    KeyboardEditTextshoushu_new et_shoushu;
    @BindView(R.id.et_price)
    KeyboardEditText_new et_price;
    @BindView(R.id.et_stop_loss)
    KeyboardEditTextshoushu_new et_stop_loss;
    @BindView(R.id.et_stop_profit)
    KeyboardEditTextshoushu_new et_stop_profit;
    @BindView(R.id.bt_cancel)
    Button bt_cancel;
    @BindView(R.id.bt_sure)
    Button bt_sure;

    /**
     * setWindowAlpha casts this to Activity, so the popup must be created with an Activity
     * context.
     */
    private Context context;
    private RspMarketContractOuterClass.RspMarketContract contract;
    private String lastPrice;
    private OrderListener listener;
    /**
     * Supplies the price tick used for the price hint, the input step and the multiple check on
     * confirm. It also supplies the decimal count given to the price input.
     */
    private PriceFormatter priceRule;
    /**
     * Both lists come from MarketCache when values load, and are searched by exchange number and
     * commodity number.
     */
    private List<Commoditybeans> commodityBeans;
    private List<Commoditybean> commodityBeanList;

    /**
     * Called once for each confirm that passes validation. This popup passes openOrClose 1 and
     * orderType 0, with buyOrSell 1 for a buy label or 2 for a sell label.
     */
    public interface OrderListener {
        void placeOrder(int openOrClose, int buyOrSell, double orderPrice, int orderQty, int orderType, int lossLimit, int profitLimit);
    }
    /**
     * Passing null hides every keyboard, because null never equals any of the four inputs.
     */
    static void onEditFocused(StopProfitLossOpenPopupWindow stopProfitLossOpenPopupWindow, View view) {
        stopProfitLossOpenPopupWindow.hideOtherKeyboards(view);
    }

    private void hideOtherKeyboards(View view) {
        if (view != et_stop_loss) et_stop_loss.hideKeyboard();
        if (view != et_price) et_price.hideKeyboard();
        if (view != et_stop_profit) et_stop_profit.hideKeyboard();
        if (view != et_shoushu) et_shoushu.hideKeyboard();
    }

    /**
     * Must run after setupView, since it writes into the bound views. In each list only the first
     * entry whose exchange and commodity numbers both match is used. With no match, or an empty or
     * null list, the inputs keep their current text.
     */
    private void loadSavedValues() {
        contract_name.setText(contract.getContractName());
        tv_lastprice.setText(lastPrice);
        et_price.setText(lastPrice);
        commodityBeans = MarketCache.getInstance().getCommoditybeansList();
        commodityBeanList = MarketCache.getInstance().getCommoditybeanList();
        // 恢复保存的止损、止盈点数和手数
        if (contract != null) {
            if (commodityBeans != null && commodityBeans.size()>0){
                for (int i = 0; i < commodityBeans.size(); i++) {
                    if (contract.getExchangeNo().equals(commodityBeans.get(i).getExchangeno()) &&
                            contract.getCommodityNo().equals(commodityBeans.get(i).getCommodityno())) {
                        // The stop-loss and stop-profit inputs show the values from the entry that
                        // CommodityBeanHelper.updateCommodity returns, not from the cached entry
                        // itself.
                        Commoditybeans commoditybeans = CommodityBeanHelper.updateCommodity(context, false, commodityBeans.get(i));
                        et_stop_loss.setText(String.valueOf(commoditybeans.getZhisun()));
                        et_stop_profit.setText(String.valueOf(commoditybeans.getZhiying()));
                        break;
                    }
                }
            }
            if (commodityBeanList != null && commodityBeanList.size()>0){
                for (int i = 0; i < commodityBeanList.size(); i++) {
                    if (contract.getExchangeNo().equals(commodityBeanList.get(i).getExchangeno()) &&
                            contract.getCommodityNo().equals(commodityBeanList.get(i).getCommodityno())) {
                        // The quantity comes from the entry returned by getSavedCommodity, written
                        // out as its decimal string.
                        Commoditybean commodityBean = CommodityBeanHelper.getSavedCommodity(context, false, commodityBeanList.get(i));
                        et_shoushu.setText(String.valueOf(commodityBean.getVolume()));
                        break;
                    }
                }
            }
        }
    }

    /**
     * setupView binds the views before loadSavedValues fills them. Swapping the two calls would
     * leave the fields null.
     */
    public StopProfitLossOpenPopupWindow(Context context, RspMarketContractOuterClass.RspMarketContract contract, String lastPrice, PriceFormatter priceRule) {
        this.context = context;
        this.contract = contract;
        this.lastPrice = lastPrice;
        this.priceRule = priceRule;
        setupView();
        loadSavedValues();
    }

    private void setupView() {
        View inflatdView = View.inflate(context, R.layout.open_brrak, null);
        // 点击空白处隐藏所有自定义键盘
        inflatdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏所有自定义键盘（无目标输入框）
                onEditFocused(StopProfitLossOpenPopupWindow.this, null);
            }
        });
        // Binding must happen before any use of the annotated fields below.
        ButterKnife.bind(this, inflatdView);
        setContentView(inflatdView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The activity window is dimmed as soon as the popup is built, not when it is shown. The
        // dismiss listener restores full opacity.
        setWindowAlpha(0.5f);
        setAnimationStyle(R.style.AnimationBottomFade);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });


        // 初始化键盘输入
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(priceRule.getPriceTick()));
        // toPlainString avoids scientific notation. A tick of 0.0001 becomes the string "1.0E-4",
        // which BigDecimal renders as "0.00010" and trimTrailingZeros cuts to "0.0001".
        String plainString = bigDecimal.toPlainString();
        et_price.setTv_top_hint("输入价格（最小变动价位：" + trimTrailingZeros(plainString) + ")");
        et_price.setCommize(priceRule.getPriceTick());
        et_price.setMowdotsize(priceRule.getMarketDot());
        // 输入框获得焦点时隐藏其他输入框的键盘
        android.view.View.OnFocusChangeListener focusHandler = new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    onEditFocused(StopProfitLossOpenPopupWindow.this, v);
                }
            }
        };

        et_price.setOnFocusChangeListener(focusHandler);
        et_stop_loss.setTv_top("输入止损点数");
        et_stop_profit.setTv_top("输入止盈点数");
        et_stop_loss.setOnFocusChangeListener(focusHandler);
        et_stop_profit.setOnFocusChangeListener(focusHandler);
        et_shoushu.setTv_top("输入手数");
        et_shoushu.setOnFocusChangeListener(focusHandler);
        iv_close.setOnClickListener(this);
        tv_buyortell.setOnClickListener(this);
        if (bt_cancel != null) {
            ButtonBackgroundUtils.setButtonBackground(context, bt_cancel, false);
        }
        if (bt_sure != null) {
            ButtonBackgroundUtils.setButtonBackground(context, bt_sure, false);
        }
        bt_cancel.setOnClickListener(this);
        bt_sure.setOnClickListener(this);
    }

    /**
     * Only the displayed last price changes; the price input keeps what the user typed. The
     * confirm check reads this label.
     */
    public void updateLastPrice(String lastprice) {
        this.lastPrice = lastprice;
        tv_lastprice.setText(lastprice);
    }

    //设置背景窗口透明度
    public void setWindowAlpha(float bgAlpha) {
        // Changing alpha in these attributes affects the whole activity window behind the popup.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public void setListener(OrderListener listener) {
        this.listener = listener;
    }

    /**
     * Only strings with a dot after the first character are trimmed, so integers such as "10" keep
     * their zeros. Example: "0.50" becomes "0.5", and "1.0" becomes "1." and then "1".
     */
    public String trimTrailingZeros(String priceStr) {
        if (priceStr.indexOf(".") > 0) {
            priceStr = priceStr.replaceAll("0+?$", "");//去掉多余的0
            priceStr = priceStr.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return priceStr;
    }

    @Override
    public void onClick(View v) {
        // Close and cancel share the dismiss path, which also restores window opacity through the
        // dismiss listener.
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.bt_cancel:
                dismiss();
                break;
            case R.id.bt_sure:
                // The contract is added to favorites on every confirm tap, before any check below
                // can stop the order.
                FavoriteManager.getInstance().addContract(contract);
                String lastprice = tv_lastprice.getText().toString();
                // An empty label or "--" blocks the order with a no-market-quote message.
                if (TextUtils.isEmpty(lastprice) || lastprice.equals("--")) {
                    ToastUtils.showShortToast(context, "暂无行情,不能下单");
                    return;
                }
                String string = et_shoushu.getText().toString();
                if (TextUtils.isEmpty(string)) {
                    ToastUtils.showShortToast(context, "手数不能为空");
                    return;
                }
                // The quantity text is read as a whole number, and a quantity of zero is rejected.
                int hand = Integer.parseInt(string);
                if (hand == 0) {
                    ToastUtils.showShortToast(context, "请输入合法的手数");
                    return;
                }
                String string1 = et_price.getText().toString();
                double count = 0;
                try {
                    // Thousands separators are stripped first, so "1,234.5" parses as 1234.5. Text
                    // that still fails to parse ends the handler with a toast.
                    count = Double.parseDouble(string1.replace(",", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(context, "请输入合法的价格");
                    return;
                }
                // The price must pass PriceChecker against the tick. The message shows the tick
                // trimmed the same way as the hint.
                if (!PriceChecker.getInstance().isValidPrice(count, priceRule.getPriceTick())) {
                    BigDecimal bigDecimal = new BigDecimal(String.valueOf(priceRule.getPriceTick()));
                    String plainString = bigDecimal.toPlainString();
                    String trailingZeros = trimTrailingZeros(plainString);
                    ToastUtils.showShortToast(context, "请输入合法的价格：" + trailingZeros + "的倍数");
                    return;
                }
                String string2 = et_stop_loss.getText().toString();
                // An empty stop input counts as 0 points.
                string2 = TextUtils.isEmpty(string2) ? "0" : string2;
                int stop_loss = Integer.parseInt(string2);
                String string3 = et_stop_profit.getText().toString();
                string3 = TextUtils.isEmpty(string3) ? "0" : string3;
                int stop_profit = Integer.parseInt(string3);
                // The side is read from the confirm label set by the tv_buyortell toggle. A label
                // containing neither character places no order.
                if (bt_sure.getText().toString().contains("买")) {
                    listener.placeOrder(1, 1, count, hand, 0, stop_loss, stop_profit);
                } else if (bt_sure.getText().toString().contains("卖")) {
                    listener.placeOrder(1, 2, count, hand, 0, stop_loss, stop_profit);
                }
                break;
            case R.id.tv_buyortell:
                // Only the exact text "买入" switches to sell, and any other text switches to buy.
                // What the first tap does therefore depends on the layout's initial label.
                if (tv_buyortell.getText().toString().equals("买入")) {
                    tv_buyortell.setText("卖出");
                    tv_buyortell.setBackgroundColor(context.getResources().getColor(R.color.sale_color));
                    bt_sure.setText("下单（卖开仓）");
                } else {
                    tv_buyortell.setText("买入");
                    tv_buyortell.setBackgroundColor(context.getResources().getColor(R.color.buy_color));
                    bt_sure.setText("下单（买开仓）");
                }
                break;
        }
    }

}
