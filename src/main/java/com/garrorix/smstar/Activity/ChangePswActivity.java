/*
 * Changes the trading account password. onClick checks the three input fields, then
 * sendPasswordUpdate hands the old and new password to the session's trade client on a background
 * thread. The reply comes back through the callback that initViews registers on the application's
 * TradeApi, matched only by response type. On success the server message is toasted and a dialog,
 * built once in initViews, offers to log out. Logging out ends the trade session, clears the login
 * flag and, depending on the server config, opens a login screen. The callback must be registered
 * before a request is sent; it is unregistered on back and again in onDestroy.
 */
package com.garrorix.smstar.Activity;

import ML.Models.Trade.RspUserPasswordUpdateOuterClass;

import callback.ResponseCallback;
import api.TradeApi;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.util.ActivityHelper;
import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.ToastUtils;
import app.util.ViewCallback;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Weight.CustomAlertDialog;

import app.chart.color.PreferenceKeys;
import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;

import java.util.regex.Pattern;

public class ChangePswActivity extends  BaseActivity implements View.OnClickListener {

    // ==========================================================
    // Fields
    // ==========================================================
    private ResponseCallback<RspUserPasswordUpdateOuterClass.RspUserPasswordUpdate> updateCallback;

    /**
     * Application-wide TradeApi taken in initViews. It is used only to register and unregister
     * updateCallback.
     */
    private TradeApi requestClient;

    private ImageView backButton;
    private Button submitButton;
    private EditText oldPswEdit, newPswEdit, confirmPswEdit;
    /**
     * Built once in initViews and reused as the success dialog; logout dismisses it.
     */
    private CustomAlertDialog loadingDialog3;


    // ==========================================================
    // Callback Registration
    // ==========================================================

    private void registerUpdateCallback() {
        // Only the reply flagged as last does anything; earlier parts are ignored. An error ID of
        // 0 counts as success and any other value as failure, and both cases toast the server's
        // message. Toasts and dialogs go through runOnUiThread so they run on the main thread,
        // whatever thread delivers the reply.
        updateCallback = new ResponseCallback<RspUserPasswordUpdateOuterClass.RspUserPasswordUpdate>() {
            @Override
            public void onResponse(final RspUserPasswordUpdateOuterClass.RspUserPasswordUpdate rsp) {
                super.onResponse(rsp);
                if (rsp.getBaseInfo().getBlsLast()) {
                    //最后的回调
                    if (rsp.getBaseInfo().getErrInfo().getErrorID() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(ChangePswActivity.this, rsp.getBaseInfo().getErrInfo().getErrorMsg());
                                // reset() clears whatever the shared dialog held before. It is
                                // then filled as a notice whose only button calls logout, so the
                                // user leaves only by choosing to log out.
                                getLoadingDialog(ChangePswActivity.this).reset().setTitle("安全提醒").setMessage("你的账号已修改成功，建议退出程序重新登陆").setPositiveButton("确定", new ViewCallback() {
                                    @Override
                                    public void onClick(View view) {
                                        logout();
                                    }
                                }).show();
                            }
                        });
                    } else {
                        //失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(ChangePswActivity.this, rsp.getBaseInfo().getErrInfo().getErrorMsg());
                            }
                        });

                    }
                }

            }
        };
        // Registration is by response class, so every RspUserPasswordUpdate the TradeApi
        // dispatches reaches this handler while it stays registered.
        requestClient.register(RspUserPasswordUpdateOuterClass.RspUserPasswordUpdate.class, updateCallback);
    }

    /**
     * Picks the login screen from two stored values. Fingerprint login enabled and a non-empty
     * saved user name opens FingerPrint_LoginActivity. Enabled with the name missing (default "")
     * opens LoginActivity, and so does disabled. The casts require the stored values to be a
     * Boolean and a String.
     */
    private void goToLogin() {
        boolean isFingerprintLoginEnabled = (Boolean) SharedPrefs.get(PreferenceKeys.FINGERPRINT_ENABLED, false);
        String userName = (String) SharedPrefs.get("UserName", "");

        Intent intent;
        if (isFingerprintLoginEnabled) {
            // 指纹登录
            intent = userName.length() > 0
                    ? new Intent(this, FingerPrint_LoginActivity.class)
                    : new Intent(this, LoginActivity.class);
        } else {
            // 普通登录
            intent = new Intent(this, LoginActivity.class);
        }

        // Started for a result with request code 1001.
        startActivityForResult(intent, 1001);
    }

    /**
     * The focus listeners in initData reach the fields through these accessors. Each returns the
     * field as it stands, so it is null until initData or initViews assigns it.
     */
    static EditText getNewPswEdit(ChangePswActivity activity) {
        return activity.newPswEdit;
    }

    static EditText getConfirmPswEdit(ChangePswActivity activity) {
        return activity.confirmPswEdit;
    }

    static EditText getOldPswEdit(ChangePswActivity activity) {
        return activity.oldPswEdit;
    }

    static CustomAlertDialog getLoadingDialog(ChangePswActivity activity) {
        return activity.loadingDialog3;
    }


    /**
     * The request is issued through SessionManager's trade client on BackgroundExecutor, keeping
     * the call off the main thread. The outcome is not returned here; it arrives later through
     * updateCallback.
     */
    private void sendPasswordUpdate(TradeApi tradeApi, final String oldPassword, final String newPassword){
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().getTradeClient().updatePassword(oldPassword,newPassword);
            }
        });
    }

    /**
     * First logs the action and queues logout(0) on the background executor. It then stores false
     * under the login key and dismisses the dialog. Finally the cached server config decides
     * navigation; with no config cached, nothing is finished or opened.
     */
    public void logout() {
        ActivityLogger.getInstance(this).log("合约列表页执行交易退出");
        // The session logout runs asynchronously, so the steps after it do not wait for it to
        // complete.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().getTradeClient().logout(0);
            }
        });
        SharedPrefs.put(AppConfig.KEY_LOGIN, false);
        loadingDialog3.dismiss();
        ServerConfigBean mServerConfig = MarketCache.getInstance().getServerConfig();
        if (mServerConfig != null) {
            int isNoLoginShouldLogout = mServerConfig.getIsNoLoginShouldLogout();
            // Both branches finish SlindingActivity_new. Only 0 and 2 stop there; any other value,
            // such as 1, also calls goToLogin.
            if (isNoLoginShouldLogout != 0 && isNoLoginShouldLogout != 2) {
                ActivityHelper.finishActivity(SlindingActivity_new.class.getName());
                goToLogin();
            } else {
                ActivityHelper.finishActivity(SlindingActivity_new.class.getName());
            }
        }
    }


    // ==========================================================
    // BaseActivity Overrides
    // ==========================================================

    @Override
    public int getLayoutId() {
        return R.layout.changpswlayout;
    }

    @Override
    protected void initViews() {
        // The cast requires the application object to be a UseDeviceSizeApplication.
        UseDeviceSizeApplication myApplication = (UseDeviceSizeApplication) getApplication();
        requestClient = myApplication.getTradeApi();
        myApplication.getSubscribeClient();
        // A failure while registering is only printed. The screen still opens, but no reply will
        // then reach this activity.
        try {
            registerUpdateCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created here so the dialog already exists before any reply can arrive.
        loadingDialog3 = new CustomAlertDialog(this).build();
    }

    @Override
    protected void initData() {
        backButton = (ImageView) findViewById(R.id.shihsi);
        submitButton = (Button) findViewById(R.id.btn_submit);

        oldPswEdit =(EditText)findViewById(R.id.et_oldpsw);
        // Each field swaps between the selected and the normal background as focus changes.
        // Gravity is set to CENTER_VERTICAL only on focus gain and is left unchanged on focus
        // loss.
        oldPswEdit.setOnFocusChangeListener((v,b)->{
            if(b){
                getOldPswEdit(ChangePswActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_eg_select_bg));
                getOldPswEdit(ChangePswActivity.this).setGravity(Gravity.CENTER_VERTICAL);
            }else{
                getOldPswEdit(ChangePswActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_eg_bg));
            }
        });

        newPswEdit =(EditText)findViewById(R.id.et_newpsw);
        newPswEdit.setOnFocusChangeListener((v,b)->{
            if(b){
                getNewPswEdit(ChangePswActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_eg_select_bg));
                getNewPswEdit(ChangePswActivity.this).setGravity(Gravity.CENTER_VERTICAL);
            }else{
                getNewPswEdit(ChangePswActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_eg_bg));
            }
        });

        confirmPswEdit =(EditText)findViewById(R.id.et_newsurepsw);
        confirmPswEdit.setOnFocusChangeListener((v,b)->{
            if(b){
                getConfirmPswEdit(ChangePswActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_eg_select_bg));
                getConfirmPswEdit(ChangePswActivity.this).setGravity(Gravity.CENTER_VERTICAL);
            }else{
                getConfirmPswEdit(ChangePswActivity.this).setBackground(getResources().getDrawable(R.drawable.shape_eg_bg));
            }
        });

        // Both buttons share this activity as listener; onClick tells them apart by view ID.
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            String oldPsw = oldPswEdit.getText().toString();
            String newPsw = newPswEdit.getText().toString();
            String confirmPsw = confirmPswEdit.getText().toString();
            // Length is measured on the EditText, which holds the same text as newPsw.
            int len = newPswEdit.length();
            // The new password needs at least 8 characters, with at least one ASCII uppercase
            // letter, one lowercase letter and one digit. Example: "Abcdefg1" passes, while
            // "abcdefg1" has no uppercase letter and gets the format toast.
            boolean isUpper = Pattern.matches(".*[A-Z]+.*", newPsw);
            boolean isLower = Pattern.matches(".*[a-z]+.*", newPsw);
            boolean isNum = Pattern.matches(".*[0-9].*", newPsw);
            // Checks run in a fixed order: format first, then that all three fields are filled,
            // then that new and confirmation match. An empty new password therefore gets the
            // format toast, not the incomplete-input toast.
            if (len >= 8 && isUpper && isLower && isNum) {
                if (oldPsw != null && !oldPsw.equals("") && !newPsw.equals("") && confirmPsw != null && !confirmPsw.equals("")) {
                    // The comparison is exact and case-sensitive, so "Abcdefg1" and "abcdefg1"
                    // count as different.
                    if (newPsw.equals(confirmPsw)) {
                        //发送密码修改
                        sendPasswordUpdate(requestClient, oldPsw, newPsw);
                    } else {
                        ToastUtils.show(ChangePswActivity.this, "两次密码输入不一致");
                    }
                } else {
                    ToastUtils.show(ChangePswActivity.this, "您输入的信息不完善");
                }
            } else {
                ToastUtils.show(ChangePswActivity.this, "请输入正确格式的密码");
            }
        } else if (id == R.id.shihsi) {
            // finish() only schedules the close, so the unregister below still runs. onDestroy
            // unregisters again, and any exception from either call is printed.
            finish();
            try {
                requestClient.unregister(RspUserPasswordUpdateOuterClass.RspUserPasswordUpdate.class, updateCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void onDestroy() {
        // Unregistering here also covers exits other than the back button, so the TradeApi stops
        // holding a handler tied to this destroyed activity.
        super.onDestroy();
        try {
            requestClient.unregister(RspUserPasswordUpdateOuterClass.RspUserPasswordUpdate.class, updateCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
