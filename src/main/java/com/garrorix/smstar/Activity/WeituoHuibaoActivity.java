/*
 * Lets the user turn vibration and sound on or off for one of four types named by the intent's
 * "type" extra, and saves each choice in SharedPrefs under "<type>_zhendong" or
 * "<type>_lingsheng". initData binds the views and registers change listeners that write these
 * settings. initViews reads the stored values, checks the matching radio buttons and sets the
 * title. initViews uses fields assigned in initData, so initData has to run first.
 */
package com.garrorix.smstar.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.ToastUtils;

import com.dalhwkhw.moni.R;

import app.ui.dialog.SharedPrefs;

public class WeituoHuibaoActivity extends BaseActivity {

    private RadioGroup vibrateGroup;
    private RadioButton vibrateOffButton;
    private RadioButton vibrateOnButton;

    private RadioGroup soundGroup;
    private RadioButton soundOffButton;
    private RadioButton soundOnButton;

    private TextView huibaoTypeText; // 显示回报类型的TextView

    @Override
    public int getLayoutId() {
        return R.layout.huibaolayout;
    }

    /**
     * Reads the two stored flags for the given type, checks the matching on or off button in each
     * group, and titles the screen. Each type has its own key prefix: for example, "chedanhuibao"
     * reads "chedanhuibao_zhendong" and "chedanhuibao_lingsheng". An unrecognised type only shows
     * a toast and leaves both groups as the layout set them, and a missing extra makes type null,
     * so type.equals throws.
     */
    @Override
    protected void initViews() {
        // 获取传递的类型参数
        String type = getIntent().getStringExtra("type");

        // 根据类型设置默认选中项
        if (type.equals("weituohuibao")) {
            // The casts unbox the stored values, so these keys are expected to hold booleans.
            boolean isZhendong = (boolean) SharedPrefs.get("weituohuibao_zhendong", false);
            boolean isLingsheng = (boolean) SharedPrefs.get("weituohuibao_lingsheng", false);
            huibaoTypeText.setText("委托回报");

            // If the listeners are already registered, these check calls fire them and write the
            // value just read back under the same key, so the stored setting does not change.
            if (isZhendong) {
                vibrateGroup.check(R.id.count_down_ons); // 震动开启
            } else {
                vibrateGroup.check(R.id.count_down_offs); // 震动关闭
            }

            if (isLingsheng) {
                soundGroup.check(R.id.count_down_ons_lingsheng); // 铃声开启
            } else {
                soundGroup.check(R.id.count_down_offs_lingsheng); // 铃声关闭
            }

        }else if (type.equals("chengjiaohuibao")){
            boolean isZhendong = (boolean) SharedPrefs.get("chengjiaohuibao_zhendong", false);
            boolean isLingsheng = (boolean) SharedPrefs.get("chengjiaohuibao_lingsheng", false);
            if (isZhendong) {
                vibrateGroup.check(R.id.count_down_ons);
            } else {
                vibrateGroup.check(R.id.count_down_offs);
            }
            if (isLingsheng) {
                soundGroup.check(R.id.count_down_ons_lingsheng);
            } else {
                soundGroup.check(R.id.count_down_offs_lingsheng);
            }
            huibaoTypeText.setText("成交回报");
        }else if (type.equals("chedanhuibao")){
            boolean isZhendong = (boolean) SharedPrefs.get("chedanhuibao_zhendong", false);
            boolean isLingsheng = (boolean) SharedPrefs.get("chedanhuibao_lingsheng", false);
            if (isZhendong) {
                vibrateGroup.check(R.id.count_down_ons);
            } else {
                vibrateGroup.check(R.id.count_down_offs);
            }
            if (isLingsheng) {
                soundGroup.check(R.id.count_down_ons_lingsheng);
            } else {
                soundGroup.check(R.id.count_down_offs_lingsheng);
            }
            huibaoTypeText.setText("撤单回报");
        }else if (type.equals("yujinghuibao")){
            boolean isZhendong = (boolean) SharedPrefs.get("yujinghuibao_zhendong", false);
            boolean isLingsheng = (boolean) SharedPrefs.get("yujinghuibao_lingsheng", false);
            if (isZhendong) {
                vibrateGroup.check(R.id.count_down_ons);
            } else {
                vibrateGroup.check(R.id.count_down_offs);
            }
            if (isLingsheng) {
                soundGroup.check(R.id.count_down_ons_lingsheng);
            } else {
                soundGroup.check(R.id.count_down_offs_lingsheng);
            }
            huibaoTypeText.setText("价格预警触发");
        }else {
            ToastUtils.showShortToast(this, "标题为空");
        }


    }

    /**
     * Wires the back button to finish, binds the fields and registers the listeners that save each
     * change; it must run before initViews, which dereferences vibrateGroup, soundGroup and
     * huibaoTypeText.
     */
    @Override
    protected void initData() {
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 初始化类型显示的 TextView
        huibaoTypeText = findViewById(R.id.huibao_type);


        // 初始化震动的 RadioGroup 和相关控件
        vibrateGroup = findViewById(R.id.rg_count_down);
        vibrateOffButton = findViewById(R.id.count_down_offs);
        vibrateOnButton = findViewById(R.id.count_down_ons);

        // 初始化铃声的 RadioGroup 和相关控件
        soundGroup = findViewById(R.id.rg_count_down_lingsheng);
        soundOffButton = findViewById(R.id.count_down_offs_lingsheng);
        soundOnButton = findViewById(R.id.count_down_ons_lingsheng);


        // 震动选项变化监听
        vibrateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a boolean under the type's vibration key:
                // count_down_offs stores false and count_down_ons stores true, so turning
                // vibration on for "yujinghuibao" sets "yujinghuibao_zhendong" to true. The type
                // is read again from the intent on each change, and an unknown type writes
                // nothing.
                switch (checkedId) {
                    case R.id.count_down_offs:
                        // 获取传递的类型参数
                        String type = getIntent().getStringExtra("type");
                        if (type.equals("weituohuibao")) {
                            SharedPrefs.put("weituohuibao_zhendong", false);
                        } else if (type.equals("chengjiaohuibao")) {
                            SharedPrefs.put("chengjiaohuibao_zhendong", false);
                        }else if (type.equals("chedanhuibao")) {
                            SharedPrefs.put("chedanhuibao_zhendong", false);
                        }else if (type.equals("yujinghuibao")) {
                            SharedPrefs.put("yujinghuibao_zhendong", false);
                        }
                        break;
                    case R.id.count_down_ons:
                        // 获取传递的类型参数
                        String type2 = getIntent().getStringExtra("type");
                        if (type2.equals("weituohuibao")) {
                            SharedPrefs.put("weituohuibao_zhendong", true);
                        } else if (type2.equals("chengjiaohuibao")) {
                            SharedPrefs.put("chengjiaohuibao_zhendong", true);
                        }else if (type2.equals("chedanhuibao")) {
                            SharedPrefs.put("chedanhuibao_zhendong", true);
                        }else if (type2.equals("yujinghuibao")) {
                            SharedPrefs.put("yujinghuibao_zhendong", true);
                        }
                        break;
                }
            }
        });

        // 铃声选项变化监听
        soundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same scheme for the sound group, writing "<type>_lingsheng": the off button
                // stores false and the on button stores true, so each type keeps its sound setting
                // apart from the other types and from its own vibration setting.
                switch (checkedId) {
                    case R.id.count_down_offs_lingsheng:
                        // 获取传递的类型参数
                        String type = getIntent().getStringExtra("type");
                        if (type.equals("weituohuibao")) {
                            SharedPrefs.put("weituohuibao_lingsheng", false);
                        } else if (type.equals("chengjiaohuibao")) {
                            SharedPrefs.put("chengjiaohuibao_lingsheng", false);
                        }else if (type.equals("chedanhuibao")) {
                            SharedPrefs.put("chedanhuibao_lingsheng", false);
                        }else if (type.equals("yujinghuibao")) {
                            SharedPrefs.put("yujinghuibao_lingsheng", false);
                        }
                        break;
                    case R.id.count_down_ons_lingsheng:
                        // 获取传递的类型参数
                        String type2 = getIntent().getStringExtra("type");
                        if (type2.equals("weituohuibao")) {
                            SharedPrefs.put("weituohuibao_lingsheng", true);
                        } else if (type2.equals("chengjiaohuibao")) {
                            SharedPrefs.put("chengjiaohuibao_lingsheng", true);
                        }else if (type2.equals("chedanhuibao")) {
                            SharedPrefs.put("chedanhuibao_lingsheng", true);
                        }else if (type2.equals("yujinghuibao")) {
                            SharedPrefs.put("yujinghuibao_lingsheng", true);
                        }
                        break;
                }
            }
        });
    }
}
