/*
 * Shows a full-screen popup for creating, editing or deleting a price alert on one contract,
 * opened either from MarketActivity with a contract or from PriceWarningListManageActivity with an
 * existing alert. Each constructor sets the mode, then initPopup inflates and binds the views,
 * initInputs wires listeners and input rules, and refreshData loads the stored alert list and
 * fills the form. The four numeric fields use a custom keyboard placed inside the popup, while the
 * note field uses the system soft input. On confirm, validateInput checks the fields against the
 * host activity's current quote values. If they pass, the list under key "PriceWarning" in
 * MarketCache is rewritten and a "PriceWarningChanged" NotificationEvent is posted.
 */
package com.garrorix.smstar.Weight;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.DensityUtil;
import app.util.MarketSubscriber;
import app.util.PriceFormatter;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Activity.PriceWarningListManageActivity;
import com.garrorix.smstar.Bean.NotificationEvent;
import com.garrorix.smstar.Bean.PriceWarningBean;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import marketfront.api.Models.RspMarketContractOuterClass;

import org.greenrobot.eventbus.EventBus;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;

/**
 * Implements View.OnClickListener so a single onClick switch handles both buttons, the four input
 * rows, their clear links and the numeric edit texts themselves.
 */
public class PriceWarningPopupWindow extends PopupWindow implements View.OnClickListener {

    @BindView(R.id.tv_top_title)
    TextView tv_top_title;
    @BindView(R.id.et_price_top)
    CustomKeyboardEditText et_price_top;
    @BindView(R.id.et_price_bottom)
    CustomKeyboardEditText et_price_bottom;
    @BindView(R.id.et_increase_top)
    CustomKeyboardEditText et_increase_top;
    @BindView(R.id.et_increase_bottom)
    CustomKeyboardEditText et_increase_bottom;
    @BindView(R.id.et_mark)
    EditText et_mark;
    @BindView(R.id.bt_cancel)
    Button bt_cancel;
    @BindView(R.id.bt_sure)
    Button bt_sure;
    /**
     * Root view inflated from pop_price_warning; a click on it that no child consumes hides the
     * custom keyboard container.
     */
    private View contentView;
    /**
     * Replaced with a fresh instance on every showKeyboard call, so it only refers to the keyboard
     * attached to the most recently tapped numeric field.
     */
    private KeyboardView keyboardView;
    private Context context;
    private LinearLayout keyboardLayout;
    private ImageView keyboardTopIcon;
    /**
     * Assigned only in showKeyboard; onClick sets its text right after that call, so it stays null
     * until a numeric field has been tapped.
     */
    private TextView keyboardTipText;
    /**
     * Exactly one of marketActivity and listManageActivity is set by initInputs according to mode;
     * the null checks on them elsewhere decide which activity supplies the quote values.
     */
    private MarketActivity marketActivity;
    private PriceWarningListManageActivity listManageActivity;
    private PriceFormatter priceHelper;
    /**
     * Set only in mode 1; onClick uses it to build a new alert, and refreshData uses it for the
     * title when no matching alert exists.
     */
    private RspMarketContractOuterClass.RspMarketContract contract;
    /**
     * The alert being edited. refreshData swaps it for the matching instance from warningList, so
     * edits change the element that gets persisted. In mode 1 it stays null until a match is found
     * or confirm creates one.
     */
    private PriceWarningBean currentWarning;
    /**
     * Full list as loaded from MarketCache, triggered alerts included; this whole list is what
     * gets written back.
     */
    private List<PriceWarningBean> warningList;
    /**
     * Untriggered subset of warningList, rebuilt by refreshData; additions and removals are
     * applied to both lists together so they stay consistent.
     */
    private List<PriceWarningBean> activeWarnings = new ArrayList<>();
    private NumberFormat numberFormat;
    private int mode;//1.行情界面启动的弹窗2.预警列表界面启动的弹窗
    @BindView(R.id.ll_price_top)
    LinearLayout ll_price_top;
    @BindView(R.id.ll_price_bottom)
    LinearLayout ll_price_bottom;
    @BindView(R.id.ll_increase_top)
    LinearLayout ll_increase_top;
    @BindView(R.id.ll_increase_bottom)
    LinearLayout ll_increase_bottom;
    @BindView(R.id.tv_price_top_clear)
    TextView tv_price_top_clear;
    @BindView(R.id.tv_price_bottom_clear)
    TextView tv_price_bottom_clear;
    @BindView(R.id.tv_increase_top_clear)
    TextView tv_increase_top_clear;
    @BindView(R.id.tv_increase_bottom_clear)
    TextView tv_increase_bottom_clear;
    @BindView(R.id.view_keyboard_view)
    LinearLayout view_keyboard_view;


    /**
     * initPopup must run before initInputs and refreshData, because ButterKnife.bind inside it
     * fills the view fields those two methods use.
     */
    public PriceWarningPopupWindow(Context context, PriceWarningBean currentWarning) {
        this.context = context;
        this.currentWarning = currentWarning;
        this.mode = 2;
        initPopup();
        initInputs();
        refreshData();
    }

    public PriceWarningPopupWindow(Context context, RspMarketContractOuterClass.RspMarketContract contract) {
        this.context = context;
        this.contract = contract;
        this.mode = 1;
        initPopup();
        initInputs();
        refreshData();
    }

    private void initInputs() {
        // The context is cast to the activity matching the mode, so a context of any other type
        // throws ClassCastException here.
        if (mode == 1) {
            marketActivity = (MarketActivity) context;
            priceHelper = new PriceFormatter(context, contract.getExchangeNo(), contract.getCommodityNo());
        } else if (mode == 2) {
            listManageActivity = (PriceWarningListManageActivity) context;
            priceHelper = new PriceFormatter(context, currentWarning.getExchangeNo(), currentWarning.getCommodityNo());
        }
        // Locale.US fixes "." as the decimal separator and grouping is off, so a formatted
        // increase such as "1234.50" can be read back by Double.parseDouble in validateInput.
        // Exactly two fraction digits are kept, so 5 becomes "5.00".
        numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setGroupingUsed(false);

        et_price_top.setOnClickListener(this);
        et_price_bottom.setOnClickListener(this);
        et_increase_top.setOnClickListener(this);
        et_increase_bottom.setOnClickListener(this);

        ll_price_top.setOnClickListener(this);
        ll_price_bottom.setOnClickListener(this);
        ll_increase_top.setOnClickListener(this);
        ll_increase_bottom.setOnClickListener(this);
        tv_price_top_clear.setOnClickListener(this);
        tv_price_bottom_clear.setOnClickListener(this);
        tv_increase_top_clear.setOnClickListener(this);
        tv_increase_bottom_clear.setOnClickListener(this);

        bt_cancel.setOnClickListener(this);
        bt_sure.setOnClickListener(this);

        et_price_top.setCommize(priceHelper.getTickSize());//最小变动价位
        et_price_top.setMowdotsize(priceHelper.getMarketDot());//小数位数
        et_price_bottom.setCommize(priceHelper.getTickSize());//最小变动价位
        et_price_bottom.setMowdotsize(priceHelper.getMarketDot());//小数位数
        // The increase fields step by 0.01 with two decimals, the same precision numberFormat
        // gives to the values prefilled into them.
        et_increase_top.setCommize(0.01);
        et_increase_top.setMowdotsize(2);
        et_increase_bottom.setCommize(0.01);
        et_increase_bottom.setMowdotsize(2);

        // When the note field gains focus, the custom keyboard is hidden and all rows are
        // deselected, so it and the system soft input are not shown at once; when the note field
        // loses focus, the soft input is hidden.
        et_mark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    DensityUtil.hideSoftInput(et_mark, context);
                } else {
                    ll_increase_bottom.setSelected(false);
                    ll_increase_top.setSelected(false);
                    ll_price_bottom.setSelected(false);
                    ll_price_top.setSelected(false);
                    view_keyboard_view.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initPopup() {
        contentView = View.inflate(context, R.layout.pop_price_warning, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFromDismiss(null);
            }
        });
        ButterKnife.bind(this, contentView);
        this.setContentView(contentView);
        // The popup fills the screen. The touch interceptor returns false, so every touch goes on
        // to the content views as usual.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTouchable(true);
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Focusable is needed for the note EditText to receive the soft input; ADJUST_RESIZE lets
        // the layout shrink while the soft input is up.
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        // However the popup is dismissed, any soft input opened for the note field is hidden.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                DensityUtil.hideSoftInput(et_mark, context);
            }
        });
    }

    /**
     * Only the keyboard container is hidden; row selection states are left unchanged. The null
     * check covers a call made before binding has filled the field.
     */
    private void hideKeyboardFromDismiss(View v) {
        if (view_keyboard_view != null) {
            view_keyboard_view.setVisibility(View.GONE);
        }
    }

    /**
     * Each call inflates a new price_input_keyboard layout and replaces whatever the container
     * held, so only one keyboard is attached at a time; the given field then receives the new
     * KeyboardView via setKeyboard. The top icon closes the container and clears all four row
     * selections.
     */
    private void showKeyboard(CustomKeyboardEditText cke) {
        //显示键盘布局
        keyboardLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.price_input_keyboard, null);
        keyboardTopIcon = (ImageView) (keyboardLayout.findViewById(R.id.price_input_keyboard_iv_top));
        keyboardTopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_keyboard_view.setVisibility(View.GONE);
                ll_increase_bottom.setSelected(false);
                ll_increase_top.setSelected(false);
                ll_price_bottom.setSelected(false);
                ll_price_top.setSelected(false);
            }
        });
        keyboardView = (KeyboardView) keyboardLayout.findViewById(R.id.keyboard_view);
        keyboardTipText = (TextView) (keyboardLayout.findViewById(R.id.price_input_keyboard_top));
        view_keyboard_view.removeAllViews();
        view_keyboard_view.addView(keyboardLayout);
        view_keyboard_view.setVisibility(View.VISIBLE);//显示键盘
        cke.setKeyboard(keyboardView);
    }

    private boolean validateInput() {
        // A zero quote value rejects input up front. This also guarantees that
        // calculateIncreaseText later returns a number rather than "", which Double.parseDouble
        // would reject.
        if (marketActivity != null) {
            if (Double.parseDouble(marketActivity.getChartPeriod()) == 0 || marketActivity.getPreSettlementPrice() == 0) {
                ToastUtils.showShortToast(context, "没有该合约的行情信息");
                return false;
            }
        }
        if (listManageActivity != null) {
            if (listManageActivity.getLastPrice() == 0 || listManageActivity.getPreSettlementPrice() == 0) {
                ToastUtils.showShortToast(context, "没有该合约的行情信息");
                return false;
            }
        }
        // With all four numeric fields empty, a new alert only gets a toast, while an existing one
        // is deleted from both lists and the cache. Either way the method returns false, so
        // onClick returns without its own dismiss; the delete branch dismisses the popup itself.
        if (TextUtils.isEmpty(et_price_top.getText()) &&//没有输入,提示并返回
                TextUtils.isEmpty(et_price_bottom.getText()) &&
                TextUtils.isEmpty(et_increase_top.getText()) &&
                TextUtils.isEmpty(et_increase_bottom.getText())) {
            if (currentWarning == null) {
                ToastUtils.showShortToast(context, "请至少设置一个预警条件");
            } else {//无数据,删除
                activeWarnings.remove(currentWarning);
                warningList.remove(currentWarning);
                MarketCache.getInstance().putList("PriceWarning", warningList);
                if (marketActivity != null) {
                    // In market mode the subscription for the removed alert's contract is updated
                    // with false.
                    MarketSubscriber.getInstance(marketActivity.getActionBarHost(), marketActivity).updateSubscription(false, currentWarning.getExchangeNo(), currentWarning.getCommodityNo(), currentWarning.getContractNo());
                }
                ToastUtils.showShortToast(context, "预警删除成功");
                // As after a save, the screens listing warnings reload them.
                NotificationEvent event = new NotificationEvent();
                event.setTypeName("PriceWarningChanged");
                EventBus.getDefault().post(event);
                PriceWarningPopupWindow.this.dismiss();
            }
            return false;
        }
        // A lone "-" or a trailing "." is text the custom keyboard allows mid-entry but is not a
        // complete number, so each field is rejected before any parsing.
        if (et_price_top.getText().toString().equals("-") || et_price_top.getText().toString().endsWith(".")) {
            ToastUtils.showShortToast(context, "请输入合法的价格上限");
            return false;
        }
        if (et_price_bottom.getText().toString().equals("-") || et_price_bottom.getText().toString().endsWith(".")) {
            ToastUtils.showShortToast(context, "请输入合法的价格下限");
            return false;
        }
        if (et_increase_top.getText().toString().equals("-") || et_increase_top.getText().toString().endsWith(".")) {
            ToastUtils.showShortToast(context, "请输入合法的涨幅上限");
            return false;
        }
        if (et_increase_bottom.getText().toString().equals("-") || et_increase_bottom.getText().toString().endsWith(".")) {
            ToastUtils.showShortToast(context, "请输入合法的涨幅下限");
            return false;
        }
        // The upper price must be strictly above the current value and the lower price strictly
        // below it. With a current value of 100.5, an upper price of 100.5 or a lower price of 101
        // is refused. Empty fields skip the check.
        if (marketActivity != null) {
            if (!TextUtils.isEmpty(et_price_top.getText()) && Double.parseDouble(et_price_top.getText().toString()) <= Double.parseDouble(marketActivity.getChartPeriod())) {
                ToastUtils.showShortToast(context, "已达到价格上限");
                return false;
            }
            if (!TextUtils.isEmpty(et_price_bottom.getText()) && Double.parseDouble(et_price_bottom.getText().toString()) >= Double.parseDouble(marketActivity.getChartPeriod())) {
                ToastUtils.showShortToast(context, "已达到价格下限");
                return false;
            }
        } else if (listManageActivity != null) {
            if (!TextUtils.isEmpty(et_price_top.getText()) && Double.parseDouble(et_price_top.getText().toString()) <= listManageActivity.getLastPrice()) {
                ToastUtils.showShortToast(context, "已达到价格上限");
                return false;
            }
            if (!TextUtils.isEmpty(et_price_bottom.getText()) && Double.parseDouble(et_price_bottom.getText().toString()) >= listManageActivity.getLastPrice()) {
                ToastUtils.showShortToast(context, "已达到价格下限");
                return false;
            }
        }
        // The percentage fields follow the same rule against calculateIncreaseText. With a last
        // value of 105 and a preClose of 100 it gives "5.00", so the upper increase must exceed
        // 5.00 and the lower increase must be below it.
        if (!TextUtils.isEmpty(et_increase_top.getText()) && Double.parseDouble(et_increase_top.getText().toString()) <= Double.parseDouble(calculateIncreaseText())) {
            ToastUtils.showShortToast(context, "已达到涨幅上限");
            return false;
        }
        if (!TextUtils.isEmpty(et_increase_bottom.getText()) && Double.parseDouble(et_increase_bottom.getText().toString()) >= Double.parseDouble(calculateIncreaseText())) {
            ToastUtils.showShortToast(context, "已达到涨幅下限");
            return false;
        }
        return true;
    }

    /**
     * Writes all five field texts into currentWarning, empty strings included, then stores
     * warningList. The edit is persisted only because currentWarning is an element of warningList,
     * either matched in refreshData or added in onClick.
     */
    private void saveWarning() {
        currentWarning.setPriceTop(et_price_top.getText().toString());
        currentWarning.setPriceBottom(et_price_bottom.getText().toString());
        currentWarning.setIncreaseTop(et_increase_top.getText().toString());
        currentWarning.setIncreaseBottom(et_increase_bottom.getText().toString());
        currentWarning.setMark(et_mark.getText().toString());
        MarketCache.getInstance().putList("PriceWarning", warningList);
        if (marketActivity != null) {
            currentWarning.getExchangeNo();
            currentWarning.getCommodityNo();
            currentWarning.getContractNo();
            // In market mode the contract is unsubscribed through SessionManager's subscriber,
            // then updateSubscription(true, ...) is called for the same codes.
            SessionManager.getInstance().getSubscriber().unsubscribe(currentWarning.getExchangeNo(), currentWarning.getCommodityNo(), currentWarning.getContractNo());
            MarketSubscriber.getInstance(marketActivity.getActionBarHost(), marketActivity).updateSubscription(true, currentWarning.getExchangeNo(), currentWarning.getCommodityNo(), currentWarning.getContractNo());
        }
        // Screens that listen for this event type reload their alerts.
        NotificationEvent event = new NotificationEvent();
        event.setTypeName("PriceWarningChanged");
        EventBus.getDefault().post(event);
    }

    /**
     * Returns the percentage change of the current value over preSettlement, using two decimals.
     * For example, a last value of 99.333 and a preClose of 100 give -0.667, which formats as
     * "-0.67". The method returns "" when preClose is 0 and "0" when neither host activity is set.
     */
    private String calculateIncreaseText() {
        if (marketActivity != null) {
            String lastPriceString = marketActivity.getChartPeriod();
            double preClose = marketActivity.getPreSettlementPrice();
            if (preClose == 0) {
                return "";
            } else {
                return numberFormat.format(((Double.parseDouble(lastPriceString) - preClose)) * 100 / preClose);
            }
        } else if (listManageActivity != null) {
            double lastPrice = listManageActivity.getLastPrice();
            double preClose = listManageActivity.getPreSettlementPrice();
            if (preClose == 0) {
                return "";
            } else {
                return numberFormat.format(((lastPrice - preClose)) * 100 / preClose);
            }
        }
        return "0";
    }

    public void refreshData() {
        // A missing cache entry becomes an empty list, so the later add and remove calls on it
        // work.
        warningList = MarketCache.getInstance().getList("PriceWarning");
        if (warningList == null) {
            warningList = new ArrayList<>();
        }
        activeWarnings.clear();
        // Triggered alerts are left out of the matching below, so a contract whose only alert has
        // triggered opens as a new setup.
        for (PriceWarningBean item : warningList) {
            if (!item.isTriggered()) {//筛选出未触发的预警合约
                activeWarnings.add(item);
            }
        }
        if (contract != null) {//根据合约确定当前预警信息
            for (PriceWarningBean item : activeWarnings) {
                // Alerts are matched on the concatenation of exchange, commodity and contract
                // codes, and the first match wins.
                if ((item.getExchangeNo() + item.getCommodityNo() + item.getContractNo()).equals(contract.getExchangeNo() + contract.getCommodityNo() + contract.getContractNo())) {
                    this.currentWarning = item;
                    break;
                }
            }
        } else if (currentWarning != null) {//根据预警确定当前预警信息
            for (PriceWarningBean item : activeWarnings) {
                if ((item.getExchangeNo() + item.getCommodityNo() + item.getContractNo()).equals(currentWarning.getExchangeNo() + currentWarning.getCommodityNo() + currentWarning.getContractNo())) {
                    this.currentWarning = item;
                    break;
                }
            }
        }
        // An existing alert gives the edit title and fills all fields; otherwise the setup title
        // is built from the contract name and the fields stay blank.
        if (currentWarning != null) {
            tv_top_title.setText("修改价格预警 - " + currentWarning.getContractName());
            et_price_top.setText(currentWarning.getPriceTop());
            et_price_bottom.setText(currentWarning.getPriceBottom());
            et_increase_top.setText(currentWarning.getIncreaseTop());
            et_increase_bottom.setText(currentWarning.getIncreaseBottom());
            et_mark.setText(currentWarning.getMark());
        } else {
            tv_top_title.setText("设置价格预警 - " + contract.getContractName());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                DensityUtil.hideSoftInput(et_mark, context);
                dismiss();
                break;
            // A new alert is built from the contract and added to both lists before saveWarning,
            // so the written list includes it. The popup is dismissed only after a save that
            // passed validation.
            case R.id.bt_sure:
                if (validateInput()) {
                    if (currentWarning == null) {
                        currentWarning = new PriceWarningBean();
                        currentWarning.setExchangeNo(contract.getExchangeNo());
                        currentWarning.setCommodityNo(contract.getCommodityNo());
                        currentWarning.setContractNo(contract.getContractNo());
                        currentWarning.setContractName(contract.getContractName());
                        activeWarnings.add(currentWarning);
                        warningList.add(currentWarning);
                    }
                    saveWarning();
                } else {
                    return;
                }
                dismiss();
                break;
            // A tap on the field or on its row opens the keyboard for it. showKeyboard must come
            // first because it assigns keyboardTipText. Only this row is selected, its clear link
            // is shown, and an empty field is prefilled with the current value when that value is
            // nonzero.
            case R.id.et_price_top:
            case R.id.ll_price_top:
                showKeyboard(et_price_top);
                keyboardTipText.setText("最小变动价位(" + priceHelper.getTickLabel() + ")");
                ll_price_top.setSelected(true);
                ll_price_bottom.setSelected(false);
                ll_increase_top.setSelected(false);
                ll_increase_bottom.setSelected(false);
                tv_price_top_clear.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(et_price_top.getText())) {
                    if (marketActivity != null) {
                        double lastPrice = Double.parseDouble(marketActivity.getChartPeriod());
                        if (lastPrice != 0) {
                            et_price_top.setText(marketActivity.getChartPeriod());
                        }
                    } else if (listManageActivity != null) {
                        if (listManageActivity.getLastPrice() != 0) {
                            et_price_top.setText(String.valueOf(listManageActivity.getLastPrice()));
                        }
                    }
                }
                break;
            // Same steps as the upper price field, applied to the lower price field and its row.
            case R.id.et_price_bottom:
            case R.id.ll_price_bottom:
                showKeyboard(et_price_bottom);
                keyboardTipText.setText("最小变动价位(" + priceHelper.getTickLabel() + ")");
                ll_price_bottom.setSelected(true);
                ll_price_top.setSelected(false);
                ll_increase_top.setSelected(false);
                ll_increase_bottom.setSelected(false);
                tv_price_bottom_clear.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(et_price_bottom.getText())) {
                    if (marketActivity != null) {
                        double lastPrice = Double.parseDouble(marketActivity.getChartPeriod());
                        if (lastPrice != 0) {
                            et_price_bottom.setText(marketActivity.getChartPeriod());
                        }
                    } else if (listManageActivity != null) {
                        if (listManageActivity.getLastPrice() != 0) {
                            et_price_bottom.setText(String.valueOf(listManageActivity.getLastPrice()));
                        }
                    }
                }
                break;
            // The increase fields are prefilled from calculateIncreaseText; if that returns "",
            // the field stays empty.
            case R.id.et_increase_top:
            case R.id.ll_increase_top:
                showKeyboard(et_increase_top);
                keyboardTipText.setText("最小变动单位(0.01)");
                ll_increase_top.setSelected(true);
                ll_price_bottom.setSelected(false);
                ll_price_top.setSelected(false);
                ll_increase_bottom.setSelected(false);
                tv_increase_top_clear.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(et_increase_top.getText())) {
                    et_increase_top.setText(calculateIncreaseText());
                }
                break;
            case R.id.et_increase_bottom:
            case R.id.ll_increase_bottom:
                showKeyboard(et_increase_bottom);
                keyboardTipText.setText("最小变动单位(0.01)");
                ll_increase_bottom.setSelected(true);
                ll_increase_top.setSelected(false);
                ll_price_bottom.setSelected(false);
                ll_price_top.setSelected(false);
                tv_increase_bottom_clear.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(et_increase_bottom.getText())) {
                    et_increase_bottom.setText(calculateIncreaseText());
                }
                break;
            // The clear links only empty the field. Empty fields are skipped by validateInput's
            // bound checks, and if all four are empty on an existing alert, confirm deletes it.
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
}
