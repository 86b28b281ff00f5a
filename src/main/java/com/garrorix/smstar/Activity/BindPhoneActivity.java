/*
 * Lets the user bind a phone number: one button asks the server to send a verification code, and
 * save posts the number and code in a signed JSON body. A signature is built once in initViews and
 * rebuilt on each save click. authToken is read at start and read again by onLoginSucceeded after
 * the background re-login that initViews may start. A successful send starts the timer on the send
 * button, which onDestroy cancels. A successful bind opens the real-name screen and finishes this
 * one.
 */
package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;
import app.util.BackgroundExecutor;
import app.util.NetUtil;
import app.util.ToastUtils;
import util.TradeFragment;

import com.dalhwkhw.moni.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.garrorix.smstar.Bean.PhoneBean;
import com.garrorix.smstar.Bean.Sendbind;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;

//绑定手机号
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private String authToken;
    /**
     * nonce, sign and timestamp are rebuilt together on each save, because the signature only
     * matches the exact nonce and timestamp sent with it.
     */
    private String nonce;
    private String sign;
    private String secretKey;
    private long timestamp;
    private String sendCodeUrl, bindPhoneUrl;
    private EditText phoneEditText, codeEditText;
    private Button sendCodeButton, saveButton;
    private ImageView backView;
    /**
     * Holds the timer from the latest successful code send; it stays null until a send succeeds.
     */
    private TradeFragment timer;


    @Override
    public int getLayoutId() {
        return R.layout.bindlayout;
    }

    @Override
    protected void initViews() {
        // This URL ends with a slash and is called with a form parameter, not a JSON body.
        sendCodeUrl = AppConfig.getBaseUrl(BindPhoneActivity.this) + "/api/login/SendVerifyCodeToPhone/";
        bindPhoneUrl = AppConfig.getBaseUrl(BindPhoneActivity.this) + "/api/Account/BindPhone";


        authToken = (String) SharedPrefs.get("token", "");
        // Seconds since the epoch, plus a 24-hex-digit nonce from a random UUID, hashed together
        // with the secret as nonce + timestamp + secretKey, the same layout the real-name screen
        // uses.
        timestamp = System.currentTimeMillis() / 1000;
        secretKey = (String) SharedPrefs.get("secretKey", "");
        nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        sign = AppConfig.digest(nonce + timestamp + secretKey);
        // When a login is needed, the token read above may be out of date; onLoginSucceeded reads
        // it again.
        if (NetUtil.needLogin(BindPhoneActivity.this)) {
            //重新登录
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    requestLogin();
                }
            });
        }


    }

    @Override
    protected void initData() {
        backView = (ImageView) findViewById(R.id.back);
        phoneEditText = (EditText) findViewById(R.id.phonenumber);
        codeEditText = (EditText) findViewById(R.id.code);
        sendCodeButton = (Button) findViewById(R.id.sendcode);
        saveButton = (Button) findViewById(R.id.save);

        sendCodeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null when no code send has succeeded.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendcode:
                String phoneNum = phoneEditText.getText().toString();

                // No Token header or signature is sent here, and the phone text goes out as
                // entered, even when empty.
                OkHttpUtils.post().url(sendCodeUrl)
                        .addParams("phone", phoneNum)
                        .addHeader("Referer", AppConfig.getReferer(BindPhoneActivity.this))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                PhoneBean result = new Gson().fromJson(response, PhoneBean.class);
                                if (result.getRet() != 0) {
                                    ToastUtils.showShortToast(BindPhoneActivity.this, "验证码发送失败:" + result.getMsg());
                                    return;
                                }
                                ToastUtils.showShortToast(BindPhoneActivity.this, "验证码已发送");
                                // The countdown on sendCodeButton starts only when the server
                                // accepts the send, so a failed send leaves the button usable at once.
                                timer = new TradeFragment(sendCodeButton, 60000L, 1000L);
                                timer.start();
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.showShortToast(BindPhoneActivity.this, "验证码发送失败:" + e.toString());
                            }
                        });
                break;
            case R.id.save:
                //every request refresh sign
                timestamp = System.currentTimeMillis() / 1000;
                // The secret is re-read as well, so a key stored by a re-login is used for
                // signing.
                secretKey = (String) SharedPrefs.get("secretKey", "");
                nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                sign = AppConfig.digest(nonce + timestamp + secretKey);
                String mPhoneNumber = phoneEditText.getText().toString();
                String mMessageCode = codeEditText.getText().toString();
                Sendbind.DataBean dataBean = new Sendbind.DataBean();
                Sendbind.SignBean signBean = new Sendbind.SignBean();
                // The body carries the same seconds value, nonce and signature that were just
                // combined.
                signBean.setTimeStamp((int) timestamp);
                signBean.setNonstr(nonce);
                signBean.setSign(sign);
                dataBean.setCode(mMessageCode);
                dataBean.setPhone(mPhoneNumber);
                Sendbind sendbind = new Sendbind();
                sendbind.setData(dataBean);
                sendbind.setSign(signBean);
                String s = new Gson().toJson(sendbind);
                Log.e("onClick: ", s);
                OkHttpUtils.postString()
                        .addHeader("Token", authToken)
                        .addHeader("Referer", AppConfig.getReferer(BindPhoneActivity.this))
                        .url(bindPhoneUrl)
                        .content(s)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                Log.e("onResponse: ", response);
                                final Gson gson = new Gson();
                                PhoneBean mPhoneNumberBean = null;
                                // A parse failure is only logged. It, and a reply that Gson maps
                                // to null, both end in the generic failure toast below.
                                try {
                                    mPhoneNumberBean = gson.fromJson(response, PhoneBean.class);
                                } catch (JsonParseException e) {
                                    Log.e("onResponse: ", e.toString());
                                }
                                if (mPhoneNumberBean == null) {
                                    ToastUtils.showShortToast(BindPhoneActivity.this, "申请绑定手机号失败");
                                    return;
                                }
                                // On success, the real-name screen is started and this one
                                // finished. The server's msg is toasted in both the success and
                                // the failure case.
                                if (mPhoneNumberBean.getRet() == 0) {
                                    //绑定手机号成功,跳转到实名认证页面
                                    Intent updataIntent = new Intent(BindPhoneActivity.this, AuthMessageActivity.class);
                                    startActivity(updataIntent);
                                    finish();
                                }
                                ToastUtils.showShortToast(BindPhoneActivity.this, "" + mPhoneNumberBean.getMsg());
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Only network failures reach here; a server rejection arrives
                                // through onResponse with a non-zero ret.
                                ToastUtils.showShortToast(BindPhoneActivity.this, "未连接上申请绑定手机号服务:" + e.toString());
                            }
                        });
                break;

            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Refreshes the token after requestLogin, so the next save sends the new one.
     */
    @Override
    public void onLoginSucceeded() {
        super.onLoginSucceeded();
        authToken = (String) SharedPrefs.get("token", "");
    }
}
