/*
 * Resets a password by phone. One button asks the server to text a verification code; another
 * posts the user code, phone, code and a stored InsCode to the reset endpoint. Both requests use
 * paths under AppConfig's server address and send its Referer header, and either tap is refused
 * with a toast when one of those two values is not valid. A successful code request locks the send
 * button behind a 60-second countdown, and a successful reset closes the screen. onDestroy cancels
 * the countdown.
 */
package com.garrorix.smstar.Activity;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.util.StringUtils;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.google.gson.Gson;
import com.garrorix.smstar.Bean.ServiceResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {

    private Button sendCodeButton, findPswButton;
    private EditText userCodeInput, phoneInput, phoneCodeInput;
    private ImageView backButton;
    private String sendCodeUrl;
    private String findPswUrl;
    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.forgetpsw;
    }

    @Override
    protected void initViews() {
        // Both URLs are built once, from the server address as it is when initViews runs.
        sendCodeUrl = AppConfig.getServerAddress(this) + "/api/login/SendVerifyCodeToPhone/";
        findPswUrl = AppConfig.getServerAddress(this) + "/api/register/ForgetPassword/";
    }

    @Override
    protected void initData() {
        backButton = findViewById(R.id.back);
        userCodeInput = findViewById(R.id.edt_usercode);
        phoneInput = findViewById(R.id.edt_phone);
        phoneCodeInput = findViewById(R.id.edt_phone_code);
        sendCodeButton = findViewById(R.id.btn_send_code);
        findPswButton = findViewById(R.id.find_psw);
        sendCodeButton.setOnClickListener(this);
        findPswButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer write to the button after the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                if (!StringUtils.isValid(AppConfig.getServerAddress(this)) || !StringUtils.isValid(AppConfig.getReferer(this))) {
                    ToastUtils.showAlternateToastPopup(this, this.getResources().getString(R.string.addressException));
                } else {
                    String phone = phoneInput.getText().toString();
                    // An empty phone field ends the tap silently, with no toast and no request.
                    if (null == phone || phone.equals("")) {
                        break;
                    }
                    // The button stays disabled from here until the request fails, the server
                    // returns a non-zero ret, or the countdown finishes, so repeated taps cannot
                    // send duplicate code requests.
                    sendCodeButton.setEnabled(false);
                    OkHttpUtils.post().url(sendCodeUrl)
                            .addParams("phone", phone)
                            .addHeader("Referer", AppConfig.getReferer(this))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // Re-enabled so the user can try again; the toast shows the
                                    // exception's text.
                                    sendCodeButton.setEnabled(true);
                                    ToastUtils.showShortToast(ForgetPswActivity.this, "" + e);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.e("onResponse: ",response );
                                    // A ret of 0 means the code was sent; any other value is an
                                    // error whose msg is shown.
                                    ServiceResult result = new Gson().fromJson(response, ServiceResult.class);
                                    if (result.getRet() != 0) {
                                        sendCodeButton.setEnabled(true);
                                        ToastUtils.showShortToast(ForgetPswActivity.this, result.getMsg());
                                        return;
                                    }
                                    // Counts down 60 seconds in 1-second steps. The button shows
                                    // the whole seconds left, e.g. 45300 ms remaining shows "45".
                                    // The countdown starts once the server has sent the code.
                                    countDownTimer = new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            sendCodeButton.setText("" + millisUntilFinished / 1000);
                                        }

                                        @Override
                                        public void onFinish() {
                                            sendCodeButton.setText("发送验证码");
                                            sendCodeButton.setEnabled(true);
                                        }
                                    }.start();
                                    ToastUtils.showShortToast(ForgetPswActivity.this, "验证码已发送,请注意查收");
                                }
                            });
                }
                break;
            case R.id.find_psw:
                if (!StringUtils.isValid(AppConfig.getServerAddress(this)) || !StringUtils.isValid(AppConfig.getReferer(this))) {

                    ToastUtils.showAlternateToastPopup(this, this.getResources().getString(R.string.addressException));

                } else {
                    String UserCode = userCodeInput.getText().toString();
                    String Phone = phoneInput.getText().toString();
                    String Code = phoneCodeInput.getText().toString();
                    // InsCode falls back to an empty string when it was never stored, and is still
                    // sent as a parameter.
                    String InsCode = (String) SharedPrefs.get("InsCode", "");
                    boolean IsTestIns = (boolean) SharedPrefs.get("IsTestIns", false);

                    // Any empty field stops here with a toast; the return leaves onClick entirely,
                    // not just the switch.
                    if (UserCode.isEmpty() || Phone.isEmpty() || Code.isEmpty()) {
                        ToastUtils.showShortToast(ForgetPswActivity.this, "请完善信息");
                        return;
                    }

                    OkHttpUtils.post().url(findPswUrl)
                            .addParams("InsCode", InsCode)
                            .addParams("UserCode", UserCode)
                            .addParams("Phone", Phone)
                            .addParams("Code", Code)
                            .addHeader("Referer", AppConfig.getReferer(this))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastUtils.showShortToast(ForgetPswActivity.this, "" + e);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // The server's msg is shown in both cases; only a ret of 0
                                    // also closes the screen.
                                    ServiceResult bean = new Gson().fromJson(response, ServiceResult.class);
                                    if (bean.getRet() == 0) {
                                        ToastUtils.showShortToast(ForgetPswActivity.this, bean.getMsg());
                                        finish();
                                    } else {
                                        ToastUtils.showShortToast(ForgetPswActivity.this, bean.getMsg());
                                    }
                                }
                            });
                }

                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
