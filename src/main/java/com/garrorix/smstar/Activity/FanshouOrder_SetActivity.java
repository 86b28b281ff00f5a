/*
 * Lets the user choose one of four price modes for fanshou orders, or none, and stores the choice
 * as an index under the "fanshou_price" preference. initData finds the back button and the four
 * option views and makes this activity their click listener. initViews copies those views into an
 * array and highlights the stored index. Each tap goes through selectOption, which keeps the
 * highlights, a parallel flag array and the preference in step.
 */
package com.garrorix.smstar.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalhwkhw.moni.R;

import app.ui.dialog.SharedPrefs;

public class FanshouOrder_SetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView duishouView,shijiaView,zuixinView,chaojiaView;
    /**
     * Indexes 0 to 3 match the click cases and the stored value; the flag at an index is true when
     * that option is highlighted.
     */
    private TextView[] optionViews = new TextView[4];
    private boolean[] selectedFlags = new boolean[4];

    @Override
    public int getLayoutId() {
        return R.layout.activity_fanshou_order__set;
    }

    @Override
    protected void initViews() {
        // The array takes whatever the four fields hold at this moment, so the views must already
        // have been looked up.
        optionViews[0] = duishouView;
        optionViews[1] = shijiaView;
        optionViews[2] = zuixinView;
        optionViews[3] = chaojiaView;

        // With nothing stored the index defaults to 1, so the second option is highlighted; a
        // value outside 0 to 3 leaves every option plain.
        int fanshouIndex = (int) SharedPrefs.get("fanshou_price", 1);
        switch (fanshouIndex) {
            case 0: // 对手
                selectedFlags[0] = true;
                duishouView.setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);
                break;
            case 1: // 市价
                selectedFlags[1] = true;
                shijiaView.setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);
                break;
            case 2: // 最新
                selectedFlags[2] = true;
                zuixinView.setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);
                break;
            case 3: // 超价
                selectedFlags[3] = true;
                chaojiaView.setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);
                break;
        }
    }

    @Override
    protected void initData() {

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        duishouView = findViewById(R.id.fanshou_duishou);
        duishouView.setOnClickListener(this);
        shijiaView = findViewById(R.id.fanshou_shijia);
        shijiaView.setOnClickListener(this);
        zuixinView = findViewById(R.id.fanshou_zuixin);
        zuixinView.setOnClickListener(this);
        chaojiaView = findViewById(R.id.fanshou_chaojia);
        chaojiaView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.fanshou_duishou:
                selectOption(optionViews, 0);
                break;
            case R.id.fanshou_shijia:
                selectOption(optionViews, 1);
                break;
            case R.id.fanshou_zuixin:
                selectOption(optionViews, 2);
                break;
            case R.id.fanshou_chaojia:
                selectOption(optionViews, 3);
                break;
        }
    }

    /**
     * Toggles the tapped option. Tapping the highlighted one clears it and removes the preference;
     * tapping another option moves the highlight and stores its index. E.g. with 1 highlighted,
     * tapping 3 stores 3; tapping 3 again removes the key, which the next launch reads back as the
     * default 1.
     */
    public void selectOption(TextView[] selectedOptions, int index) {
        int i = 0;
        for (; i < selectedOptions.length; i++) {
            if (selectedFlags[i]) {

                if (i == index) {

                    selectedOptions[i].setBackgroundResource(R.drawable.button_gray_stroke);
                    selectedFlags[i] = false;
                    SharedPrefs.remove("fanshou_price");
                } else {
                    // 选择了新的选项
                    selectedOptions[i].setBackgroundResource(R.drawable.button_gray_stroke);
                    selectedFlags[i] = false;

                    selectedOptions[index].setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);
                    selectedFlags[index] = true;
                    SharedPrefs.put("fanshou_price", index);
                }
                break;
            }
        }
        // The loop runs to the end without a break only when no flag was set, which leaves i equal
        // to the array length.
        if (i == selectedOptions.length) {
            // 没有已选中的选项
            selectedOptions[index].setBackgroundResource(R.drawable.button_gray_stroke_yellow_bg);
            selectedFlags[index] = true;
            SharedPrefs.put("fanshou_price", index);
        }
    }

}
