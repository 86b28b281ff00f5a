/*
 * Lets the user pick one price mode for orders or for conditional orders and stores the choice in
 * SharedPrefs under "order_price" or "condition_price". initData looks up the nine price buttons
 * and three layouts and registers this class as click listener. initViews dereferences those
 * views, so it needs initData to have run first. The "source" extra decides which layouts are
 * shown, and the stored index is highlighted, with defaults of 5 for orders and 7 for conditions.
 * Taps on indices 0–8 go through toggleSelection, which keeps selectedFlags, the button
 * backgrounds and the stored preference in step.
 */
package com.garrorix.smstar.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.zhy.autolayout.AutoLinearLayout;

import app.ui.dialog.SharedPrefs;

public class OrderPriceSetActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private TextView counterpartyButton;//对手价
    private TextView latestButton;//最新
    private TextView buy1Button;//买1价格
    private TextView sell1Button;//卖1价格
    private TextView overPriceButton;//超价
    private TextView marketPriceButton;//市价
    private TextView triggerPriceButton;//触发价
    private TextView overPrice1Button;//超价1
    private TextView marketPrice1Button;//市价1
    private TextView titleView;//标题文本
    private AutoLinearLayout orderLayoutA;//下单价格布局
    private AutoLinearLayout orderLayoutB;//下单价格布局
    private AutoLinearLayout conditionLayout;//条件单价格布局
    private int selectedIndex=0;

    /**
     * Indices 0–5 count as order prices and 6–8 as condition prices, and toggleSelection picks the
     * preference key by that split (index < 6), so reordering this array changes which key is
     * written.
     */
    private TextView[] priceButtons = new TextView[9];
    /**
     * Parallel to priceButtons: selectedFlags[i] is true when button i is highlighted and is the
     * stored choice.
     */
    private boolean[] selectedFlags = new boolean[9];

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_price_set;
    }

    @Override
    protected void initViews() {
        // 接收跳转来源
        String source = getIntent().getStringExtra("source");

        // 根据源显示不同布局
        if ("order".equals(source)) {
            // 从"下单"跳转过来
            orderLayoutA.setVisibility(View.VISIBLE);
            orderLayoutB.setVisibility(View.VISIBLE);
            conditionLayout.setVisibility(View.GONE);
            //标题切换
            titleView.setText("下单价格方式设置");
        } else{
            // 从"条件单"跳转过来
            orderLayoutA.setVisibility(View.GONE);
            orderLayoutB.setVisibility(View.GONE);
            conditionLayout.setVisibility(View.VISIBLE);
            //标题切换
            titleView.setText("条件单价格设置");
        }
        // 将所有按钮添加到数组中，方便管理
        priceButtons[0] = counterpartyButton;
        priceButtons[1] = latestButton;
        priceButtons[2] = buy1Button;
        priceButtons[3] = sell1Button;
        priceButtons[4] = overPriceButton;
        priceButtons[5] = marketPriceButton;
        priceButtons[6] = triggerPriceButton;
        priceButtons[7] = overPrice1Button;
        priceButtons[8] = marketPrice1Button;

        // 初始化选择状态：从SharedPrefs读取保存的选中项
        // 默认下单价索引5，条件单价索引7
        int currentSelection = (int) SharedPrefs.get("order_price", 5);
        int currentSelection1 = (int) SharedPrefs.get("condition_price", 7);

        //下单价时状态初始化
        if (orderLayoutA.getVisibility() == View.VISIBLE && orderLayoutB.getVisibility() == View.VISIBLE) {
            selectedFlags[currentSelection] = true;
            priceButtons[currentSelection].setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);
        }
        //条件单价时状态初始化
        if (conditionLayout.getVisibility() == View.VISIBLE) {
            selectedFlags[currentSelection1] = true;
            priceButtons[currentSelection1].setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);
        }
    }

    @Override
    protected void initData() {

        counterpartyButton = findViewById(R.id.duishou);
        counterpartyButton.setOnClickListener(this);

        latestButton = findViewById(R.id.zuixin);
        latestButton.setOnClickListener(this);

        buy1Button = findViewById(R.id.buy1);
        buy1Button.setOnClickListener(this);

        sell1Button = findViewById(R.id.sell1);
        sell1Button.setOnClickListener(this);

        overPriceButton = findViewById(R.id.chaojia);
        overPriceButton.setOnClickListener(this);

        marketPriceButton = findViewById(R.id.shijia);
        marketPriceButton.setOnClickListener(this);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = findViewById(butterknife.R.id.title);

        triggerPriceButton = findViewById(R.id.chufajia);
        triggerPriceButton.setOnClickListener(this);

        overPrice1Button = findViewById(R.id.chaojia1);
        overPrice1Button.setOnClickListener(this);

        marketPrice1Button = findViewById(R.id.shijia1);
        marketPrice1Button.setOnClickListener(this);

        orderLayoutA = findViewById(R.id.layout1);
        orderLayoutB =findViewById(R.id.layout2);
        conditionLayout =findViewById(R.id.layout3);
    }

    // 点击处理方法
    @Override
    public void onClick(View view) {
        // Each case passes its button's fixed slot in priceButtons, so these indices must match
        // the order assigned in initViews.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.duishou:
                toggleSelection(priceButtons,0);
                break;
            case R.id.zuixin:
                toggleSelection(priceButtons,1);
                break;
            case R.id.buy1:
                toggleSelection(priceButtons,2);
                break;
            case R.id.sell1:
                toggleSelection(priceButtons,3);
                break;
            case R.id.chaojia:
                toggleSelection(priceButtons,4);
                break;
            case R.id.shijia:
                toggleSelection(priceButtons,5);
                break;
            case R.id.chufajia:
                toggleSelection(priceButtons,6);
                break;
            case R.id.chaojia1:
                toggleSelection(priceButtons,7);
                break;
            case R.id.shijia1:
                toggleSelection(priceButtons,8);
                break;
        }
    }

    // 切换选中状态的通用方法
    public void toggleSelection(TextView[] buttons, int selectedIndex) {
        // 找到当前选中的按钮，如果有则取消
        for (int i = 0; i < buttons.length; i++) {
            // At most one flag is true, so the first one found is the current choice and the
            // method returns after handling it. If no flag is true, as after a deselect, the loop
            // ends and the tapped button is selected below.
            if (selectedFlags[i]) {
                // 如果点击的是同一个按钮，则取消选中
                if (selectedIndex == i) {
                    // Tapping the highlighted button again deselects it. For example, with
                    // order_price at 2, tapping index 2 resets its background, clears its flag and
                    // removes the key, so the next opening falls back to the default 5.
                    buttons[i].setBackgroundResource(R.drawable.button_gray_stroke);
                    selectedFlags[i] = false;
                    // 更新共享偏好
                    if(i<6){
                        //删除共享偏好设置
                        SharedPrefs.remove("order_price");
                    }else  {
                        //删除共享偏好设置
                        SharedPrefs.remove("condition_price");
                    }
                } else {
                    // 否则选中新按钮并取消之前的选中
                    buttons[selectedIndex].setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);
                    selectedFlags[selectedIndex] = true;
                    buttons[i].setBackgroundResource(R.drawable.button_gray_stroke);
                    selectedFlags[i] = false;
                    // 更新共享偏好
                    Integer numObj = Integer.valueOf(selectedIndex);
                    // The key follows the old index i. For example, with 5 selected, tapping 2
                    // highlights button 2, resets button 5 and stores order_price = 2 because 5 <
                    // 6.
                    if(i<6){
                        //保存新的选中项
                        SharedPrefs.put("order_price", numObj);
                    }else{
                        //保存新的选中项
                        SharedPrefs.put("condition_price", numObj);
                    }
                }
                // Returning here stops the fallback selection below from also running once a flag
                // has been handled.
                return;
            }
        }
        // 没有选中项时，直接选中点击的按钮
        buttons[selectedIndex].setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);
        selectedFlags[selectedIndex] = true;
        // Reached when nothing was selected, and here the key follows the tapped index itself: for
        // example, tapping 7 stores condition_price = 7.
        SharedPrefs.put(selectedIndex < 6 ? "order_price" : "condition_price", Integer.valueOf(selectedIndex));
    }
}
