/*
 * Full-screen popup for closing today's position in one contract with a market, opposing-price or
 * limit order. The constructor builds the views and then fills the volume field with today's
 * volume and three prices parsed from the hosting MarketActivity. The radio group sets
 * orderTypeIndex, which submitOrder reads to validate input and pick a price. It then either opens
 * the shared CustomAlertDialog for confirmation or calls the OnOrderListener directly. A check box
 * mirrors an inverted stored flag, and ignoreCheckChange keeps programmatic changes out of its
 * listener. The host Activity window is dimmed from construction until the popup is dismissed.
 */
package com.garrorix.smstar.Weight;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import app.util.PriceChecker;
import app.util.PriceFormatter;
import app.util.StringUtils;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Bean.AgreementInfoBean;
import com.garrorix.smstar.Units.KeyboardEditText_new;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;

import java.math.BigDecimal;

import app.ui.dialog.SharedPrefs;
import app.chart.color.PreferenceKeys;

/**
 * 持仓快速平今仓弹窗
 */
public class ClosePositionPopup extends PopupWindow {
    /**
     * Receives the final order. submitOrder passes its own order mode (0 market, 1 priced) as type
     * and its computed side as direction, and always passes 0 as orderMode.
     */
    public interface OnOrderListener {
        void placeOrder(int type, int direction, double price, int volume, int orderMode);
    }
    /**
     * Must be set through setOrderListener before an order is submitted, because it is invoked
     * without a null check.
     */
    OnOrderListener orderListener;

    private Context context;
    KeyboardEditTextshoushu_new volumeEdit;

    KeyboardEditText_new priceEdit;

    RadioGroup orderTypeGroup;

    Button confirmButton;

    Button cancelButton;
    CheckBox quickCloseCheck;

    private AgreementInfoBean agreement;
    private PriceFormatter priceFormatter;

    CustomAlertDialog confirmDialog;

    /**
     * Selected pricing mode: 0 market, 1 opposing price, 2 limit. The radio listener writes it and
     * submitOrder reads it.
     */
    int orderTypeIndex = 0;

    /**
     * Set to false when the box is checked and true when it is unchecked. The notice's confirm
     * button saves this value to preferences.
     */
    boolean showConfirm = true;

    /**
     * True while code changes the check box itself, so onCheckedChanged returns at once instead of
     * showing the notice or writing preferences.
     */
    private boolean ignoreCheckChange = false;

    /**
     * Parsed in loadPrices. lastPrice prefills the limit field, while bidPrice and askPrice feed
     * opposing-price orders by side.
     */
    double lastPrice;

    double bidPrice;
    double askPrice;

    public ClosePositionPopup(Context context, AgreementInfoBean agreement, PriceFormatter priceFormatter) {
        this.context = context;
        this.agreement = agreement;
        this.priceFormatter = priceFormatter;
        // initView must run first: loadPrices writes to volumeEdit, and refreshQuickCloseCheck
        // reads quickCloseCheck, both of which are created there.
        initView();
        loadPrices();
    }

    /**
     * Shows the confirmation on the shared dialog and places the order only when its positive
     * button is pressed. Type 0 displays the market label instead of a formatted price. mOrderType
     * 2, passed by every call in this class, labels the order as a close whatever the direction.
     */
    private void showConfirmDialog(final int type, final int direction, final double price, final int volume, final int orderMode, int mOrderType) {

        String symbol = this.agreement.getContractName();

        String priceStr = type == 0 ? "市价" : priceFormatter.format(price) ;

        String message = "";
        if(mOrderType == 2){
            message = symbol + " , " + priceStr + " , 平仓 , " + volume ;
        }else {
            if (direction == 1) {
                message = symbol + " , " + priceStr + " , 买入 , " + volume;
            } else {
                message = symbol + " , " + priceStr + " , 卖出 , " + volume;
            }
        }
        // reset clears the flags left by earlier uses of this shared dialog, so only the title,
        // message and two buttons set here are shown.
        confirmDialog.reset().setCancelable(false)
                .setTitle("委托确认")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("下单", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClosePositionPopup.this.orderListener.placeOrder(type, direction, price, volume, orderMode);
                    }
                }).show();
    }


    /**
     * Syncs the check box from the stored flag (default true), inverted: a stored true leaves it
     * unchecked. The guard keeps this change from opening the notice.
     */
    public void refreshQuickCloseCheck() {
        Boolean flag = (Boolean) SharedPrefs.get("chicang_kuaisupingcang_isopen", Boolean.TRUE);
        ignoreCheckChange = true;
        quickCloseCheck.setChecked(!flag);
        ignoreCheckChange = false;
    }

    /**
     * The context must be a MarketActivity and each getter must return numeric text, or the cast
     * or parseDouble throws. Today's volume is written as text, e.g. 3 becomes "3".
     */
    public void loadPrices() {
        volumeEdit.setText(agreement.getTodayVolume()+"");
        bidPrice=Double.parseDouble(((MarketActivity)context).getLastPriceText());
        askPrice=Double.parseDouble(((MarketActivity)context).getCurrentTab());
        lastPrice=Double.parseDouble(((MarketActivity)context).getSelectedPeriod());
        refreshQuickCloseCheck();
    }

    /**
     * Builds the layout and wires every listener. It also dims the host window at once, and the
     * dismiss listener restores full opacity.
     */
    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_position_pingjincang_dialog, null);

        setContentView(view);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Neither focusable nor outside-touchable, so touches outside do not dismiss it; the
        // cancel button closes it.
        setFocusable(false);
        setOutsideTouchable(false);

        setWindowAlpha(0.5f);

        setAnimationStyle(R.style.AnimationBottomFade);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        // A single dialog instance is reused for both the quick-close notice and order
        // confirmations.
        confirmDialog=new CustomAlertDialog(context).build();
        quickCloseCheck=(CheckBox)view.findViewById(R.id.position_pingjincang_cb);
        quickCloseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreCheckChange) {
                    return;
                }
                // Checking the box opens a notice. Confirming saves false. Cancelling saves true
                // and unchecks the box, which re-enters this listener's else branch and saves true
                // again.
                if (isChecked == true) {
                    //不显示
                    showConfirm = false;
                    // Left-aligns the message. reset does not touch gravity, so later messages on
                    // this shared dialog stay left-aligned.
                    confirmDialog.setMessageGravity(1);
                    confirmDialog.reset().setCancelable(false)
                            .setTitle("提示")
                            .setMessage("点击确定后下次快速平仓时将不再弹出!下单手数默认为当前选中合约数据的今仓数量。您可以在交易配置中设置再次弹出此框。")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    SharedPrefs.put("chicang_kuaisupingcang_isopen", showConfirm);
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPrefs.put("chicang_kuaisupingcang_isopen", Boolean.TRUE);
                                    quickCloseCheck.setChecked(false);
                                    confirmDialog.dismiss();
                                }
                            }).show();
                } else {
                    showConfirm = true;
                    SharedPrefs.put("chicang_kuaisupingcang_isopen", Boolean.TRUE);
                }
            }
        });

        volumeEdit=(KeyboardEditTextshoushu_new)view.findViewById(R.id.position_pingjincang_et_shoushu);
        volumeEdit.setBackgroundResource(R.drawable.order_shape);
        //价格输入框默认隐藏
        priceEdit=(KeyboardEditText_new)view.findViewById(R.id.position_pingjincang_et_price);
        priceEdit.setBackgroundResource(R.drawable.order_shape);
        priceEdit.setHideOrShow(false);
        priceEdit.setVisibility(View.GONE);

        // Tick size shown without trailing zeros, e.g. a tick of 1.0 gives "1.0", then "1.", then
        // "1".
        String minRestict = trimTrailingZeros(String.valueOf(priceFormatter.getTickSize()));
        priceEdit.setTv_top_hint("输入价格(最小变动价位:" + minRestict + ")");
        volumeEdit.setTv_top("输入手数");
        orderTypeGroup=(RadioGroup)view.findViewById(R.id.position_pingjincang_rg);

        confirmButton=(Button)view.findViewById(R.id.position_pingjincang_bt_sure);
        cancelButton=(Button)view.findViewById(R.id.position_pingjincang_bt_cancle);

        // Focus swaps in the pressed background and hides the other field's keyboard, so only one
        // input keyboard is open at a time.
        volumeEdit.setRefreshPFragmentDataListener(new KeyboardEditTextshoushu_new.OnRefreshPFragmentDataListener() {
            @Override
            public void onFocus() {
                volumeEdit.setBackgroundResource(R.drawable.order_shapedown);
                priceEdit.hideKeyboard();
            }

            @Override
            public void onBlur() {
                volumeEdit.setBackgroundResource(R.drawable.order_shape);
            }
        });
        // Hands the tick size and the decimal digit count to the price field.
        priceEdit.setCommize(priceFormatter.getTickSize());
        priceEdit.setMowdotsize(priceFormatter.getDecimalDigits());
        priceEdit.setBackgroundResource(R.drawable.order_shape);
        priceEdit.setRefreshPFragmentDataListener(new KeyboardEditText_new.OnRefreshPFragmentDataListener() {
            @Override
            public void onFocus() {
                priceEdit.setBackgroundResource(R.drawable.order_shapedown);
                volumeEdit.hideKeyboard();
            }

            @Override
            public void onBlur() {
                priceEdit.setBackgroundResource(R.drawable.order_shape);
            }
        });
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //平仓方式切换
        RadioGroup rg=(RadioGroup)view.findViewById(R.id.position_pingjincang_rg);
        // Market and opposing modes hide the price field and restore the check box from
        // preferences. Limit mode shows the field prefilled with lastPrice (e.g. 3500.0 becomes
        // "3500.0"), unchecks the box without triggering its listener, and disables it at half
        // opacity.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.position_pingjincang_rb_shijia:
                        //隐藏
                        priceEdit.setVisibility(View.GONE);
                        //快速平仓可点击
                        quickCloseCheck.setClickable(true);
                        //快速平仓透明度
                        quickCloseCheck.setAlpha(1f);
                        //刷新勾选框
                        refreshQuickCloseCheck();
                        //市价,默认为市价
                        orderTypeIndex = 0;
                        break;
                    case R.id.position_pingjincang_rb_zhidingjia:
                        //显示
                        priceEdit.setVisibility(View.VISIBLE);
                        //设置当前价格
                        priceEdit.setText(lastPrice+"");
                        //置空,不勾选
                        ignoreCheckChange = true;
                        quickCloseCheck.setChecked(false);
                        ignoreCheckChange = false;
                        //快速平仓灰色不可点击
                        quickCloseCheck.setClickable(false);
                        //快速平仓透明度
                        quickCloseCheck.setAlpha(0.5f);
                        //限价
                        orderTypeIndex = 2;
                        break;
                    case R.id.position_pingjincang_rb_duijia:
                        //隐藏
                        priceEdit.setVisibility(View.GONE);
                        //快速平仓可点击
                        quickCloseCheck.setClickable(true);
                        //快速平仓透明度
                        quickCloseCheck.setAlpha(1f);
                        //刷新勾选框
                        refreshQuickCloseCheck();
                        //对价
                        orderTypeIndex = 1;
                        break;
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates against the agreement held since construction.
                ClosePositionPopup.this.submitOrder(agreement);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClosePositionPopup.this.dismiss();
            }
        });

    }

    /**
     * Validates the volume, picks the side and price, then confirms or places the order. Each
     * failed check shows a toast and returns without placing anything.
     */
    public void submitOrder(AgreementInfoBean data) {
        int num = 0;
        String shouShuStr = volumeEdit.getText().toString();
        if (StringUtils.isEmpty(shouShuStr)) {
            ToastUtils.showShortToast(context, "手数不能为空");
            return;
        }
        // Commas are stripped before parsing, so "1,000" becomes 1000. parseInt throws on text
        // that is not an integer.
        if (shouShuStr.contains(",")) {
            shouShuStr = shouShuStr.replace(",", "");
        }
        num = Integer.parseInt(shouShuStr);
        // Zero is rejected, and so is any count above today's volume.
        if (num == 0) {
            ToastUtils.showShortToast(context, "请输入合法手数");
            return;
        }
        if (num > data.getTodayVolume()) {
            ToastUtils.showShortToast(context, "手数不能大于持仓中的今仓数量，请输入合法的手数!");
            return;
        }
        // Side is 2 when getNumber() returns 1 and 1 otherwise; the if-chain below copies it
        // unchanged into type.
        int optyp = data.getNumber() == 1 ? 2 : 1;

        // Stored order-confirm setting, default true. When it is false, orders go straight to the
        // listener.
        final boolean isConfirm = (Boolean) SharedPrefs.get(PreferenceKeys.ORDER_CONFIRM, Boolean.TRUE);
        int type = 1;
        if (optyp == 2) {
            type = 2;
        } else if (optyp == 1) {
            type = 1;
        }
        int orderMode = 0;
        double orderPrice = 0.0;

        // Market orders send mode 0 with price 0.0 and skip the tick check.
        if (orderTypeIndex == 0) {
            //市价
            if(isConfirm){
                orderMode = 0;
                orderPrice = 0.0;
                showConfirmDialog(orderMode, type, orderPrice, num, 0, 2);
            }else{
                this.orderListener.placeOrder(orderMode, type, orderPrice, num, 0);
            }
            return;
        }

        // Opposing price: side 1 uses askPrice and side 2 uses bidPrice. For example, getNumber()
        // of 1 gives side 2 and therefore the bid.
        if(orderTypeIndex == 1) {
            //对价
            if(type == 1) {
                orderPrice = askPrice;
            }else {
                orderPrice = bidPrice;
            }
        }else if(orderTypeIndex == 2){
            //限价
            String price4Edit = priceEdit.getText().toString();
            // Commas are removed before the empty check, so text made only of commas also counts
            // as empty.
            if (price4Edit.contains(",")) {
                price4Edit = price4Edit.replace(",", "");
            }
            if (StringUtils.isEmpty(price4Edit)) {
                ToastUtils.showShortToast(context, "价格不能为空");
                return;
            }
            // Throws on non-numeric text.
            orderPrice = Double.parseDouble(price4Edit);
        }
        // Opposing and limit prices must pass the tick check. The toast prints the tick through
        // BigDecimal.toPlainString to avoid exponent form: 0.0001, which String.valueOf renders as
        // 1.0E-4, becomes 0.00010 and then 0.0001.
        if(!PriceChecker.getInstance().isValidPrice(orderPrice, priceFormatter.getTickSize())){
            ToastUtils.showShortToast(context, "请输入合法的价格：" + trimTrailingZeros(new BigDecimal(String.valueOf(priceFormatter.getTickSize())).toPlainString()) + "的倍数");
            return;
        }
        // Priced orders use mode 1, which the confirm dialog shows as a formatted price.
        orderMode = 1;
        if(isConfirm){
            showConfirmDialog(orderMode, type, orderPrice, num, 0, 2);
        }else{
            this.orderListener.placeOrder(orderMode, type, orderPrice, num, 0);
        }

    }

    public void setWindowAlpha(float alpha) {
        // The context must be an Activity, and the alpha applies to its whole window.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }
    public void setOrderListener(OnOrderListener orderListener) {
        this.orderListener = orderListener;
    }

    /**
     * Only strings whose dot sits past index 0 are trimmed. "0.0100" becomes "0.01", "2.0" becomes
     * "2." and then "2", and "100" stays as it is because it has no dot.
     */
    public String trimTrailingZeros(String value){
        if(value.indexOf(".") > 0){
            value=value.replaceAll("0+?$", ""); //去掉后面无用的零
            value=value.replaceAll("[.]$", ""); //去掉最后的"."
        }
        return value;
    }
}
