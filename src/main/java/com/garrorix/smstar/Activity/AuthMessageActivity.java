/*
 * Shows the signed-in user's real-name status, bound phone and bank card, and links to the screens
 * that bind each one. Each resume either starts a background re-login, whose success callback runs
 * refreshAllData, or re-reads the token and secret from SharedPrefs and refreshes at once.
 * refreshAllData builds one timestamp, nonce and signature and shares them across three concurrent
 * POSTs. A verified auth-status reply chains a fourth request that fetches the ID card number. The
 * ID and bank card replies hide their bind buttons when the item is on record, so a failed or
 * empty reply leaves that button available.
 */
package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.dialog.AppConfig;
import app.ui.dialog.CommonDialog;
import app.ui.dialog.SharedPrefs;
import app.util.BackgroundExecutor;
import app.util.NetUtil;
import app.util.StringUtils;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.google.gson.Gson;
import com.garrorix.smstar.Bean.InsUserData;
import com.garrorix.smstar.Bean.QueryBandcards;
import com.garrorix.smstar.Bean.ServiceBaseRequest;
import com.garrorix.smstar.Bean.ServiceResult;
import com.garrorix.smstar.Bean.Sign;
import com.garrorix.smstar.Bean.Signs;
import com.garrorix.smstar.Bean.XUserModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;

//实名认证
//用户基本信息、绑定手机号、卡号信息
public class AuthMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Checked in refreshAllData before any request is sent; each request method builds its own
     * endpoint URL from it.
     */
    private String baseUrl;//接口基地址
    /**
     * authToken and secretKey are re-read from SharedPrefs on each resume that needs no login.
     * secretKey feeds computeSign, and authToken is sent as the Token header on every request.
     */
    private String insCode, authToken,  secretKey, isAuthedUrl;
    private String userInfoUrl;//查询绑定的手机号
    private String queryBankCardsUrl;//获取用户的银行卡列表
    /**
     * Read from SharedPrefs in initViews and sent as the user code in both the auth-status and
     * ID-card queries.
     */
    private String userName;

    private ImageView backView;
    private TextView usernameView, phoneView, idCardView, bankCardsView;
    private Button sendCodeButton, bindButton, bankCardButton;
    private LinearLayout phoneLayout;
    private String manInfoUrl;



    @Override
    public int getLayoutId() {
        return R.layout.myselfdata;
    }

    @Override
    protected void initViews() {
        insCode = (String) SharedPrefs.get("InsCode", "");
        baseUrl = AppConfig.getBaseUrl(AuthMessageActivity.this);
        userInfoUrl = AppConfig.getBaseUrl(AuthMessageActivity.this) + "/api/Account/GetUserInfo";
        manInfoUrl = AppConfig.getBaseUrl(AuthMessageActivity.this) + "/api/RealNameAuth/GetInfoForMan";
        isAuthedUrl = AppConfig.getBaseUrl(AuthMessageActivity.this) + "/api/RealNameAuth/IsAuthed";
        queryBankCardsUrl = AppConfig.getBaseUrl(AuthMessageActivity.this) + "/api/Account/QueryBankCards"; //请求查询银行卡列表

        // Callers opt in to the phone row with the relyPhone extra. Without it the row is hidden,
        // which also silences requestUserInfo's network-error message, because that handler checks
        // this row's visibility.
        boolean relyPhone = getIntent().getBooleanExtra("relyPhone", false);
        if (relyPhone) {
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }


        userName = (String) SharedPrefs.get("UserName", "");
        if (userName != null) {
            usernameView.setText(userName);
        }
    }

    @Override
    protected void initData() {
        backView = (ImageView) findViewById(R.id.back);
        phoneView = (TextView) findViewById(R.id.phone);
        usernameView = (TextView) findViewById(R.id.username);
        bankCardsView = (TextView) findViewById(R.id.bandcards);
        sendCodeButton = (Button) findViewById(R.id.sendcode);
        idCardView = (TextView) findViewById(R.id.IDcade);
        bindButton = (Button) findViewById(R.id.bind);
        bankCardButton = (Button) findViewById(R.id.bandid);
        phoneLayout = (LinearLayout) findViewById(R.id.llyt_phone_number);

        sendCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        bankCardButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The phone screen opens without finishing this one, so returning lands here again and
        // onResume refreshes the labels. The ID and bank card screens replace this screen instead.
        switch (v.getId()) {
            case R.id.sendcode:
                startActivity(new Intent(AuthMessageActivity.this, BindPhoneActivity.class));
                break;
            case R.id.bind:
                intent = new Intent(AuthMessageActivity.this, BindIDcadeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.bandid:
                intent = new Intent(AuthMessageActivity.this, BindbandcadeActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // needLogin picks between two paths. On re-login, requestLogin runs off the main
            // thread and the refresh then arrives through onLoginSucceeded. Otherwise the
            // credentials are re-read so that a token or key stored elsewhere is used for signing.
            if (NetUtil.needLogin(AuthMessageActivity.this)) {
                //重新登录
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        requestLogin();
                    }
                });
            } else {
                //刷新数据
                authToken = (String) SharedPrefs.get("token", "");
                secretKey = (String) SharedPrefs.get("secretKey", "");
                refreshAllData();
            }
        }
        catch (Exception e) {
            // A failure in the login check or in starting the requests is logged and shown as a
            // short toast instead of escaping from onResume.
            e.printStackTrace();
            Log.e("onResume异常", "Message:" + e.getMessage());
            ToastUtils.showShortToast(AuthMessageActivity.this, "onResume msg:" + e.getMessage());
        }
    }

    /**
     * Runs after requestLogin succeeds and triggers the same refresh that a resume without login
     * performs.
     */
    @Override
    public void onLoginSucceeded() {
        super.onLoginSucceeded();
        refreshAllData();
    }

    /**
     * Concatenates the nonce, the timestamp in decimal, then secretKey, and hashes the result with
     * AppConfig.digest. For example, nonce "abc", timestamp 1234 and key "k" give "abc1234k".
     * Reordering the parts changes every signature.
     */
    private String computeSign(long timeStamp, String nonstr) {
        String signData = nonstr + timeStamp + secretKey;
        String sign = AppConfig.digest(signData);
        return sign;
    }

    //刷新界面
    private void refreshAllData() {
        // Seconds, not milliseconds: 1234567 ms becomes 1234.
        long timeStamp = System.currentTimeMillis() / 1000;
        // A random UUID has 32 hex digits once its four hyphens are removed; the first 24 become
        // the nonce.
        String nonstr = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        String sign = computeSign(timeStamp, nonstr);
        // The URL check comes after signing but before any request, so a missing base address
        // sends nothing. The three requests below then run concurrently and their replies may
        // arrive in any order.
        if (baseUrl == null || StringUtils.isEmpty(baseUrl)) {
            ToastUtils.showShortToast(AuthMessageActivity.this, "用户中心地址配置不正确，请联系管理员");
            return;
        }
        //请求绑定的银行卡
        requestBankCards(timeStamp, nonstr, sign);
        //请求认证状态
        requestAuthStatus(userName, timeStamp, nonstr, sign);
        //请求绑定的手机号
        requestUserInfo(timeStamp, nonstr, sign);
    }

    //认证状态：未认证0/认证通过1/认证中2/认证失败3
    private void requestAuthStatus(String userName, long timeStamp, String nonstr, String sign) {
        // Sends user type 4 with the user code. The sign bean carries the seconds value as an int
        // alongside the nonce and the signature computed from the long value.
        XUserModel model = new XUserModel();
        XUserModel.DataBean dataBean = new XUserModel.DataBean();
        XUserModel.SignBean signBean = new XUserModel.SignBean();
        dataBean.setUserType(4);
        dataBean.setUserCode(userName);
        signBean.setNonstr(nonstr);
        signBean.setSign(sign);
        signBean.setTimeStamp((int) timeStamp);
        model.setData(dataBean);
        model.setSign(signBean);
        String json = new Gson().toJson(model);

        OkHttpUtils.postString()
                .url(isAuthedUrl)
                .addHeader("Token", authToken)
                .addHeader("Referer", AppConfig.getReferer(AuthMessageActivity.this))
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.e("isauthresponse: ", response + "**");
                            ServiceResult serviceResult = new Gson().fromJson(response, ServiceResult.class);
                            // A ret of 0 means the query itself succeeded; the auth state is then
                            // read from data.result.
                            if (serviceResult.getRet() == 0) {
                                int status = serviceResult.getData().getResult();
                                serviceResult.getData().getMessage();

                                //状态：未认证0/认证通过1/认证中2/认证失败3
                                switch (status) {
                                    // Status values outside 0 to 3 leave the label as it was. Only
                                    // statuses 1 and 2 hide the bind button, so an unverified or
                                    // failed user can still start binding.
                                    case 0://未认证
                                        idCardView.setText("未认证");
                                        break;
                                    case 1://认证通过
                                        idCardView.setText("已认证");
                                        // Reuses this refresh's timestamp, nonce and signature,
                                        // and takes the user code from the field. Its reply
                                        // replaces the verified text with the masked ID number.
                                        requestIdCardInfo(timeStamp, AuthMessageActivity.this.userName, nonstr, sign);
                                        bindButton.setVisibility(View.GONE);
                                        break;
                                    case 2://认证中
                                        idCardView.setText("正在认证");
                                        bindButton.setVisibility(View.GONE);
                                        break;
                                    case 3://认证失败
                                        idCardView.setText("认证失败");
                                        break;
                                }
                            }
                            else {
                                // Both branches set the same label; the toast adds the server
                                // message only when one is present.
                                if (!StringUtils.isEmpty(serviceResult.getMsg())) {
                                    idCardView.setText("未实名认证!!");
                                    ToastUtils.showShortToast(AuthMessageActivity.this, "查询实名认证结果失败:" + serviceResult.getMsg());
                                } else {
                                    idCardView.setText("未实名认证!!");
                                    ToastUtils.showShortToast(AuthMessageActivity.this, "查询实名认证结果失败");
                                }
                            }
                        }
                        catch (Exception e) {
                            // A malformed body, or a ret of 0 with no data object, lands here and
                            // shows the raw response in a dialog.
                            e.printStackTrace();
                            Log.e("RequestUserIsAuthed异常", "response:" + response);
                            showErrorDialog("response:" + response + ";RequestUserIsAuthed:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure also marks the ID as unverified, using a single !
                        // where a server-side failure uses !!.
                        Log.e("onError: ", call + "**" + e);
                        idCardView.setText("未实名认证!");
                        ToastUtils.showShortToast(AuthMessageActivity.this, "未连接上查询实名认证结果的服务:" + e.toString());
                    }
                });
    }

    //查询用户的实名认证信息
    private void requestIdCardInfo(long timeStamp, String UserName, String nonstr, String sign) {
        // Same body shape as the auth-status query, posted to the GetInfoForMan endpoint.
        String idCardInfoUrl = baseUrl + "/api/RealNameAuth/GetInfoForMan";
        XUserModel model = new XUserModel();
        XUserModel.DataBean dataBean = new XUserModel.DataBean();
        XUserModel.SignBean signBean = new XUserModel.SignBean();
        dataBean.setUserType(4);
        dataBean.setUserCode(UserName);
        signBean.setNonstr(nonstr);
        signBean.setSign(sign);
        signBean.setTimeStamp((int) timeStamp);
        model.setData(dataBean);
        model.setSign(signBean);
        String json = new Gson().toJson(model);
        OkHttpUtils.postString()
                .url(idCardInfoUrl)
                .addHeader("Token", authToken)
                .addHeader("Referer", AppConfig.getReferer(AuthMessageActivity.this))
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The view updates are posted to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Gson gson = new Gson();
                                    // An empty body and a body without data are reported with
                                    // separate toasts, and both leave the label showing the
                                    // verified text.
                                    if (response == null || response.isEmpty()) {
                                        ToastUtils.showShortToast(AuthMessageActivity.this, "获取服务器信息异常");
                                        return;
                                    }
                                    ServiceBaseRequest mReqNetInfo = gson.fromJson(response, ServiceBaseRequest.class);
                                    if (mReqNetInfo == null || mReqNetInfo.getData() == null) {
                                        ToastUtils.showShortToast(AuthMessageActivity.this, "数据解析异常");
                                        return;
                                    }
                                    // The number is shown through maskIdCard, and a blank number
                                    // clears the label. The bind button is hidden either way,
                                    // since this call only follows a verified status.
                                    if (!StringUtils.isEmpty(mReqNetInfo.getData().getIDCardNo())) {
                                        String idCard=mReqNetInfo.getData().getIDCardNo();
                                        idCardView.setText(maskIdCard(idCard));
                                    } else {
                                        idCardView.setText("");
                                    }
                                    bindButton.setVisibility(View.GONE);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("RequestUserInfoMan异常", "Message:" + e.getMessage());
                                    showErrorDialog("response:" + response + ";RequestUserInfoMan:" + e.getMessage());
                                }
                            }
                        });
                    }

                    // Shows only a toast; the label keeps the verified text.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortToast(AuthMessageActivity.this, e.getMessage());
                    }
                });
    }

    //获取用户的银行卡列表
    private void requestBankCards(long timeStamp, String nonstr, String sign) {
        // Posts only a sign object with no data section; the user is identified by the Token
        // header.
        String queryBankCardsUrl = baseUrl + "/api/Account/QueryBankCards"; //请求查询银行卡列表
        Signs signs = new Signs();
        Signs.SignBean signBean = new Signs.SignBean();
        signBean.setNonstr(nonstr);
        signBean.setSign(sign);
        signBean.setTimeStamp((int) timeStamp);
        signs.setSign(signBean);
        String json = new Gson().toJson(signs);
        OkHttpUtils.postString()
                .url(queryBankCardsUrl)
                .addHeader("Token", authToken)
                .addHeader("Referer", AppConfig.getReferer(AuthMessageActivity.this))
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    QueryBandcards queryBandcards = new Gson().fromJson(response, QueryBandcards.class);
                                    // Only the first card is shown, even when several are
                                    // returned. An empty list or a non-zero ret leaves the label
                                    // and the bank card button unchanged and shows no message.
                                    if (queryBandcards.getRet() == 0) {
                                        List<QueryBandcards.DataBean> beanList = queryBandcards.getData();
                                        if (beanList == null || beanList.isEmpty()) {
                                            return;
                                        }
                                        bankCardsView.setText(queryBandcards.getData().get(0).getCardNO());
                                        bankCardButton.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("RequestBandcards异常", "Message:" + e.getMessage());
                                    showErrorDialog("response:" + response + ";RequestBandcards:" + e.getMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network errors for the card query are only logged, unlike the other
                        // queries.
                        Log.e("onError: ", call + "**" + e);
                    }
                });
    }

    //获取用户绑定的手机号
    private void requestUserInfo(long timeStamp, String nonstr, String sign) {
        // The map wraps the sign under the top-level key Sign, giving {"Sign":{...}} with no data
        // section.
        String userInfoUrl = baseUrl + "/api/Account/GetUserInfo";


        Sign sign1 = new Sign();
        sign1.setNonstr(nonstr);
        sign1.setSign(sign);
        sign1.setTimeStamp((int) timeStamp);
        Map<String, Sign> signMap = new HashMap<>();
        signMap.put("Sign", sign1);
        String json = new Gson().toJson(signMap);

        OkHttpUtils.postString()
                .url(userInfoUrl)
                .addHeader("Token", authToken)
                .addHeader("Referer", AppConfig.getReferer(AuthMessageActivity.this))
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    InsUserData mInsUserData = new Gson().fromJson(response, InsUserData.class);
                                    //判断返回的情况
                                    if (mInsUserData.getRet() == 0) {
                                        //绑定手机号，界面进行替换
                                        String bindPhone = (String) mInsUserData.getData().getBindPhone();
                                        // A missing phone shows empty text rather than an error.
                                        phoneView.setText(bindPhone != null ? bindPhone : "");
                                    } else {//接口异常
                                        // The label is !! in both branches; the toast adds the
                                        // server message only when present.
                                        if (!StringUtils.isEmpty(mInsUserData.getMsg())) {
                                            phoneView.setText("!!");
                                            ToastUtils.showShortToast(AuthMessageActivity.this,"获取绑定手机号信息失败:" + mInsUserData.getMsg());
                                        } else {
                                            phoneView.setText("!!");
                                            ToastUtils.showShortToast(AuthMessageActivity.this,"获取绑定手机号信息失败");
                                        }

                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("RequestUserInfo异常：", "response:" + response);
                                    showErrorDialog("response:" + response + ";RequestUserInfo:" + e.getMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError: ", call + "**" + e);
                        // The network error is shown only when the phone row is visible, so
                        // screens opened without relyPhone stay silent.
                        if (phoneLayout.getVisibility() == View.VISIBLE) {
                            phoneView.setText("!");
                            ToastUtils.showShortToast(AuthMessageActivity.this,"未连接上查询绑定手机号的服务:" + e.toString());
                        }
                    }
                });
    }

    /**
     * The dialog's cancel button has an empty label and its click does nothing; confirm dismisses
     * the dialog.
     */
    private void showErrorDialog(String msg) {
        final CommonDialog dialog = new CommonDialog(AuthMessageActivity.this, msg, "", "确定") {
            @Override
            public void onCancelClicked() {
            }

            @Override
            public void onConfirmClicked() {
                dismiss();
            }
        };
        dialog.show();
    }

    //只展示身份证号的前4位,最后4位
    public static String maskIdCard(String idCard) {
        // Replaces each run of at least nine word characters with its first four characters, four
        // asterisks and its last four; the greedy \w+ makes the second group the final four. For
        // example, 1234567890123456 becomes 1234****3456. A run of eight or fewer characters is
        // returned unchanged, and null or empty input gives an empty string.
        if (!StringUtils.isEmpty(idCard)) {
            return idCard.replaceAll("(\\w{4})\\w+(\\w{4})", "$1****$2");
        }
        return "";
    }
}
