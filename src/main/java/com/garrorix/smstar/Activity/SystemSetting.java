/*
 * Settings screen that reads and writes user preferences through SharedPrefs and routes each row
 * tap to another activity, a cache-clearing dialog or a server-IP dialog. initData looks up every
 * view, attaches the click listener and one change listener per radio group, and sets up the
 * fingerprint probe and server-config driven visibility. initViews then sets the starting choice
 * of several groups from stored values, and it uses fields that initData assigns, so initData must
 * have run first. For the select-idea row, onClick, the background requestLogin call,
 * onLoginSucceeded and goToSelectIdea share the selectIdeaPending flag. Other gated rows fall back
 * to goToLogin, which picks the login screen from the stored fingerprint flag and user name.
 */
package com.garrorix.smstar.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalhwkhw.moni.R;

import app.util.BackgroundExecutor;
import app.util.KLineCacheManager;
import app.util.MinuteCacheManager;
import app.util.StringUtils;
import app.util.ToastUtils;

import com.garrorix.smstar.Bean.RadioButtonCheckEvent;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.nestia.biometriclib.BiometricPromptManager;
import com.zhy.autolayout.AutoLinearLayout;

import org.greenrobot.eventbus.EventBus;

import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;

import app.chart.color.AppSettings;
import app.chart.color.PreferenceKeys;

import callback.DialogClickCallback;

/**
 * Settings screen. Each radio group mirrors one stored preference, and each row opens a sub-screen
 * or runs a cache or server-IP action. Most trading rows open only when AppConfig.KEY_LOGIN
 * is true and send the user to login otherwise.
 */
public class SystemSetting extends BaseActivity implements View.OnClickListener {

    private ImageView back;

    /**
     * Each group here is looked up in initData; onOffGroup, countDownGroup, showLabelGroup,
     * fingerprintGroup and countDownDuodangGroup get their starting choice in initViews, from
     * ORDER_CONFIRM, COUNT_DOWN_ENABLED, SHOW_LABEL_ENABLED, FINGERPRINT_ENABLED and
     * COUNT_DOWN_5_ENABLED.
     */
    private RadioGroup onOffGroup;
    private RadioGroup countDownGroup;
    private RadioGroup showLabelGroup;
    private RadioGroup fingerprintGroup;
    private RadioButton offRadio;
    private RadioButton onRadio;
    /**
     * Its two buttons map to PreferenceKeys.COUNT_DOWN_5_ENABLED: count_down_on5 stores true and
     * count_down_off10 stores false.
     */
    private RadioGroup countDownDuodangGroup;
    private RadioButton countDownOff10Radio;
    private RadioButton countDownOn5Radio;
    private RadioButton zhiwenOffRadio;
    private RadioButton zhiwenOnRadio;

    /**
     * Nothing is stored for this group; its listener only fills or clears uuidMsgView from the
     * "uuid" preference, and no starting choice is set in code.
     */
    private RadioGroup uuidGroup;

    private RadioGroup kuaisuPingcangGroup; // 是否启用快速平仓

    /**
     * Starts true and stays true if the biometric probe in initData throws, so the fingerprint
     * listener then takes the not-enrolled branch rather than the unsupported-device branch.
     */
    boolean hasFingerprintHardware = true;
    boolean hasEnrolledFingerprint = false;

    /**
     * Stays null when BiometricPromptManager.from throws in initData; it is only used inside that
     * try block.
     */
    private BiometricPromptManager biometricManager = null;

    private LinearLayout datasetLayout;
    private LinearLayout selectIdeaLayout;
    private LinearLayout restPswLayout;
    private LinearLayout openStopDatasetLayout;
    private LinearLayout riskRatioLayout;
    private LinearLayout klinePeriodLayout;
    private LinearLayout indexModifyLayout;
    private LinearLayout indexSettingLayout;
    private LinearLayout showLineSettingLayout;
    private LinearLayout clearKLineLayout;
    private LinearLayout clearMinuteLayout;
    private LinearLayout minuteDaysLayout;
    private AutoLinearLayout orderPriceLayout;
    private AutoLinearLayout conditionPriceLayout;
    private AutoLinearLayout orderFanshouPriceLayout;
    private AutoLinearLayout orderShoushuLayout;
    private LinearLayout taitouLayout;
    private LinearLayout tixingWayLayout;
    private LinearLayout tradeLogLayout;
    private TextView uuidMsgView;
    private AutoLinearLayout runningLogLayout;

    /**
     * Drawn at half opacity when the biometric probe fails and at full opacity when it succeeds;
     * the row stays clickable either way.
     */
    private AutoLinearLayout zhiwenLayout;
    private AutoLinearLayout showHuiLvLayout;

    /**
     * Set just before the background requestLogin() for the select-idea row. onLoginSucceeded opens that
     * screen only while this is true, and goToSelectIdea clears it.
     */
    private boolean selectIdeaPending = false;

    private View pingcangSplitView;

    private AutoLinearLayout pingcangPriorityLayout;
    /**
     * Working value for the priority dialog, from 0 to 2 for the three radio buttons; it is
     * reloaded from "set_pingcang_youxianji" each time the dialog opens and is only written back
     * by its Sure button.
     */
    int pingcangPriority = 0;
    private AutoLinearLayout clearServerIpLayout;

    private RadioGroup mainContractGroup; //主力合约是否显示
    private AutoLinearLayout mainContractLayout; //主力合约布局

    @Override
    public int getLayoutId() {
        return R.layout.systemsetting;
    }

    @Override
    protected void initViews() {
        if (AppSettings.getMode().equals("0")) {
            selectIdeaLayout.setVisibility(View.GONE);
        }

        // ORDER_CONFIRM defaults to true when unset, while the other four booleans read here
        // default to false.
        if ((Boolean) SharedPrefs.get(PreferenceKeys.ORDER_CONFIRM, true)) {
            onOffGroup.check(R.id.check_on);
        } else {
            onOffGroup.check(R.id.check_off);
        }

        // 指纹设置选择
        if ((Boolean) SharedPrefs.get(PreferenceKeys.FINGERPRINT_ENABLED, false)) {
            fingerprintGroup.check(R.id.check_on_zhiwen);
        } else {
            fingerprintGroup.check(R.id.check_off_zhiwen);
        }

        // 倒计时
        if ((Boolean) SharedPrefs.get(PreferenceKeys.COUNT_DOWN_ENABLED, false)) {
            countDownGroup.check(R.id.count_down_on);
        } else {
            countDownGroup.check(R.id.count_down_off);
        }

        if ((Boolean) SharedPrefs.get(PreferenceKeys.SHOW_LABEL_ENABLED, false)) {
            showLabelGroup.check(R.id.show_label_on);
        } else {
            showLabelGroup.check(R.id.show_label_off);
        }

        // A stored true selects count_down_on5; false or missing selects count_down_off10.
        if ((Boolean) SharedPrefs.get(PreferenceKeys.COUNT_DOWN_5_ENABLED, false)) {
            countDownDuodangGroup.check(R.id.count_down_on5);
        } else {
            countDownDuodangGroup.check(R.id.count_down_off10);
        }

    }

    @Override
    protected void initData() {
        zhiwenLayout = findViewById(R.id.zhiwen_layout);
        fingerprintGroup = findViewById(R.id.check_rg_zhiwen);
        zhiwenOffRadio = findViewById(R.id.check_off_zhiwen);
        zhiwenOnRadio = findViewById(R.id.check_on_zhiwen);

        // If any of these calls throws, the catch leaves hasFingerprintHardware at its current
        // value, forces hasEnrolledFingerprint to false and dims the row.
        try {
            biometricManager = BiometricPromptManager.from(this);
            hasFingerprintHardware = biometricManager.isHardwareDetected();
            zhiwenLayout.setAlpha(1.0f);
            hasEnrolledFingerprint = biometricManager.hasEnrolledFingerprints();
        } catch (Exception ex) {
            zhiwenLayout.setAlpha(0.5f);
            hasEnrolledFingerprint = false;
        }


        tradeLogLayout = findViewById(R.id.trade_log);
        tradeLogLayout.setOnClickListener(this);

        tixingWayLayout = findViewById(R.id.tixingfangshiset);
        tixingWayLayout.setOnClickListener(this);

        taitouLayout = findViewById(R.id.ll_Taitou_setting);
        taitouLayout.setOnClickListener(this);
        restPswLayout = findViewById(R.id.rest_psw);
        selectIdeaLayout = findViewById(R.id.select_idea);
        restPswLayout.setOnClickListener(this);
        selectIdeaLayout.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        onOffGroup = findViewById(R.id.check_rg);
        datasetLayout = findViewById(R.id.dataset);
        openStopDatasetLayout = findViewById(R.id.openstopdataset);
        openStopDatasetLayout.setOnClickListener(this);

        countDownGroup = findViewById(R.id.rg_count_down);
        showLabelGroup = findViewById(R.id.rg_show_label);
        countDownDuodangGroup = findViewById(R.id.rg_count_downduodang);

        klinePeriodLayout = findViewById(R.id.ll_kline_period);
        klinePeriodLayout.setOnClickListener(this);
        indexModifyLayout = findViewById(R.id.ll_index_modify);
        indexModifyLayout.setOnClickListener(this);
        indexSettingLayout = findViewById(R.id.ll_index_setting);
        indexSettingLayout.setOnClickListener(this);
        showLineSettingLayout = findViewById(R.id.ll_show_line_setting);
        showLineSettingLayout.setOnClickListener(this);
        clearKLineLayout = findViewById(R.id.ll_clear_kline_file);
        clearKLineLayout.setOnClickListener(this);
        clearMinuteLayout = findViewById(R.id.ll_clear_minute_data);
        clearMinuteLayout.setOnClickListener(this);
        minuteDaysLayout = findViewById(R.id.ll_minute_days_setting);

        View lineView = findViewById(R.id.line_view);
        // Mode "0" hides the minute-days row and its divider and attaches no click listener, so a
        // tap there cannot reach MinuteDaysSettingActivity.
        if (AppSettings.getMode().equals("0")) {
            minuteDaysLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            minuteDaysLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);

            minuteDaysLayout.setOnClickListener(this);
        }
        datasetLayout.setOnClickListener(this);
        orderPriceLayout = findViewById(R.id.order_price_set);
        orderPriceLayout.setOnClickListener(this);
        orderFanshouPriceLayout = findViewById(R.id.order_fanshou_price_set);
        orderFanshouPriceLayout.setOnClickListener(this);
        conditionPriceLayout = findViewById(R.id.condition_price_set);
        conditionPriceLayout.setOnClickListener(this);
        orderShoushuLayout = findViewById(R.id.order_shoushu_set);
        orderShoushuLayout.setOnClickListener(this);
        offRadio = findViewById(R.id.check_off);
        onRadio = findViewById(R.id.check_on);
        countDownOff10Radio = findViewById(R.id.count_down_off10);
        countDownOn5Radio = findViewById(R.id.count_down_on5);
        riskRatioLayout = findViewById(R.id.riskratio);
        riskRatioLayout.setOnClickListener(this);


        // Unlike the count-down and show-label groups, this listener stores its value without
        // posting an event.
        countDownDuodangGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.count_down_off10:
                        SharedPrefs.put(PreferenceKeys.COUNT_DOWN_5_ENABLED, false);
                        break;
                    case R.id.count_down_on5:
                        SharedPrefs.put(PreferenceKeys.COUNT_DOWN_5_ENABLED, true);
                        break;
                }
            }
        });


        // Stores COUNT_DOWN_ENABLED and then posts an event naming that key so subscribers can
        // reread it; the event is posted even when checkedId matches neither case.
        countDownGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.count_down_off:
                        SharedPrefs.put(PreferenceKeys.COUNT_DOWN_ENABLED, false);
                        break;
                    case R.id.count_down_on:
                        SharedPrefs.put(PreferenceKeys.COUNT_DOWN_ENABLED, true);
                        break;
                }
                RadioButtonCheckEvent radioButtonCheckEvent = new RadioButtonCheckEvent();
                radioButtonCheckEvent.setTypeName(PreferenceKeys.COUNT_DOWN_ENABLED);
                EventBus.getDefault().post(radioButtonCheckEvent);
            }
        });


        // Same pattern as countDownGroup, for SHOW_LABEL_ENABLED.
        showLabelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.show_label_off:
                        SharedPrefs.put(PreferenceKeys.SHOW_LABEL_ENABLED, false);
                        break;
                    case R.id.show_label_on:
                        SharedPrefs.put(PreferenceKeys.SHOW_LABEL_ENABLED, true);
                        break;
                }
                RadioButtonCheckEvent radioButtonCheckEvent = new RadioButtonCheckEvent();
                radioButtonCheckEvent.setTypeName(PreferenceKeys.SHOW_LABEL_ENABLED);
                EventBus.getDefault().post(radioButtonCheckEvent);
            }
        });

        // Only stores ORDER_CONFIRM; no event is posted.
        onOffGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off:
                        SharedPrefs.put(PreferenceKeys.ORDER_CONFIRM, false);
                        break;
                    case R.id.check_on:
                        SharedPrefs.put(PreferenceKeys.ORDER_CONFIRM, true);
                        break;
                }
            }
        });

        // Turning the option off always stores false. Turning it on stores true only when both
        // hardware and an enrolled fingerprint were found; otherwise it shows a toast and moves
        // the group back to check_off_zhiwen.
        fingerprintGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_zhiwen:
                        SharedPrefs.put(PreferenceKeys.FINGERPRINT_ENABLED, false);
                        break;
                    case R.id.check_on_zhiwen:
                        if (hasFingerprintHardware) {
                            if (hasEnrolledFingerprint) {
                                SharedPrefs.put(PreferenceKeys.FINGERPRINT_ENABLED, true);
                                fingerprintGroup.check(R.id.check_on_zhiwen);
                            } else {
                                SharedPrefs.put(PreferenceKeys.FINGERPRINT_ENABLED, false);
                                // This check() runs the listener again with check_off_zhiwen,
                                // which stores false once more; for example, hardware present but
                                // nothing enrolled writes false twice and leaves the off button
                                // selected.
                                fingerprintGroup.check(R.id.check_off_zhiwen);
                                ToastUtils.showShortToast(SystemSetting.this, "请先设置至少一个指纹");
                            }

                        } else {
                            // No write happens here directly; the check() on the next line runs
                            // the off case, which stores false.
                            ToastUtils.showShortToast(SystemSetting.this, "该设备不支持指纹验证");
                            fingerprintGroup.check(R.id.check_off_zhiwen);
                        }
                        break;

                }

            }
        });

        uuidMsgView = findViewById(R.id.sys_uuid_msg);
        uuidGroup = findViewById(R.id.check_rg_uuid);
        uuidGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_off_uuid:
                        uuidMsgView.setText("");
                        break;
                    case R.id.check_on_uuid:
                        // An empty or missing "uuid" value shows a fixed message instead of a
                        // blank line.
                        if (StringUtils.isEmpty((String) SharedPrefs.get("uuid", ""))){
                            uuidMsgView.setText("未获取到该手机的唯一标识");
                        }else {
                            uuidMsgView.setText((String) SharedPrefs.get("uuid", ""));
                        }
                        break;
                }
            }
        });

        showHuiLvLayout = findViewById(R.id.sys_show_huilv_layout);
        showHuiLvLayout.setOnClickListener(this);

        runningLogLayout = findViewById(R.id.runninglog_layout);
        runningLogLayout.setOnClickListener(this);

        pingcangSplitView = findViewById(R.id.pngcang_sys_split);
        pingcangPriorityLayout = findViewById(R.id.sys_pingcangyouxianji_layout);
        mainContractLayout = findViewById(R.id.isShowMainContractDisplay);

        mainContractGroup = findViewById(R.id.check_maincontract);

        clearServerIpLayout = findViewById(R.id.clear_server_ip_layout);
        clearServerIpLayout.setOnClickListener(this);

        // The server config decides two rows: getInsideOrOutsideFlag() == 0 hides the priority row
        // and its divider, and getMainContractDisplay() == 2 shows the main-contract row.
        ServerConfigBean serverConfigBean = MarketCache.getInstance().getServerConfig();
        if (serverConfigBean != null) {
            if (serverConfigBean.getInsideOrOutsideFlag() == 0){
                pingcangSplitView.setVisibility(View.GONE);
                pingcangPriorityLayout.setVisibility(View.GONE);
            } else {
                pingcangSplitView.setVisibility(View.VISIBLE);
                pingcangPriorityLayout.setVisibility(View.VISIBLE);
            }

            // Any value other than 2 hides the row and removes "updateNativeMainContractDisplay",
            // so no user change to the main-contract setting stays flagged when the row is not
            // offered.
            if (serverConfigBean.getMainContractDisplay() == 2){
                mainContractLayout.setVisibility(View.VISIBLE);
            }else {
                mainContractLayout.setVisibility(View.GONE);
                SharedPrefs.remove("updateNativeMainContractDisplay");
            }
        } else {
            // With no server config, the main-contract row is hidden in the same way, while the
            // priority row and divider keep their layout visibility.
            mainContractLayout.setVisibility(View.GONE);
            SharedPrefs.remove("updateNativeMainContractDisplay");
        }

        // The listener is attached even when the row is hidden; a hidden row cannot be tapped.
        pingcangPriorityLayout.setOnClickListener(this);

        kuaisuPingcangGroup = findViewById(R.id.kuaisupingcang_rg);
        // The fast-close option defaults to on when "chicang_kuaisupingcang_isopen" is unset.
        boolean enabledFastPingcang = (boolean) SharedPrefs.get("chicang_kuaisupingcang_isopen",true);
        if (!enabledFastPingcang) {
            kuaisuPingcangGroup.check(R.id.kuaisupingcang_off);
        } else {
            kuaisuPingcangGroup.check(R.id.kuaisupingcang_on);
        }
        kuaisuPingcangGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.kuaisupingcang_off:
                        SharedPrefs.put("chicang_kuaisupingcang_isopen",false);
                        break;
                    case R.id.kuaisupingcang_on:
                        SharedPrefs.put("chicang_kuaisupingcang_isopen",true);
                        break;
                }
            }
        });

        // Defaults to showing the main contract when "nativeMainContractDisplay" is unset.
        boolean nativeMainContractDisplay = (boolean) SharedPrefs.get("nativeMainContractDisplay",true);
        if (!nativeMainContractDisplay) {
            mainContractGroup.check(R.id.check_main_close);
        } else {
            mainContractGroup.check(R.id.check_main_show);
        }

        mainContractGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.check_main_close:
                        SharedPrefs.put("nativeMainContractDisplay",false);
                        // Both cases also set "updateNativeMainContractDisplay" to true, which
                        // marks the value as changed by the user. Only a user change after the
                        // listener is attached sets it, and the server-config block above removes
                        // it.
                        SharedPrefs.put("updateNativeMainContractDisplay",true);
                        break;
                    case R.id.check_main_show:
                        SharedPrefs.put("nativeMainContractDisplay",true);
                        SharedPrefs.put("updateNativeMainContractDisplay",true);
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rest_psw:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN,false)) {
                    intent = new Intent(SystemSetting.this, ChangePswActivity.class);
                    startActivity(intent);
                } else {
                    goToLogin();
                }
                break;
            case R.id.select_idea:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN,false)) {
                    // Set before requestLogin() is queued so the success callback sees it.
                    selectIdeaPending = true;
                    // requestLogin runs on the background executor; success comes back through
                    // onLoginSucceeded, which moves to the UI thread before opening the screen.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            requestLogin();
                        }
                    });
                } else {
                    goToLogin();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.dataset:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN,false)) {
                    intent = new Intent(SystemSetting.this, DatasetActivity.class);
                    startActivity(intent);
                } else {
                    goToLogin();
                }
                break;
            case R.id.openstopdataset:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN,false)) {
                    intent = new Intent(SystemSetting.this, OpenStop_DatasetsActivity.class);
                    startActivity(intent);
                } else {
                    goToLogin();
                }
                break;
            // The risk-ratio, K-line period, index and show-line rows open without a login check.
            case R.id.riskratio:
                intent = new Intent(this, SeekBarActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_kline_period:
                intent = new Intent(this, KLinePeriodManageActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_index_modify:
                intent = new Intent(this, IndexParamModifyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_index_setting:
                intent = new Intent(this, IndexSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_Taitou_setting:
                intent = new Intent(SystemSetting.this, SettingTaitouActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_show_line_setting:
                intent = new Intent(this, ChartShowLineSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_clear_kline_file:
                clearKLineCache();
                break;
            case R.id.ll_clear_minute_data:
                clearMinuteCache();
                break;
            case R.id.ll_minute_days_setting:
                intent = new Intent(this, MinuteDaysSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.order_price_set:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN,false)) {
                    intent = new Intent(this, OrderPriceSetActivity.class);
                    // OrderPriceSetActivity serves two rows; the "source" extra tells it which
                    // one: "order" here and "condition" for condition_price_set.
                    intent.putExtra("source", "order");
                    startActivity(intent);
                } else {
                    goToLogin();
                }
                break;
            case R.id.order_fanshou_price_set:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN,false)) {
                    intent = new Intent(this, FanshouOrder_SetActivity.class);
                    startActivity(intent);
                } else {
                    goToLogin();
                }
                break;
            case R.id.condition_price_set:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN,false)) {
                    intent = new Intent(this, OrderPriceSetActivity.class);
                    intent.putExtra("source", "condition");
                    startActivity(intent);
                } else {
                    goToLogin();
                }
                break;
            case R.id.order_shoushu_set:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN,false)) {
                    intent = new Intent(this, DefaultOrderVolum_Activity.class);
                    startActivity(intent);
                } else {
                    goToLogin();
                }
                break;
            case R.id.tixingfangshiset:
                intent = new Intent(this, RemindWayActivity.class);
                startActivity(intent);
                break;
            case R.id.trade_log:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN,false)) {
                    intent = new Intent(this, TradeLogActivity.class);
                    startActivity(intent);
                } else {
                    goToLogin();
                }
                break;
            case R.id.sys_show_huilv_layout:
                if ((Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN,false)) {
                    intent = new Intent(this, ShowHuiLvActivity.class);
                    startActivity(intent);
                } else {
                    goToLogin();
                }
                break;
            case R.id.runninglog_layout:
                intent = new Intent(this, UploadRunningLogActivity.class);
                startActivity(intent);
                break;
            case R.id.sys_pingcangyouxianji_layout:
                showPingcangPriorityDialog();
                break;
            case R.id.clear_server_ip_layout:
                // The confirm button stores an empty string under "ServerIp"; the cancel callback
                // has an empty body.
                CustomAlertDialog mClearIpDialog = new CustomAlertDialog(this).build().reset()
                        .setTitle("提示").setMessage("确定清除设置的服务器IP地址吗?")
                        .setPositiveButton("确定", new DialogClickCallback() {
                            @Override
                            public void onClick(View view) {
                                SharedPrefs.put("ServerIp","");
                                ToastUtils.showShortToast(SystemSetting.this, "清除成功");
                            }
                        }).setNegativeButton("取消",new DialogClickCallback() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                mClearIpDialog.show();
                break;
        }
    }

    /** 清除K线缓存 */
    private void clearKLineCache() {
        // Asks for confirmation, then clears the two K-line caches named "KLine" and "OrderKLine"
        // and stores the current epoch millis under "KLineClearTime". Cancelling only dismisses.
        CustomAlertDialog dialog = new CustomAlertDialog(this).build();
        dialog.setMessage("确定清除全部K线本地缓存吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new KLineCacheManager is created for each confirm, while the minute cache uses
                // a shared instance from getInstance().
                KLineCacheManager cacheManager = new KLineCacheManager();
                cacheManager.clearCache(SystemSetting.this, "KLine");
                cacheManager.clearCache(SystemSetting.this, "OrderKLine");
                ToastUtils.showShortToast(SystemSetting.this, "本地K线缓存已删除");
                SharedPrefs.put("KLineClearTime",System.currentTimeMillis());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss(); }
        });
        dialog.show();
    }

    /** 清除分时缓存 */
    private void clearMinuteCache() {
        // Same flow as clearKLineCache, for the "Minute" and "OrderMinute" caches, with the time
        // stored under "MinuteClearTime".
        CustomAlertDialog dialog = new CustomAlertDialog(this).build();
        dialog.setMessage("确定清除全部分时本地缓存吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MinuteCacheManager.getInstance().clearCache(SystemSetting.this, "Minute");
                MinuteCacheManager.getInstance().clearCache(SystemSetting.this, "OrderMinute");
                ToastUtils.showShortToast(SystemSetting.this, "本地分时缓存已删除");
                SharedPrefs.put("MinuteClearTime",System.currentTimeMillis());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss(); }
        });
        dialog.show();
    }

    /** 平仓优先级 */
    private void showPingcangPriorityDialog() {
        // Builds a dialog with three radio choices that map to the stored priority values 0, 1 and
        // 2. Selecting a choice only updates pingcangPriority, and Sure persists it.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so only the two buttons close it; only Sure writes the preference.
        dialog.setCancelable(false);

        View view = getLayoutInflater().inflate(R.layout.activity_sys_pingcangyouxianji, null);
        final RadioGroup group = view.findViewById(R.id.pingcnag_sys_group);
        Button btSure = view.findViewById(R.id.pingcnag_sys_bt_sure);
        Button btCancle = view.findViewById(R.id.pingcnag_sys_bt_cancle);

        // A stored value outside 0 to 2 leaves no radio selected, and pingcangPriority keeps that
        // value until a choice is made, so Sure would write it back unchanged.
        pingcangPriority = (int) SharedPrefs.get("set_pingcang_youxianji",0);
        if (pingcangPriority == 0) {
            group.check(R.id.pingcnag_sys_rb1);
        } else if (pingcangPriority == 1) {
            group.check(R.id.pingcnag_sys_rb2);
        } else if (pingcangPriority == 2) {
            group.check(R.id.pingcnag_sys_rb3);
        }

        // For example, tapping the third button sets pingcangPriority to 2, but nothing is stored
        // until Sure is pressed.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                group.check(checkedId);
                switch (checkedId) {
                    case R.id.pingcnag_sys_rb1:
                        pingcangPriority = 0;
                        break;
                    case R.id.pingcnag_sys_rb2:
                        pingcangPriority = 1;
                        break;
                    case R.id.pingcnag_sys_rb3:
                        pingcangPriority = 2;
                        break;
                }
            }
        });

        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefs.put("set_pingcang_youxianji",pingcangPriority);
                dialog.dismiss();
            }
        });

        // Cancel discards the selection only in effect: pingcangPriority may hold the unsaved
        // choice, but the next opening reloads it from storage.
        btCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();
    }


    @Override
    public void onLoginSucceeded() {
        super.onLoginSucceeded();

        try {
            // The UI work is posted with runOnUiThread because requestLogin was started from the
            // background executor; any exception while posting is printed and ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (selectIdeaPending) {
                        String addressIp = AppConfig.getAddressIp(SystemSetting.this);
                        String addressPort = AppConfig.getAddressPort(SystemSetting.this);

                        if (StringUtils.isNotEmpty(addressIp) && StringUtils.isNotEmpty(addressPort)) {
                            goToSelectIdea();
                        } else {
                            // selectIdeaPending is not cleared on this path, so a later successful
                            // login would still try to open the select-idea screen.
                            ToastUtils.showAlternateToastPopup(SystemSetting.this, getResources().getString(R.string.addressException));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts SelectIdeaActivity and then clears selectIdeaPending, so later login successes do not
     * open it again.
     */
    public void goToSelectIdea() {
        Intent intent = new Intent(SystemSetting.this, SelectIdeaActivity.class);
        startActivity(intent);
        selectIdeaPending = false;
    }

    /**
     * Chooses the login screen. The fingerprint screen is used only when FINGERPRINT_ENABLED is
     * true and a non-empty "UserName" is stored; for example, enabled with an empty name goes to
     * LoginActivity, and disabled always goes to LoginActivity.
     */
    private void goToLogin() {
        Boolean fingerprintEnabled = (Boolean) SharedPrefs.get(PreferenceKeys.FINGERPRINT_ENABLED, false);
        String uName = (String) SharedPrefs.get("UserName", "");
        Intent intent = fingerprintEnabled ?
                uName.length() > 0 ? new Intent(this, FingerPrint_LoginActivity.class): new Intent(this, LoginActivity.class):
                new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

}
