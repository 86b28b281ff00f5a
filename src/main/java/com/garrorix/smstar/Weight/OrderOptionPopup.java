/*
 * Builds a popup order panel for one contract. It keeps the latest bid, ask and last prices as
 * formatted strings, lets the user pick a price label or type a price on a custom keyboard, and
 * turns the buy, sell and close taps into OrderSubmitListener.submitOrder calls, shown first in a
 * confirmation dialog when that setting is on. Prices and the held position come in through
 * updatePrices, updateFromAgreement, setAgreementList and refreshFromActivityList, and
 * refreshPositionDisplay uses them to fill the three price labels. Each change to the price
 * field's text runs updatePrices again through a TextWatcher, so the labels follow the chosen
 * price type. The Context must be a MarketActivity, which the code casts it to for the window, the
 * UI thread and the selected position, and a listener must be set or the order rows do nothing.
 */
package com.garrorix.smstar.Weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.CommodityBeanHelper;
import app.util.FavoriteManager;
import app.util.PriceCalculator;
import app.util.PriceChecker;
import app.util.PriceFormatter;
import app.util.StringUtils;
import app.util.ToastUtils;

import app.chart.color.AppSettings;
import app.chart.color.PreferenceKeys;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.Commoditybeans;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import marketfront.api.Models.RspMarketContractOuterClass;

/**
 * The popup is its own click and long-click listener: onClick tells the count field, price field
 * and three action rows apart by view id, and only the close row gets a long-click handler.
 */
public class OrderOptionPopup extends PopupWindow implements View.OnClickListener,View.OnLongClickListener{
    private Context context;
    private LinearLayout tellLayout,buyLayout,pingLayout;
    private TextView buyPriceText,pingPriceText,tellPriceText,topNumberText,positionStatusText;
    private View contentView;
    private LinearLayout keyboardLayout;
    private CustomKeyboardEditText countEdit, priceEdit;
    private KeyboardView keyboardView;
    private LinearLayout keyboardContainer;
    private OrderSubmitListener orderListener;
    /**
     * Assigned only when setupKeyboard inflates the price keyboard (type 1); showMinTickHint
     * writes into it, so the price keyboard must be inflated before that call.
     */
    private TextView topPriceText/*最小变动价位*/;
    private ImageView topIcon;
    private CustomAlertDialog dialogBuilder;
    /**
     * Built in initView from the contract's exchange and commodity numbers; it supplies the
     * decimal places and tick size and formats every stored price string. The update methods do
     * nothing while it is null.
     */
    private PriceFormatter priceFormatter;
    /**
     * Price offset used only for the 超价 label. It is taken from the matching cached commodity in
     * initView, or from the default when no commodity list is cached. If the list exists but has
     * no match it stays 0.
     */
    private float priceStep;
    private String lastprice; //最新价
    private List<Commoditybean> commodityList;
    /**
     * Keyed by exchangeNo followed by commodityNo, the same concatenation isUserOrder() builds
     * from the contract; it is stored only after initView has finished.
     */
    Map<String, Commoditybeans> stringCommoditybeanMap;
    // 最小变动单位
    private double mimMove;
    /**
     * Lots held in the shown position; placeCloseOrder rejects any count above it, and
     * setAgreementList also copies it into the count field.
     */
    private int holdVolume = 0;//持仓手数
    /**
     * Decimal places from priceFormatter, passed to priceEdit when the price keyboard opens.
     */
    private int priceScale;
    private RspMarketContractOuterClass.RspMarketContract contract;
    private List<AgreementInfoBean> agreementList;//持仓数据
    /**
     * Like lastprice, these hold text already formatted by priceFormatter. The order methods parse
     * them back to doubles and use price 0 when one is empty.
     */
    private String bidPrice, askPrice;//买价 卖价
    /**
     * Reloaded by loadUserOrderState just before each buy or sell, then passed to submitOrder;
     * close orders always send false and zeros instead.
     */
    boolean isUserOrder = false;
    int zhisun = 0;
    int zhiying = 0;

    /**
     * Receives every order this popup sends. priceType 0 means market and 1 a limit price; for
     * market orders price arrives as 0.
     */
    public interface OrderSubmitListener {
        void submitOrder(
                int priceType,    // 是否是市价   0市价  1指价
                int direction,    // 买卖方向（买 buy 1， 卖 sell 2）
                double price,     // 下单价格
                int volume,//数量
                int timeFlag,// 时间标记
                int buySell,   //  开平标记 （开仓 1，平仓 2）
                boolean isUserOrder,// 是否是用户委托
                int zhisun, // 止损
                int zhiying// 止盈
        );
    }
    /**
     * Order matters: initView must run first because restoreOrderType writes into priceEdit, whose
     * TextWatcher then calls updatePrices and refreshPositionDisplay. The commodity map is stored
     * only after initView, so nothing during inflation reads it.
     */
    public OrderOptionPopup(Context context, RspMarketContractOuterClass.RspMarketContract contract, String bidPrice, String askPrice, String newPrice,
                            Map<String, Commoditybeans> stringCommoditybeanMap
    ) {
        super(context);
        this.context = context;
        this.contract = contract;
        this.bidPrice = bidPrice;
        this.askPrice = askPrice;
        this.lastprice = newPrice;

        initView();
        this.stringCommoditybeanMap = stringCommoditybeanMap;
        // 恢复上次选择的下单类型
        restoreOrderType();
    }

    // 恢复上次选择的下单类型
    private void restoreOrderType() {
        // 从SharedPreferences获取上次选择的类型，默认为市价
        int lastType = (int) SharedPrefs.get("order_price", 5);

        // 根据选择的类型更新UI
        switch (lastType) {
            // Maps the saved index to the label shown in the price field; the default of 5 gives
            // 市价 on first use. Each setText fires the TextWatcher from initView, which already
            // refreshes the labels. An index outside 0 to 5 leaves the field's text as it is.
            case 0: // 对手价
                priceEdit.setText("对手");
                break;
            case 1: // 最新价
                priceEdit.setText("最新");
                break;
            case 2: // 买一
                priceEdit.setText("买一");
                break;
            case 3: // 卖一
                priceEdit.setText("卖一");
                break;
            case 4: // 超价
                priceEdit.setText("超价");
                break;
            case 5: // 市价
                priceEdit.setText("市价");
                break;
        }

        // 更新显示
        if (bidPrice != null && askPrice != null && lastprice != null) {
            // Runs only when all three constructor prices are present. Double.parseDouble throws
            // on non-numeric text, so callers must pass numeric strings here.
            updatePrices(Double.parseDouble(bidPrice), Double.parseDouble(askPrice), Double.parseDouble(lastprice));
        }
    }

    // 判断是高级委托
    private Commoditybeans isUserOrder() {
        // 检查是否存在用户订单
        if (stringCommoditybeanMap != null &&
                contract != null &&
                stringCommoditybeanMap.containsKey(contract.getExchangeNo() + contract.getCommodityNo()) &&
                stringCommoditybeanMap.get(contract.getExchangeNo() + contract.getCommodityNo()).isUserOrder()) {
            // Returns the map entry for this contract only when that entry reports isUserOrder();
            // in every other case it returns null, which loadUserOrderState reads as no advanced
            // order.
            return stringCommoditybeanMap.get(contract.getExchangeNo() + contract.getCommodityNo());
        }
        return null;
    }

    //初始化view
    private void initView() {
        // Inflates the panel and wires its listeners, then sizes the popup. It reads the tick size
        // and decimal places before the commodity lookup because the default priceStep is built
        // from mimMove.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(
                R.layout.pop_custom_order_option_panel, null);
        this.countEdit = contentView
                .findViewById(R.id.count);
        this.priceEdit = contentView
                .findViewById(R.id.for_price);
        this.buyLayout = contentView
                .findViewById(R.id.buy_ll);
        this.tellLayout = contentView
                .findViewById(R.id.tell_ll);
        pingLayout = contentView
                .findViewById(R.id.ping_ll);
        keyboardContainer = contentView
                .findViewById(R.id.view_keyboard_view);
        tellPriceText = contentView
                .findViewById(R.id.tell_price);
        buyPriceText = contentView
                .findViewById(R.id.buy_price);
        pingPriceText = contentView
                .findViewById(R.id.ping_price);
        positionStatusText = contentView
                .findViewById(R.id.ishaspingcang);

        // All five views share this popup as their listener, so new clickable views need a
        // matching case in onClick.
        buyLayout.setOnClickListener(this);
        tellLayout.setOnClickListener(this);
        pingLayout.setOnClickListener(this);
        // Only the close row handles long presses, which switch between a long and a short
        // position on the same contract.
        pingLayout.setOnLongClickListener(this);
        countEdit.setOnClickListener(this);
        priceEdit.setOnClickListener(this);

        this.setContentView(contentView);


        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置点击空白处时,window消失（可恢复）
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(
                0xb0000000));
        setWindowAlpha(1);
        // Focusable with resize mode lets the edit fields take focus while the popup's layout
        // adjusts to input.
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        // The contract must be non-null here, since its exchange and commodity numbers are read
        // straight away.
        priceFormatter = new PriceFormatter(context, contract.getExchangeNo(), contract.getCommodityNo());
        //设置小数位
        priceScale = priceFormatter.getMarketDot();
        mimMove = priceFormatter.getTickSize();
        // One dialog is built and reused for every confirmation; showOrderConfirm resets it before
        // each use.
        dialogBuilder = new CustomAlertDialog(context).build();
        // Looks for the first cached commodity whose exchange and commodity numbers both match the
        // contract. Without a match in a non-empty list the count field keeps the layout's text
        // and priceStep stays 0.
        commodityList = MarketCache.getInstance().getCommoditybeanList();
        if (commodityList != null && !commodityList.isEmpty()) {
            for (int i = 0; i < commodityList.size(); i++) {
                if (commodityList.get(i).getExchangeno().equals(contract.getExchangeNo()) && commodityList.get(i).getCommodityno().equals(contract.getCommodityNo())) {
                    //设置手数
                    if (holdVolume == 0) {
                        countEdit.setText(String.valueOf(CommodityBeanHelper.getSavedCommodity(context, false, commodityList.get(i)).getVolume()));
                    } else {
                        countEdit.setText(String.valueOf(holdVolume));
                    }
                    //计算超价浮动单位
                    float price = commodityList.get(i).getPrice();
                    // priceStep comes from the commodity's saved superprice setting together with
                    // its price, through PriceCalculator.calcOverPrice.
                    priceStep = PriceCalculator.calcOverPrice(CommodityBeanHelper.resolveCommodity(context, false, commodityList.get(i)).getSuperprice(), price);
                    break;
                }
            }
        } else {
            // With no cached commodities, the step is built from the tick size and the app-wide
            // default super price.
            priceStep = PriceCalculator.defaultPriceStep((float) mimMove, AppSettings.getDefaultSuperPrice());
        }
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every text change refreshes the three price labels, whether it comes from a
                // shortcut button, restoreOrderType or typing.
                String c = s.toString();
                if (bidPrice != null && askPrice != null && lastprice != null) {
                    updatePrices(Double.parseDouble(bidPrice), Double.parseDouble(askPrice), Double.parseDouble(lastprice));
                }
                // A label such as 对手 holds CJK characters and clears the keyboard's top number,
                // while typed text like 3500 is echoed there. topNumberText stays null until the
                // price keyboard is first inflated, hence the null checks.
                if (containsChinese(c)) {
                    if (topNumberText != null) {
                        topNumberText.setText("");
                    }
                } else {
                    if (topNumberText != null) {
                        topNumberText.setText(c);
                    }
                }
            }
        });

    }

    /**
     * 判断是否包含中文，汉字
     */
    public static boolean containsChinese(String str) {
        // Returns true as soon as any character lies in the range U+4E00 to U+9FA5: 市价 gives true,
        // 3,500.5 gives false. The pattern is compiled again on each call.
        String regEx = "[\\u4e00-\\u9fa5]";//提取汉字的正则表达式
        Pattern pat = Pattern.compile(regEx);
        Matcher matcher = pat.matcher(str);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 买入下单
     */
    private void placeBuyOrder() {
        // Checks run in a fixed order: empty count, zero count, then the price. Each failure shows
        // a toast and returns with the popup still open.
        String countStr = countEdit.getText().toString();
        if (TextUtils.isEmpty(countStr)) {
            ToastUtils.show(context, "手数不能为空");
            return;
        }
        // Integer.parseInt throws NumberFormatException on text that is not an integer, and
        // nothing here catches it.
        int count = Integer.parseInt(countStr);
        if (count == 0) {
            ToastUtils.show(context, "请输入合法的手数");
            return;
        }

        // The confirmation setting defaults to true, so orders are confirmed unless the user has
        // turned that off.
        boolean confirmEnabled = (boolean) SharedPrefs.get(PreferenceKeys.ORDER_CONFIRM, true);
        String selectedPrice = priceEdit.getText().toString();
        // 是否是市价
        boolean isMarketPrice = false;
        double price = 0;

        // 获取保存的委托状态
        loadUserOrderState();
        // A market order skips price resolution and the tick check, and goes out with price 0.
        if (selectedPrice.equals("市价")) {
            isMarketPrice = true;
        } else {
            // For a buy, 对手 and 卖一 both take the ask; an empty ask gives 0, which then has to pass
            // the tick check.
            if (selectedPrice.equals("对手") || selectedPrice.equals("卖一")) {
                price = !StringUtils.isEmpty(askPrice) ? Double.parseDouble(askPrice) : 0;
            } else if (selectedPrice.equals("最新")) {
                price = !StringUtils.isEmpty(lastprice) ? Double.parseDouble(lastprice) : 0;
            } else if (selectedPrice.equals("排队") || selectedPrice.equals("买一")) {
                price = !StringUtils.isEmpty(bidPrice) ? Double.parseDouble(bidPrice) : 0;
            } else if (selectedPrice.equals("超价")) {
                //  计算超价价格
                if (!StringUtils.isEmpty(bidPrice)) {
                    // 超价 on a buy starts from the bid and applies priceStep through buySuperPrice;
                    // with an empty bid the price stays 0.
                    price = PriceCalculator.buySuperPrice(Double.parseDouble(bidPrice), priceStep);
                }
            } else if (selectedPrice.equals("快速")) {
                //  计算快速价格
                if (!StringUtils.isEmpty(askPrice)) {
                    // 快速 on a buy starts from the ask and moves by the tick size through
                    // buyFastPrice.
                    price = PriceCalculator.buyFastPrice(Double.parseDouble(askPrice), mimMove);
                }
            } else {
                try {
                    // Any other text counts as a typed price. Commas are removed first, so 3,500.5
                    // parses as 3500.5; text that still fails to parse shows a toast and stops the
                    // order.
                    price = Double.parseDouble(selectedPrice.replace(",", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "请输入合法的价格");
                    return;
                }
            }
            // 检查价格是否是最小变动单位的倍数
            if (!PriceChecker.getInstance().isMultiple(price, mimMove)) {
                // 显示提示信息
                ToastUtils.show(context, "请输入合法的价格：" + stripTrailingZeros(new BigDecimal(String.valueOf(mimMove)).toPlainString()) + "的倍数");
                // The hint goes through BigDecimal and stripTrailingZeros, so a tick that
                // String.valueOf writes as 1.0E-4 is shown as 0.0001 instead of in exponent form.
                return; // 不关闭弹窗，让用户修改
            }
        }
        // 通过验证后，显示订单确认或直接下单

        if (confirmEnabled) {
            // Arguments: priceType 0 for market or 1 for limit, direction 1 for buy, timeFlag 0,
            // open/close flag 1 for opening, then the advanced-order fields just loaded.
            showOrderConfirm(isMarketPrice ? 0 : 1, 1, price, count,
                    0, 1, isUserOrder, zhisun, zhiying);
        } else {
            // With confirmation off the order goes straight to the listener; onClick has already
            // returned if it was null.
            orderListener.submitOrder(isMarketPrice ? 0 : 1, 1, price, count,
                    0, 1, isUserOrder, zhisun, zhiying);
        }
    }

    /**
     * Resets the three fields first, so a contract with no advanced entry never carries values
     * from an earlier order, then copies them from the map entry when isUserOrder() finds one.
     */
    private void loadUserOrderState() {
        // 重置默认值
        isUserOrder = false;
        zhisun = 0;
        zhiying = 0;
        // The lookup is run once to test and once more to fetch; both use the same key, so both
        // see the same entry.
        if (isUserOrder() != null) {
            Commoditybeans commoditybeans = isUserOrder();
            isUserOrder = commoditybeans.isUserOrder();
            zhisun = commoditybeans.getZhisun();
            zhiying = commoditybeans.getZhiying();
        }
    }

    /**
     * 显示委托确认对话框
     */
    private void showOrderConfirm(int isMarketPrice, int direction, double price, int count,
                                  int timeFlag, int buySell, boolean isUserOrder, int zhisun, int zhiying) {
        // 生成订单确认信息
        String details = "";


        // 确定价格字符串
        String priceStr;
        // A market order shows 市价 in the message instead of its price, which would be 0.
        if (isMarketPrice == 0) {
            priceStr = "市价";
        } else {
            priceStr = priceFormatter.format(price);
        }

        // 构建确认消息
        if (buySell == 2) {
            // Open/close flag 2 always reads 平仓, whatever the direction. Otherwise direction 1
            // reads 买入 and any other value 卖出, e.g. a 2-lot limit buy at 3500 reads name , 3500 ,
            // 买入 , 2.
            details += contract.getContractName() + " , " + priceStr + " , 平仓 , " + count;
        } else {
            details += direction == 1 ? contract.getContractName() + " , " + priceStr + " , 买入 , " + count : contract.getContractName() + " , " + priceStr + " , 卖出 , " + count;
        }

        // 添加止盈止损信息（如果有）
        if (isUserOrder) {
            // zhiying and zhisun are added only for an advanced order and only when non-zero, e.g.
            // zhiying 10 appends ,止盈点数:10.
            if (zhiying != 0) {
                details += ",止盈点数:" + zhiying;
            }
            if (zhisun != 0) {
                details += ",止损点数:" + zhisun;
            }
        }

        // 显示确认对话框
        dialogBuilder
                .reset()
                .setTitle("委托确认")
                .setMessage(details)
                .setNegativeButton("取消", null)
                .setPositiveButton("下单", new View.OnClickListener() {
                    // The shared dialog is reset before the new title, message and buttons are
                    // set, so nothing from the last confirmation remains; the cancel button has no
                    // action.
                    @Override
                    public void onClick(View view) {
                        // Sends exactly the values shown in the message, captured when the dialog
                        // was built, so price ticks after that do not change a confirmed order.
                        orderListener.submitOrder(isMarketPrice, direction, price, count, timeFlag, buySell, isUserOrder, zhisun, zhiying);
                    }
                })
                .show();
    }

    /**
     * 设置键盘
     **/
    private void setupKeyboard(CustomKeyboardEditText editText, int type) {
        // Inflates a new keyboard layout on each call and swaps it into keyboardContainer in place
        // of the one shown before. Type 0 is the plain count keyboard and type 1 the price
        // keyboard with shortcut labels; any other type returns and changes nothing.
        if (type == 0) {
            keyboardLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.price_input_keyboard, null);
            topIcon = keyboardLayout.findViewById(R.id.price_input_keyboard_iv_top);
            // The top icon hides the keyboard and returns both fields to their normal background.
            topIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyboardLayout.setVisibility(View.GONE);
                    countEdit.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
                    priceEdit.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
                }
            });
        } else if (type == 1) {
            keyboardLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.price_input_keyboard_price, null);
            // Assigned here so the TextWatcher can echo typed prices into the keyboard header.
            topNumberText = keyboardLayout.findViewById(R.id.price_input_keyboard_top_number);
            LinearLayout keyboardPrice = keyboardLayout.findViewById(R.id.price_input_keyboard_left);
            topIcon = keyboardLayout.findViewById(R.id.price_input_keyboard_iv_top);
            topIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyboardLayout.setVisibility(View.GONE);
                    countEdit.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
                    priceEdit.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
                }
            });
            LinearLayout headLayout = keyboardLayout.findViewById(R.id.price_input_keyboard_layout);
            // Assigned here and read by showMinTickHint, which onClick calls right after this
            // method.
            topPriceText = keyboardLayout.findViewById(R.id.price_input_keyboard_top);
            headLayout.setBackground(context.getResources().getDrawable(R.drawable.keyboard_sign_top_shape));

            TextView duishou = keyboardLayout.findViewById(R.id.price_input_keyboard_duishou);
            duishou.setBackground(context.getResources().getDrawable(R.drawable.keyboard_sign_left_shape));
            duishou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each shortcut only sets a label on the target field; the TextWatcher then
                    // refreshes the labels, and the order methods turn the label into a number
                    // only when an order is placed.
                    editText.setText("对手");
                }
            });

            TextView sell = keyboardLayout.findViewById(R.id.price_input_keyboard_sell);
            sell.setBackground(context.getResources().getDrawable(R.drawable.keyboard_sign_left_shape));
            sell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("卖一");
                }
            });

            TextView buy = keyboardLayout.findViewById(R.id.price_input_keyboard_buy);
            buy.setBackground(context.getResources().getDrawable(R.drawable.keyboard_sign_left_shape));
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("买一");
                }
            });
            TextView chaojia = keyboardLayout.findViewById(R.id.price_input_keyboard_chaojia);
            chaojia.setBackground(context.getResources().getDrawable(R.drawable.keyboard_sign_left_shape));
            chaojia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("超价");
                }
            });
            TextView shijia = keyboardLayout.findViewById(R.id.price_input_keyboard_shijia);
            shijia.setBackground(context.getResources().getDrawable(R.drawable.keyboard_sign_left_shape));
            shijia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("市价");
                }
            });
        } else {
            return;
        }
        // keyboardView comes from the layout just inflated, so onClick must call setupKeyboard
        // before handing the keyboard to a field.
        keyboardView = keyboardLayout.findViewById(R.id.keyboard_view);
        // Clearing the container first means only one keyboard is ever shown at a time.
        keyboardContainer.removeAllViews();
        keyboardContainer.addView(keyboardLayout);
    }


    /**
     * Stores the formatted prices and, when a position is given, takes its volume and direction;
     * unlike updatePrices it does not pass the prices on to priceEdit. refreshFromPosition calls
     * it to switch the shown position.
     */
    public void updateFromAgreement(double price, double sellprice, double lastprice, AgreementInfoBean agreementInfoBean) {
        if (priceFormatter != null) {

            bidPrice = priceFormatter.format(price);
            askPrice = priceFormatter.format(sellprice);
            this.lastprice = priceFormatter.format(lastprice);

            if (agreementInfoBean != null) {
                holdVolume = agreementInfoBean.getVolume1();
                // getNumber gives the position direction that refreshPositionDisplay reads: 1
                // shows 平仓(多), 2 shows 平仓(空).
                holdDirection = agreementInfoBean.getNumber();
            }
            //刷新持仓
            refreshPositionDisplay();
        }
    }

    /**
     * Clears the held position, then rereads it from the activity's list by comparing exchange,
     * commodity and contract numbers joined into one string; if nothing matches, the position
     * stays cleared and the close label shows 无仓位.
     */
    public void refreshFromActivityList() {
        holdVolume = 0;
        holdDirection = 0;
        List<AgreementInfoBean> agreementInfoBeans = ((MarketActivity) context).getAgreementList();
        if (agreementInfoBeans != null && agreementInfoBeans.size() > 1 && contract != null) {
            // 查找匹配的持仓信息
            for (int i = 0; i < agreementInfoBeans.size() - 1; i++) {
                if ((contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo())
                        .equals(agreementInfoBeans.get(i).getExchangeNo1() +
                                agreementInfoBeans.get(i).getCommodityNo1() +
                                agreementInfoBeans.get(i).getContractNo1())) {
                    holdVolume = agreementInfoBeans.get(i).getVolume1();
                    holdDirection = agreementInfoBeans.get(i).getNumber();
                    break;
                }
            }
        }
        // Passes the prices to priceEdit and redraws only once all three prices and the formatter
        // exist.
        if (bidPrice != null && askPrice != null && lastprice != null && priceFormatter != null) {
            priceEdit.setLastprice(Double.parseDouble(lastprice));
            priceEdit.setSellPrice(Double.parseDouble(askPrice));
            priceEdit.setBuyPrice(Double.parseDouble(bidPrice));
            refreshPositionDisplay();
        }
    }

    /**
     * Formats and stores the three prices, gives priceEdit the unformatted values, and takes
     * volume and direction from the activity's selected position when there is one; without a
     * selection the previous values stay. The TextWatcher also calls this, so every label change
     * passes through here.
     */
    public void updatePrices(double price, double sellprice, double lastprice) {
        if (priceFormatter != null) {
            bidPrice = priceFormatter.format(price);
            askPrice = priceFormatter.format(sellprice);
            this.lastprice = priceFormatter.format(lastprice);
            priceEdit.setLastprice(lastprice);
            priceEdit.setSellPrice(sellprice);
            priceEdit.setBuyPrice(price);
            // The context is cast to MarketActivity here, so this popup only works inside that
            // activity.
            if (((MarketActivity) context).getSelectedAgreement() != null) {
                holdVolume = ((MarketActivity) context).getSelectedAgreement().getVolume1();
                holdDirection = ((MarketActivity) context).getSelectedAgreement().getNumber();
            }
            //刷新持仓
            refreshPositionDisplay();
        }
    }

    /**
     * Clears the position, then matches on commodity and contract numbers only, without the
     * exchange number. On a match it also writes the held volume into the count field, e.g.
     * holding 3 lots puts 3 in the count.
     */
    public void setAgreementList(List<AgreementInfoBean> agreementInfoBeans) {
        holdVolume = 0;
        holdDirection = 0;
        this.agreementList = agreementInfoBeans;
        if (agreementInfoBeans != null && !agreementInfoBeans.isEmpty()) {
            //持仓手数
            for (int i = 0; i < agreementInfoBeans.size(); i++) {
                if ((agreementInfoBeans.get(i).getCommodityNo1() + agreementInfoBeans.get(i).getContractNo1())
                        .equals(contract.getCommodityNo() + contract.getContractNo())) {
                    holdVolume = agreementInfoBeans.get(i).getVolume1();
                    holdDirection = agreementInfoBeans.get(i).getNumber();
                    if (countEdit != null) {
                        countEdit.setText(String.valueOf(holdVolume));
                    }
                    break;
                }
            }
        }
        // Redraws with the new position; updatePrices may still replace it with the activity's
        // selected position.
        if (bidPrice != null && askPrice != null && lastprice != null) {
            updatePrices(Double.parseDouble(bidPrice), Double.parseDouble(askPrice), Double.parseDouble(lastprice));
        }
    }

    public void setOrderListener(OrderSubmitListener listener) {
        // Must be set before the order rows do anything, since onClick returns early while this is
        // null.
        this.orderListener = listener;
    }

    public void showMinTickHint(String s) {
        // topPriceText is null until the price keyboard has been inflated, so callers must run
        // setupKeyboard with type 1 first.
        topPriceText.setText(s);
    }

    /**
     * 刷新持仓信息
     **/
    public void refreshPositionDisplay() {
        ((MarketActivity) context).runOnUiThread(new Runnable() {
            // Posted to the activity's UI thread so the labels are only changed there. The buy,
            // sell and close labels are filled according to the label currently in priceEdit, and
            // an empty price shows 0.
            @Override
            public void run() {
                String selectedPrice = priceEdit.getText().toString();
                // For 对手 the buy label shows the ask and the sell label the bid. Closing a long
                // (1) uses the bid and closing a short (2) the ask; direction 0 shows 无仓位.
                if (selectedPrice != null && selectedPrice.equals("对手")) {

                    if (!StringUtils.isEmpty(askPrice)) {
                        buyPriceText.setText(askPrice);
                    } else {
                        buyPriceText.setText("0");
                    }
                    if (!StringUtils.isEmpty(bidPrice)) {
                        tellPriceText.setText(bidPrice);
                    } else {
                        tellPriceText.setText("0");
                    }

                    if (holdDirection == 1) {
                        if (!StringUtils.isEmpty(bidPrice)) {
                            pingPriceText.setText(bidPrice);
                        } else {
                            pingPriceText.setText("0");
                        }
                        positionStatusText.setText("平仓(多)");
                    } else if (holdDirection == 2) {
                        if (!StringUtils.isEmpty(askPrice)) {
                            pingPriceText.setText(askPrice);
                        } else {
                            pingPriceText.setText("0");
                        }
                        positionStatusText.setText("平仓(空)");
                    } else {
                        pingPriceText.setText("无仓位");
                        positionStatusText.setText("平仓");
                    }
                } else if (selectedPrice != null && selectedPrice.equals("卖一")) {
                    // For 卖一 all three labels show the ask, and the close label is filled only
                    // while a position is held.
                    if (!StringUtils.isEmpty(askPrice)) {
                        buyPriceText.setText(askPrice);
                        tellPriceText.setText(askPrice);
                    } else {
                        buyPriceText.setText("0");
                        tellPriceText.setText("0");
                    }
                    if (holdDirection == 0) {
                        pingPriceText.setText("无仓位");
                        positionStatusText.setText("平仓");
                    } else {
                        if (!StringUtils.isEmpty(askPrice)) {
                            pingPriceText.setText(askPrice);
                        } else {
                            pingPriceText.setText("0");
                        }
                        if (holdDirection == 1) {
                            positionStatusText.setText("平仓(多)");
                        } else if (holdDirection == 2) {
                            positionStatusText.setText("平仓(空)");
                        }
                    }
                } else if (selectedPrice != null && selectedPrice.equals("买一")) {
                    // For 买一 all three labels show the bid, with the same position handling as 卖一.
                    if (!StringUtils.isEmpty(bidPrice)) {
                        buyPriceText.setText(bidPrice);
                        tellPriceText.setText(bidPrice);
                    } else {
                        buyPriceText.setText("0");
                        tellPriceText.setText("0");
                    }

                    if (holdDirection == 0) {
                        pingPriceText.setText("无仓位");
                        positionStatusText.setText("平仓");
                    } else {
                        if (!StringUtils.isEmpty(bidPrice)) {
                            pingPriceText.setText(bidPrice);
                        } else {
                            pingPriceText.setText("0");
                        }

                        if (holdDirection == 1) {
                            positionStatusText.setText("平仓(多)");
                        } else if (holdDirection == 2) {
                            positionStatusText.setText("平仓(空)");
                        }
                    }
                } else if (selectedPrice != null && selectedPrice.equals("最新")) {

                    // For 最新 all three labels show the last price.
                    if (!StringUtils.isEmpty(lastprice)) {
                        buyPriceText.setText(lastprice);
                        tellPriceText.setText(lastprice);
                    } else {
                        buyPriceText.setText("0");
                        tellPriceText.setText("0");
                    }

                    if (holdDirection == 0) {
                        pingPriceText.setText("无仓位");
                        positionStatusText.setText("平仓");
                    } else {
                        if (!StringUtils.isEmpty(lastprice)) {
                            pingPriceText.setText(lastprice);
                        } else {
                            pingPriceText.setText("0");
                        }

                        if (holdDirection == 1) {
                            positionStatusText.setText("平仓(多)");
                        } else if (holdDirection == 2) {
                            positionStatusText.setText("平仓(空)");
                        }
                    }
                } else {
                    // Any other text, such as 超价, 市价 or a typed 3500, is shown as it stands on
                    // every label, since it is only turned into a price when an order is placed.
                    buyPriceText.setText(selectedPrice);
                    tellPriceText.setText(selectedPrice);
                    if (holdDirection == 0) {
                        pingPriceText.setText("无仓位");
                        positionStatusText.setText("平仓");
                    } else {
                        pingPriceText.setText(selectedPrice);
                        if (holdDirection == 1) {
                            positionStatusText.setText("平仓(多)");
                        } else if (holdDirection == 2) {
                            positionStatusText.setText("平仓(空)");
                        }
                    }
                }
            }
        });
    }

    /**
     * 去掉数字字符串末尾多余的0
     */
    public String stripTrailingZeros(String sender) {
        // Trims trailing zeros only when a dot follows the first character: 1.500 becomes 1.5 and
        // 2.0 becomes 2. Text such as 100 is returned unchanged, and so is text that starts with a
        // dot.
        if (sender.indexOf(".") > 0) {
            sender = sender.replaceAll("0+?$", "");//去掉多余的0
            sender = sender.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return sender;
    }

    public void setWindowAlpha(float f) {
        // Changes the alpha of the host activity's window; initView calls it with 1, so the screen
        // behind stays fully opaque.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = f;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // The count and price fields each open their own keyboard and highlight themselves; the
        // action rows check for a listener before doing anything.
        switch (v.getId()) {
            case R.id.count:
                setupKeyboard(countEdit, 0);
                countEdit.setIsResetInput(true);
                keyboardContainer.setVisibility(View.VISIBLE);
                if (keyboardLayout.getVisibility() == View.GONE) {
                    keyboardLayout.setVisibility(View.VISIBLE);
                }
                countEdit.setBackground(context.getResources().getDrawable(R.drawable.order_shapedown));
                priceEdit.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
                countEdit.setKeyboard(keyboardView);
                break;
            case R.id.for_price:
                setupKeyboard(priceEdit, 1);
                priceEdit.setIsResetInput(false);
                // Must follow setupKeyboard, which assigns topPriceText; a tick of 0.50 is shown
                // as 0.5.
                showMinTickHint("最小变动价位：" + stripTrailingZeros(new BigDecimal(String.valueOf(mimMove)).toPlainString()));
                // priceEdit gets the tick size and decimal places so it can work with the
                // contract's price steps.
                priceEdit.setCommize(mimMove);
                priceEdit.setMowdotsize(priceScale);
                priceEdit.setBackground(context.getResources().getDrawable(R.drawable.order_shapedown));
                countEdit.setBackground(context.getResources().getDrawable(R.drawable.login_oval));
                keyboardContainer.setVisibility(View.VISIBLE);
                if (keyboardLayout.getVisibility() == View.GONE) {
                    keyboardLayout.setVisibility(View.VISIBLE);
                }
                priceEdit.setKeyboard(keyboardView);
                break;
            case R.id.buy_ll:
                if (orderListener == null) return;
                // The contract is added to favorites before the order is checked, so this still
                // happens when validation later fails.
                FavoriteManager.getInstance().addContract(contract);
                placeBuyOrder();
                break;
            case R.id.tell_ll:
                if (orderListener == null) return;
                FavoriteManager.getInstance().addContract(contract);
                placeSellOrder();
                break;
            case R.id.ping_ll:
                if (orderListener == null) return;
                // With no held position the close row does nothing and shows no message.
                if (holdDirection == 0) return;
                placeCloseOrder();
                break;
        }
    }

    /**
     * 卖出下单
     */
    private void placeSellOrder() {
        // Mirrors placeBuyOrder with direction 2; the same count and tick checks apply, and each
        // failure leaves the popup open.
        String countStr = countEdit.getText().toString();
        if (TextUtils.isEmpty(countStr)) {
            ToastUtils.show(context, "手数不能为空");
            return;
        }
        int count = Integer.parseInt(countStr);
        // 验证手数
        if (count == 0) {
            ToastUtils.show(context, "请输入合法的手数");
            return;
        }
        boolean confirmEnabled = (boolean) SharedPrefs.get(PreferenceKeys.ORDER_CONFIRM, true);
        String selectedPrice = priceEdit.getText().toString();
        // 是否是市价
        boolean isMarketPrice = false;
        double price = 0;
        // 获取保存的委托状态
        loadUserOrderState();
        if (selectedPrice.equals("市价")) {
            isMarketPrice = true;
        } else {
            // For a sell, 对手 and 买一 both take the bid, the reverse of the buy mapping.
            if (selectedPrice.equals("对手") || selectedPrice.equals("买一")) {
                price = !StringUtils.isEmpty(bidPrice) ? Double.parseDouble(bidPrice) : 0;
            } else if (selectedPrice.equals("最新")) {
                price = !StringUtils.isEmpty(lastprice) ? Double.parseDouble(lastprice) : 0;
            } else if (selectedPrice.equals("排队") || selectedPrice.equals("卖一")) {
                // 排队 and 卖一 take the ask on a sell.
                price = !StringUtils.isEmpty(askPrice) ? Double.parseDouble(askPrice) : 0;
            } else if (selectedPrice.equals("超价")) {
                //  计算超价价格
                if (!StringUtils.isEmpty(askPrice)) {
                    // 超价 on a sell starts from the ask and applies priceStep through
                    // sellSuperPrice; with an empty ask the price stays 0.
                    price = PriceCalculator.sellSuperPrice(Double.parseDouble(askPrice), priceStep);
                }
            } else if (selectedPrice.equals("快速")) {
                //  计算快速价格
                if (!StringUtils.isEmpty(bidPrice)) {
                    // 快速 on a sell starts from the bid and moves by the tick size through
                    // sellFastPrice.
                    price = PriceCalculator.sellFastPrice(Double.parseDouble(bidPrice), mimMove);
                }
            } else {
                try {
                    price = Double.parseDouble(selectedPrice.replace(",", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "请输入合法的价格");
                    return;
                }
            }
            // 检查价格是否是最小变动单位的倍数
            if (!PriceChecker.getInstance().isMultiple(price, mimMove)) {
                // Same check as for buys: a price that is not a multiple of the tick keeps the
                // popup open with a hint.
                ToastUtils.show(context, "请输入合法的价格：" + stripTrailingZeros(new BigDecimal(String.valueOf(mimMove)).toPlainString()) + "的倍数");
                return; // 不关闭弹窗，让用户修改
            }
        }
        if (confirmEnabled) {
            // Direction 2 marks a sell; the open/close flag stays 1 for opening, and the
            // advanced-order fields are the ones just loaded.
            showOrderConfirm(isMarketPrice ? 0 : 1, 2, price, count,
                    0, 1, isUserOrder, zhisun, zhiying);
        } else {
            orderListener.submitOrder(isMarketPrice ? 0 : 1, 2, price, count,
                    0, 1, isUserOrder, zhisun, zhiying);
        }
    }

    /**
     * Direction of the shown position: 1 is shown as 平仓(多), 2 as 平仓(空), and 0 means no position.
     * Each update method sets it together with holdVolume, and both the close row and the long
     * press read it.
     */
    private int holdDirection;

    /**
     * 平仓下单
     */
    private void placeCloseOrder() {

        String countStr = countEdit.getText().toString();
        if (TextUtils.isEmpty(countStr)) {
            ToastUtils.show(context, "手数不能为空");
            return;
        }
        int count = Integer.parseInt(countStr);
        if (count == 0) {
            ToastUtils.show(context, "请输入合法的手数");
            return;
        }
        // 买卖方向，根据holdDirection确定
        int buySell = holdDirection == 1 ? 2 : 1;
        // 验证手数是否大于持仓数量
        if (count > holdVolume) {
            // In buySell, a long position (1) is closed by selling (2) and any other direction by
            // buying (1). The count may not go above holdVolume: holding 3 lots, 5 is refused here
            // and 3 or fewer passes.
            ToastUtils.show(context, "手数不能大于持仓数量，请输入合法的手数");
            return;
        }
        // 验证持仓方向是否有效
        if (holdDirection == 0 || buySell == 0) {
            // Direction 0 means no position is held, so the order stops with a toast.
            ToastUtils.show(context, "持仓数据有错误");
            return;
        }
        // 检查是否需要显示确认对话框
        boolean confirmEnabled = (boolean) SharedPrefs.get(PreferenceKeys.ORDER_CONFIRM, true);
        String selectedPrice = priceEdit.getText().toString();
        boolean isMarketPrice = false;
        double price = 0;

        // A market close goes out with price 0 and skips the tick check, as for opening orders.
        if (selectedPrice.equals("市价")) {
            isMarketPrice = true;
        } else {
            switch (selectedPrice) {
                // 对手 on a close depends on the side: buying back takes the ask, selling out takes
                // the bid.
                case "对手":
                    if (buySell == 1) {
                        price = !StringUtils.isEmpty(askPrice) ? Double.parseDouble(askPrice) : 0;
                    } else {
                        price = !StringUtils.isEmpty(bidPrice) ? Double.parseDouble(bidPrice) : 0;
                    }
                    break;
                case "最新":
                    price = !StringUtils.isEmpty(lastprice) ? Double.parseDouble(lastprice) : 0;
                    break;
                case "买一":
                    price = !StringUtils.isEmpty(bidPrice) ? Double.parseDouble(bidPrice) : 0;
                    break;
                case "卖一":
                    price = !StringUtils.isEmpty(askPrice) ? Double.parseDouble(askPrice) : 0;
                    break;
                // 排队 on a close is the reverse of 对手: a buy waits at the bid and a sell at the
                // ask.
                case "排队":
                    if (buySell == 1) {
                        price = !StringUtils.isEmpty(bidPrice) ? Double.parseDouble(bidPrice) : 0;
                    } else {
                        price = !StringUtils.isEmpty(askPrice) ? Double.parseDouble(askPrice) : 0;
                    }
                    break;
                // 超价 on a close starts from the ask for a buy and from the bid for a sell, then
                // applies priceStep.
                case "超价":
                    if (buySell == 1) {
                        // 计算超价价格（基于卖价）
                        if (!StringUtils.isEmpty(askPrice)) {
                            price = PriceCalculator.buySuperPrice(Double.parseDouble(askPrice), priceStep);
                        }
                    } else {
                        // 计算超价价格（基于买价）
                        if (!StringUtils.isEmpty(bidPrice)) {
                            price = PriceCalculator.sellSuperPrice(Double.parseDouble(bidPrice), priceStep);
                        }
                    }
                    break;
                // 快速 on a close uses the same base prices as 超价, moving by the tick size instead
                // of priceStep.
                case "快速":
                    if (buySell == 1) {
                        //  计算快速价格（基于卖价）
                        if (!StringUtils.isEmpty(askPrice)) {
                            price = PriceCalculator.buyFastPrice(Double.parseDouble(askPrice), mimMove);
                        }
                    } else {
                        //  计算快速价格（基于买价）
                        if (!StringUtils.isEmpty(bidPrice)) {
                            price = PriceCalculator.sellFastPrice(Double.parseDouble(bidPrice), mimMove);
                        }
                    }
                    break;
                // A typed price is parsed with commas removed, as in the open orders; text that
                // fails shows a toast and stops.
                default:
                    try {
                        price = Double.parseDouble(selectedPrice.replace(",", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(context, "请输入合法的价格");
                        return;
                    }
            }
            // 检查价格是否是最小变动单位的倍数
            if (!PriceChecker.getInstance().isMultiple(price, mimMove)) {
                ToastUtils.show(context, "请输入合法的价格：" + stripTrailingZeros(new BigDecimal(String.valueOf(mimMove)).toPlainString()) + "的倍数");
                return; // 不关闭弹窗，让用户修改
            }
        }
        // Close orders pass open/close flag 2 and always send false and zeros for the
        // advanced-order fields.
        if (confirmEnabled) {
            // 平仓时不需要考虑止损止盈
            showOrderConfirm(isMarketPrice ? 0 : 1, buySell, price, count,
                    0, 2, false, 0, 0);
        } else {
            orderListener.submitOrder(isMarketPrice ? 0 : 1, buySell, price, count,
                    0, 2, false, 0, 0);
        }
    }

    /**
     * Returns the first entry whose exchange, commodity and contract numbers match the contract
     * and whose getNumber equals the given direction, or null when none does.
     */
    public AgreementInfoBean findAgreement(RspMarketContractOuterClass.RspMarketContract
                                                    rspMarketContract, List<AgreementInfoBean> agreementInfoBeans, int holdDirection) {
        for (int i = 0; i < agreementInfoBeans.size() - 1; i++) {
            if ((rspMarketContract.getExchangeNo() + rspMarketContract.getCommodityNo() + rspMarketContract.getContractNo())
                    .equals(agreementInfoBeans.get(i).getExchangeNo1() +
                            agreementInfoBeans.get(i).getCommodityNo1() +
                            agreementInfoBeans.get(i).getContractNo1()) && agreementInfoBeans.get(i).getNumber() == holdDirection) {
                return agreementInfoBeans.get(i);
            }
        }
        return null;
    }

    /**
     * Looks up the position on the other side: current direction 1 searches for 2, any other value
     * searches for 1. Holding 2 lots long and 1 lot short, a call with 1 switches the display to
     * the 1-lot short.
     */
    public void refreshFromPosition(int holdDirection) {
        //刷新持仓
        int isHold= 1;
        if(holdDirection==1){
            isHold=2;
        }

        // findAgreement runs twice with the same arguments, so the entry tested and the entry used
        // are the same one.
        if (findAgreement(contract, agreementList, isHold) != null) {
            AgreementInfoBean agreementInfoBean = findAgreement(contract, agreementList, isHold);
            // The switch needs all three stored prices, since updateFromAgreement receives them
            // parsed back to doubles.
            if (bidPrice != null && askPrice != null && lastprice != null&&agreementInfoBean!=null) {


                updateFromAgreement(Double.parseDouble(bidPrice), Double.parseDouble(askPrice), Double.parseDouble(lastprice),
                        agreementInfoBean);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so the close row's click does not also fire and
        // no close order is sent.
        if (view.getId() == R.id.ping_ll) {
            handleLongPingClick();
        }
        return true;
    }

    /**
     * Stops when the close label is empty or shows 无仓位, when there is no contract, or when the
     * position list is missing or has one entry or fewer; otherwise it switches to the position on
     * the other side. The count field is not updated by this switch.
     */
    public void handleLongPingClick() {
        // 如果没有持仓，不需要进一步操作
        if (pingPriceText.getText().toString() == null ||
                pingPriceText.getText().toString().isEmpty() ||
                pingPriceText.getText().toString().equals("无仓位")) {
            return;
        }
        // 检查contract是否有效
        if (contract == null) {
            return;
        }
        // 检查持仓列表是否有效
        if (agreementList == null || agreementList.size() <= 1) {
            return;
        }
        // 执行持仓刷新操作
        refreshFromPosition(holdDirection);
    }
}
