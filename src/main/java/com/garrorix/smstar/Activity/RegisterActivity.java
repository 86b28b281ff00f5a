/*
 * Registers a new user account, with a WebView beside the form that loads the web registration
 * page for the stored institution code. The user first requests a phone verification code, then
 * submits name, phone, code, password and invite code to the server. initData binds the views and
 * click handlers. initViews reads those bound fields, so it must run after initData; it builds the
 * endpoint URLs, adjusts the form for test institutions and configures the WebView. Both requests
 * send a Referer header set to the web base URL and parse the reply as a ServiceResult, where a
 * ret of 0 means success.
 */
package com.garrorix.smstar.Activity;

import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.google.gson.Gson;
import com.garrorix.smstar.Bean.ServiceResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import app.util.ActivityHelper;
import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private WebView webView;

    private ImageView backButton;
    private EditText usernameField;
    private EditText phoneField;
    private EditText phoneCodeField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText inviteCodeField;
    private Button sendCodeButton;
    private Button findPasswordButton;

    /**
     * Made visible only when the stored IsTestIns flag is false; initViews never hides it.
     */
    private LinearLayout codeLayout;

    // Endpoints for sending code and registering
    private String sendCodeUrl;
    /**
     * Both URLs are built in initViews from the AppConfig API base, so they stay null until
     * initViews has run.
     */
    private String registerUrl;

    /**
     * Holds the current 60 s resend countdown, or null before the first successful code request.
     * It is replaced on each success and cancelled in onDestroy so its callbacks never touch the
     * button after the screen is gone.
     */
    private CountDownTimer timer;

    @Override
    public int getLayoutId() {
        return  R.layout.registerlayout;
    }

    @Override
    protected void initViews() {
        // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens, so the
        // WebView and form keep their layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
//基础数据
        sendCodeUrl = AppConfig.getApiUrl(this) + "/api/login/SendVerifyCodeToPhone/";
        registerUrl = AppConfig.getApiUrl(this) + "/api/register/RegisterInsUser/";
        // The casts assume these keys were stored as a boolean and a String; when a key is absent
        // its default is used.
        boolean isTestIns = (boolean) SharedPrefs.get("IsTestIns", false);
        String code = (String) SharedPrefs.get("InsCode", "");

//重要的判断
        if(isTestIns){
            // Test institutions get a fixed username that cannot be focused or edited.
            usernameField.setText("模拟");
            usernameField.setFocusable(false);
        }else{
            codeLayout.setVisibility(View.VISIBLE);
        }

//网页视图区域
        String targetUrl = AppConfig.getWebUrl(this) + "/#/register?insCode=" + code;

        WebSettings webSettings = webView.getSettings();
        //WebView加载web资源
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);//控制图片加载
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置JS是否可以通过window.open()自动打开窗口
        webSettings.setLoadsImagesAutomatically(true);//控制图片加载
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置内容适配屏
        webSettings.setPluginState(WebSettings.PluginState.ON);//播放flash的设置
        webSettings.setSupportZoom(true);//设置是否支持缩放
        webSettings.setEnableSmoothTransition(true);//设置是否启动流畅切换
        webSettings.setUseWideViewPort(true);//设置是否使用宽视口
        //把WebView和加载进来的页面关联起来
        webView.setWebChromeClient(new WebChromeClient());
        // Both branches keep link navigation inside this WebView. From API 26, returning false
        // lets the WebView load the URL itself; below that, the URL is loaded explicitly and true
        // marks it as handled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Build.VERSION.SDK_INT >= 26) {
                    return false;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        // The stored institution code travels as the insCode query parameter, e.g. a code ABC
        // gives <web base>/#/register?insCode=ABC.
        webView.loadUrl(targetUrl);
    }

    /**
     * Binds every view that initViews dereferences (webView, usernameField, codeLayout), so it
     * must run before initViews.
     */
    @Override
    protected void initData() {
        ActivityHelper.applyWindowStyle(this);

        //-------所有可修改的view------
        webView = findViewById(R.id.register_web);
        backButton = findViewById(R.id.back);
        usernameField = findViewById(R.id.edt_username);
        phoneField = findViewById(R.id.edt_phone);
        phoneCodeField = findViewById(R.id.edt_phone_code);
        sendCodeButton = findViewById(R.id.btn_send_code);
        passwordField = findViewById(R.id.edt_psw);
        confirmPasswordField = findViewById(R.id.edt_again_psw);
        findPasswordButton = findViewById(R.id.find_psw);
        codeLayout = findViewById(R.id.ll_code);
        inviteCodeField = findViewById(R.id.edt_code);

        //-------view 事件处理--------
        findPasswordButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The ids match the three views given this listener in initData; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.btn_send_code:
                String phone = phoneField.getText().toString();
                // An empty phone field sends no request and shows no message.
                if (phone==null||phone.equals("")) return;
                // The request is asynchronous and the callbacks run later. Only the response path
                // gives user feedback; network errors are only logged.
                OkHttpUtils.post().url(sendCodeUrl)
                        .addParams("phone",phone)
                        .addHeader("Referer",AppConfig.getWebUrl(this))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e("onError: ",""+e);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.e("onResponse: ",response);
                                ServiceResult result = new Gson().fromJson(response,ServiceResult.class);
                                // Any nonzero ret is a refusal: the server message is toasted and
                                // no countdown starts, so the button stays enabled for another
                                // try.
                                if (result.getRet() != 0) {
                                    ToastUtils.showShortToast(RegisterActivity.this,result.getMsg());
                                    return;
                                }
                                //开始一个60s发送周期
                                if (timer != null) timer.cancel();
                                sendCodeButton.setEnabled(false);
                                // Runs 60000 ms with a tick every 1000 ms. onTick shows whole
                                // seconds left by integer division, e.g. 42700 ms shows 42.
                                // onFinish restores the label and re-enables the button.
                                timer = new CountDownTimer(60000,1000){
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // 每秒执行一次
                                        sendCodeButton.setText(""+millisUntilFinished/1000);
                                    }

                                    @Override
                                    public void onFinish() {
                                        sendCodeButton.setText("发送验证码");
                                        sendCodeButton.setEnabled(true);
                                    }
                                }.start();

                                ToastUtils.showShortToast(RegisterActivity.this,result.getMsg());
                            }
                        });
                break;
            case R.id.find_psw:
                String username = usernameField.getText().toString();
                String phoneText = phoneField.getText().toString();
                String code = phoneCodeField.getText().toString();
                String password = passwordField.getText().toString();
                String passwordAgain = confirmPasswordField.getText().toString();

                // The institution code comes from SharedPrefs, not the form. The invite code is
                // sent as whatever text its field holds, even when its row is hidden.
                String originCode = (String) SharedPrefs.get("InsCode","");
                String inviteCode = inviteCodeField.getText().toString();

                boolean isTestIns = (boolean)SharedPrefs.get("IsTestIns",false);

                // 密码至少8位，且需包含大写字母、小写字母和数字
                int pwdLen = password.length();
                // Each check needs only one matching character anywhere. abcDEF12 passes all three
                // checks, while abcdefgh fails the uppercase and digit checks; aB3 has every kind
                // but is rejected for length 3.
                boolean upper = password.matches(".*[A-Z]+.*");
                boolean lower = password.matches(".*[a-z]+.*");
                boolean newNum = password.matches(".*[0-9].*");
                Log.e("matches: ",""+upper+lower+newNum);
                if (pwdLen < 8 || !upper || !lower || !newNum){
                    ToastUtils.showShortToast(this,"请输入正确格式的密码");
                    return;
                }

                if (username==null||phoneText==null||code==null||passwordAgain==null) return;
                // The mismatch check comes after the format check, so a badly formatted password
                // reports the format message first.
                if(!password.equals(passwordAgain)){
                    ToastUtils.showShortToast(RegisterActivity.this,"两次输入密码不一致");
                    return;
                }
                OkHttpUtils.post().url(registerUrl)
                        .addParams("insCode",originCode)
                        .addParams("inviteCode",inviteCode)
                        .addParams("name",username)
                        .addParams("phone",phoneText)
                        .addParams("code",code)
                        .addParams("pwd",password)
                        .addHeader("Referer",AppConfig.getWebUrl(this))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e("onError: ",""+e);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                ServiceResult result = new Gson().fromJson(response,ServiceResult.class);
                                // Success toasts the server message and closes the screen; any
                                // other ret toasts the message and leaves the form filled in for
                                // correction.
                                if (result.getRet()==0){
                                    ToastUtils.showShortToast(RegisterActivity.this,result.getMsg());
                                    RegisterActivity.this.finish();
                                }else{
                                    ToastUtils.showShortToast(RegisterActivity.this,result.getMsg());
                                }
                                Log.e("onResponse: ",response);
                            }
                        });
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the timer, blank the page and history, detach the WebView from its
        // parent before destroy(), then drop the reference. The ViewGroup cast expects the WebView
        // to still be attached.
        if (timer != null) timer.cancel();
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
