/*
 * Lets the signed-in user bind a bank card: a screen is filled in through a chain of server-loaded
 * pick lists, then a signed JSON bind request is posted. On start, it fires an
 * authentication-status check and loads the bank and province lists. Picking a province loads its
 * cities, and picking a city loads the branches for the chosen bank, province and city. Each pick
 * clears the fields below it, so the chain is always filled top-down: bank, province, city,
 * branch. The name label doubles as the auth state, and the submit handler refuses to send while
 * it holds a status text instead of a real name. The bind request carries that label as the
 * account name, plus a nonce/timestamp signature built from values in SharedPrefs.
 */
package com.garrorix.smstar.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.BackgroundExecutor;
import app.util.NetUtil;
import app.util.StringUtils;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.utils.Config;
import com.google.gson.Gson;
import com.garrorix.smstar.Bean.AddBankCard;
import com.garrorix.smstar.Bean.GetBankName;
import com.garrorix.smstar.Bean.ResponsesAdd;
import com.garrorix.smstar.Bean.ServiceBaseRequest;
import com.garrorix.smstar.Bean.ServiceResult;
import com.garrorix.smstar.Bean.XUserModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

/**
 * Activity for the card-binding screen; it keeps the downloaded pick lists and the current
 * selection state in fields that the click handlers, popup listeners and network callbacks all
 * read and write.
 */
public class BindbandcadeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView userNameView;
    private TextView bankView;
    private TextView provinceView;
    private TextView cityView;
    private TextView openBandView;
    private EditText openBandEdit;
    private Button loginButton;

    /**
     * Each list is null until its load request succeeds, and a later successful load replaces it
     * wholesale. provinceList and bankList are loaded once from initViews; cityList and branchList
     * are reloaded on every province or city pick.
     */
    private List<GetBankName.DataBean> provinceList;
    private List<GetBankName.DataBean> bankList;
    private List<GetBankName.DataBean> branchList;
    private List<GetBankName.DataBean> cityList;

    private EditText cardNumberEdit;
    private String userName;
    private String realNameUrl;
    private String isAuthedUrl;
    private String bankNameUrl;
    private String provAreaUrl;
    private String cityAreaUrl;
    private String orgaNameUrl;
    private String bindCardUrl;
    /**
     * Set only from the city popup (type 3), to the picked city's code, and sent as PaymNumb by
     * bindBankCard. It stays null until a city with a non-null code has been picked.
     */
    String branchCode;
    /**
     * True while the picked bank's code is "5000". In that mode the branch is typed into
     * openBandEdit rather than chosen from the branch popup, and submit reads the edit field
     * instead of the label.
     */
    private boolean useManualBank;

    @Override
    public int getLayoutId() {
        return R.layout.bandcardlayout;
    }

    @Override
    protected void initViews() {
        // All endpoint URLs share the base URL from AppConfig and are fixed for the life of the
        // activity.
        realNameUrl = AppConfig.getBaseUrl(this) + "/api/RealNameAuth/GetInfoForMan";
        isAuthedUrl = AppConfig.getBaseUrl(this) + "/api/RealNameAuth/IsAuthed";
        bankNameUrl = AppConfig.getBaseUrl(this) + "/api/login/GetBankName";
        provAreaUrl = AppConfig.getBaseUrl(this) + "/api/login/GetProvArea";
        cityAreaUrl = AppConfig.getBaseUrl(this) + "/api/login/GetCityArea";
        orgaNameUrl = AppConfig.getBaseUrl(this) + "/api/login/GetOrgaName";
        bindCardUrl = AppConfig.getBaseUrl(this) + "/api/Account/BindBankCard";
        // The stored user name is the user code sent to the auth-status and real-name endpoints.
        userName = (String) SharedPrefs.get("UserName", "");
        // These three calls only start asynchronous requests, so their responses can arrive in any
        // order; bank and province clicks before the responses arrive show the "no data" toast.
        dispatchRequest("IsAuthed", "", "", "", "", "", "");
        dispatchRequest("GetBankName", "", "", "", "", "", "");
        dispatchRequest("GetProvArea", "", "", "", "", "", "");
        // The login request runs off the main thread, and only when a network is available. Its
        // success path, onLoginSucceeded, repeats the auth check so the name label reflects the
        // fresh session.
        if (NetUtil.isNetworkAvailable(this)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    requestLogin();
                }
            });
        }
    }

    /**
     * Sets the alpha of this activity's whole window; showPopup calls it with 1, keeping the
     * window fully opaque behind the popup.
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = bgAlpha;
        getWindow().setAttributes(params);
    }

    /**
     * Routes a request by its type string; an empty or unknown type does nothing. Only
     * BindBankCard uses the account, bank, card, city, province and branch arguments; the other
     * types ignore them, so callers pass empty strings.
     */
    public void dispatchRequest(String requestType, String accountName, String bankName, String number, String cityName, String provinceName, String branchName) {
        if (!TextUtils.isEmpty(requestType)) {
            if (requestType.equals("IsAuthed")) {
                // The three signed types build the same sign block. The timestamp is in seconds.
                // The nonce is the first 24 of the 32 hex characters of a dashless random UUID.
                // The signed text is nonce, timestamp and secret key concatenated; for example,
                // nonce N and timestamp 1234567890 give N + "1234567890" + secretKey.
                long timeStamp = System.currentTimeMillis() / 1000;
                String token = (String) SharedPrefs.get("token", "");
                String secretKey = (String) SharedPrefs.get("secretKey", "");
                String nonstr = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                String sign = AppConfig.computeSign(nonstr + timeStamp + secretKey);
                checkAuthStatus(token, userName, nonstr, sign, timeStamp);
            } else if (requestType.equals("GetBankName")) {
                loadBankNames();
            } else if (requestType.equals("GetProvArea")) {
                loadProvinces();
            } else if (requestType.equals("GetInfoForMan")) {
                long timeStamp = System.currentTimeMillis() / 1000;
                String token = (String) SharedPrefs.get("token", "");
                String secretKey = (String) SharedPrefs.get("secretKey", "");
                String nonstr = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                String sign = AppConfig.computeSign(nonstr + timeStamp + secretKey);
                loadRealName(token, userName, nonstr, sign, timeStamp);
            } else if (requestType.equals("BindBankCard")) {
                long timeStamp = System.currentTimeMillis() / 1000;
                String token = (String) SharedPrefs.get("token", "");
                String secretKey = (String) SharedPrefs.get("secretKey", "");
                String nonstr = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                String sign = AppConfig.computeSign(nonstr + timeStamp + secretKey);
                bindBankCard(token, nonstr, sign, timeStamp, accountName, bankName, number, cityName, provinceName, branchName);
            }
        }
    }

    /**
     * Binds the views and registers this activity as the click listener for all six clickable
     * views. The branch starts in pick-list mode: the label is visible and the edit field hidden,
     * matching useManualBank's initial false.
     */
    @Override
    protected void initData() {
        backView = findViewById(R.id.back);
        userNameView = findViewById(R.id.username);
        bankView = findViewById(R.id.ed_band);
        provinceView = findViewById(R.id.ed_ProvArea);
        cityView = findViewById(R.id.ed_city);
        openBandView = findViewById(R.id.open_band);
        openBandView.setVisibility(View.VISIBLE);
        openBandEdit = findViewById(R.id.open_band_et);
        openBandEdit.setVisibility(View.GONE);
        cardNumberEdit = findViewById(R.id.bandidcard);
        loginButton = findViewById(R.id.btn_login);

        loginButton.setOnClickListener(this);
        openBandView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        bankView.setOnClickListener(this);
        provinceView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Holds the name label's text for the submit case only.
        String userNameStr;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Picking a bank invalidates everything below it, so the province, city and both
            // branch fields are cleared as soon as the popup opens, before any item is chosen.
            // They are also cleared when the list is missing.
            case R.id.ed_band:
                if (bankList != null && !bankList.isEmpty()) {
                    Log.e("onClick: ", bankList + "");
                    showPopup(bankList, bankView, 1);
                } else {
                    ToastUtils.showShortToast(this, " 无数据");
                }
                provinceView.setText("");
                cityView.setText("");
                openBandView.setText("");
                openBandEdit.setText("");
                break;
            // Province needs a bank first. The downstream fields are cleared only when the popup
            // is shown; an empty list breaks out early and leaves them as they were.
            case R.id.ed_ProvArea:
                if (StringUtils.isEmpty(bankView.getText().toString())) {
                    ToastUtils.showShortToast(this, " 请先选择所属银行");
                } else {
                    if (provinceList != null && !provinceList.isEmpty()) {
                        showPopup(provinceList, provinceView, 2);
                    } else {
                        ToastUtils.showShortToast(this, " 无数据");
                        break;
                    }
                    cityView.setText("");
                    openBandView.setText("");
                    openBandEdit.setText("");
                }
                break;
            // City needs a province first, and cityList comes from the last loadCities response.
            // Only the branch fields are cleared, and only when the popup is shown.
            case R.id.ed_city:
                if (StringUtils.isEmpty(provinceView.getText().toString())) {
                    ToastUtils.showShortToast(this, " 请先选择所属省份");
                } else {
                    if (cityList != null && !cityList.isEmpty()) {
                        showPopup(cityList, cityView, 3);
                    } else {
                        ToastUtils.showShortToast(this, " 无数据");
                        break;
                    }
                    openBandView.setText("");
                    openBandEdit.setText("");
                }
                break;
            // Branch needs a city first. Whether the branch list exists depends on the
            // loadBranches call triggered by the city pick having returned successfully.
            case R.id.open_band:
                if (StringUtils.isEmpty(cityView.getText().toString())) {
                    ToastUtils.showShortToast(this, " 请先选择所属县市");
                } else {
                    if (bankList != null &&provinceList != null && cityList != null){
                        // the branch name is typed into the edit field in manual mode
                        if (useManualBank)
                            return;
                        else if (branchList != null)
                            showPopup(branchList, openBandView, 4);
                        else
                            ToastUtils.showShortToast(this, " 无数据");
                    }else
                        ToastUtils.showShortToast(this, " 无数据");
                }
                break;
            // Gathers every field and validates them in a fixed order; only the first failing
            // check is reported as a toast.
            case R.id.btn_login:
                String cardNum = cardNumberEdit.getText().toString();
                userNameStr = userNameView.getText().toString();
                String belongsBanks = bankView.getText().toString();
                String belongsProvince = provinceView.getText().toString();
                String belongsCity = cityView.getText().toString();
                // In manual mode the branch name comes from the edit field; otherwise it comes
                // from the label set by the branch popup.
                String openBand = useManualBank ? openBandEdit.getText().toString() : openBandView.getText().toString();
                // These three labels must match the texts checkAuthStatus writes for results 0, 2
                // and 3. The "!" and "!!" markers and an empty label are rejected as well; any
                // other label, including the real name, passes this check. The label text is then
                // sent as the account name.
                if (userNameStr.equals("未认证") || userNameStr.equals("正在认证") || userNameStr.equals("认证失败")
                        || userNameStr.equals("!") || userNameStr.equals("!!") || StringUtils.isEmpty(userNameStr)) {
                    ToastUtils.showShortToast(this, "请先认证身份信息");
                } else if (StringUtils.isEmpty(cardNum)) {
                    ToastUtils.showShortToast(this, "银行卡号不能为空");
                } else if (StringUtils.isEmpty(belongsBanks)) {
                    ToastUtils.showShortToast(this, "所属银行不能为空");
                } else if (StringUtils.isEmpty(belongsProvince)) {
                    ToastUtils.showShortToast(this, "省份不能为空");
                } else if (StringUtils.isEmpty(belongsCity)) {
                    ToastUtils.showShortToast(this, "市/县不能为空");
                } else if (StringUtils.isEmpty(openBand)) {
                    ToastUtils.showShortToast(this, "支行名称不能为空");
                } else {
                    // All checks passed, so the bind request is sent. The city code stored in
                    // branchCode is added inside bindBankCard, not passed here.
                    dispatchRequest("BindBankCard", userNameStr, belongsBanks, cardNum, belongsCity, belongsProvince, openBand);
                }
                break;
            default:
                ToastUtils.showShortToast(this, "查看信息是否完整");

        }
    }

    /**
     * Builds the bind body as a data object plus a sign object, serializes it with Gson, and posts
     * it as JSON with the session token and referer headers. PaymNumb comes from the branchCode
     * field rather than from a parameter, so it reflects the last city picked.
     */
    private void bindBankCard(String token, String nonstr, String sign, long timeStamp, String bankAccountName, String bankName, String cardNO, String cityName, String provinceName, String subbranchName) {
        AddBankCard addBankCard = new AddBankCard();
        AddBankCard.DataBean dataBean = new AddBankCard.DataBean();
        AddBankCard.SignBean signBean = new AddBankCard.SignBean();

        dataBean.setBankAccountName(bankAccountName);
        dataBean.setBankName(bankName);
        dataBean.setCardNO(cardNO);
        dataBean.setCityName(cityName);
        dataBean.setPaymNumb(branchCode);
        dataBean.setProvinceName(provinceName);
        dataBean.setSubbranchName(subbranchName);

        signBean.setNonstr(nonstr);
        signBean.setSign(sign);
        signBean.setTimeStamp((int) timeStamp);

        addBankCard.setData(dataBean);
        addBankCard.setSign(signBean);

        Gson gson = new Gson();
        String postString = gson.toJson(addBankCard);

        OkHttpUtils
                .postString()
                .url(bindCardUrl)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("Token", token)
                .addHeader("Referer", AppConfig.getReferer(this))
                .content(postString)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortToast(BindbandcadeActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A ret of 0 means success: the server message is shown,
                        // AuthMessageActivity is started, and this screen is finished so back does
                        // not return to the filled form. Any other ret only shows the server
                        // message, leaving the form intact for another try.
                        ResponsesAdd responsesAdd = new Gson().fromJson(response, ResponsesAdd.class);
                        if (responsesAdd.getRet() == 0) {
                            responsesAdd.getData();
                            ToastUtils.showShortToast(BindbandcadeActivity.this, responsesAdd.getMsg());
                            Intent intent = new Intent(BindbandcadeActivity.this, AuthMessageActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showShortToast(BindbandcadeActivity.this, responsesAdd.getMsg());
                        }
                    }
                });
    }

    /**
     * Posts with no parameters and stores the full bank list on success. A connection failure
     * shows a toast, and a non-zero ret shows the server message.
     */
    private void loadBankNames() {
        OkHttpUtils
                .post()
                .url(bankNameUrl)
                .addHeader("Referer", AppConfig.getReferer(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError: ", call + "**" + e);
                        ToastUtils.showShortToast(BindbandcadeActivity.this, "未连接上查询银行信息的服务");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        GetBankName getBankName = new Gson().fromJson(response, GetBankName.class);
                        if (getBankName.getRet() == 0) {
                            bankList = getBankName.getData();
                        } else {
                            ToastUtils.showShortToast(BindbandcadeActivity.this, getBankName.getMsg());
                        }
                    }
                });
    }

    /**
     * Loads the province list the same way as loadBankNames, prefixing a failure message when the
     * server sends one and using a plain failure text when it doesn't.
     */
    private void loadProvinces() {
        OkHttpUtils.post().url(provAreaUrl).addHeader("Referer", AppConfig.getReferer(this)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("onError: ", call + "**" + e);
                ToastUtils.showShortToast(BindbandcadeActivity.this, "未连接上查询省份信息服务");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("ProvArea: ", response + "**");
                GetBankName getBankName = new Gson().fromJson(response, GetBankName.class);
                if (getBankName.getRet() == 0) {
                    provinceList = getBankName.getData();
                } else {
                    if (!StringUtils.isEmpty(getBankName.getMsg())) {
                        ToastUtils.showShortToast(BindbandcadeActivity.this, "查询省份信息失败:" + getBankName.getMsg());
                    } else {
                        ToastUtils.showShortToast(BindbandcadeActivity.this, "查询省份信息失败");
                    }
                }
            }
        });
    }

    /**
     * Asks for the cities of one province by its code, and replaces cityList on success. A
     * connection failure is only logged, with no toast.
     */
    private void loadCities(String provId) {
        OkHttpUtils
                .post()
                .url(cityAreaUrl)
                .addHeader("Referer", AppConfig.getReferer(this))
                .addParams("provId", provId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError: ", call + "**" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        GetBankName getBankName = new Gson().fromJson(response, GetBankName.class);
                        if (getBankName.getRet() == 0) {
                            cityList = getBankName.getData();
                        } else {
                            ToastUtils.showShortToast(BindbandcadeActivity.this, getBankName.getMsg());
                        }
                    }
                });
    }

    /**
     * Posts the user code with user type 4 and the sign block, then turns the server's result into
     * the name label. Results 0, 2 and 3 write status texts that the submit check rejects. Result
     * 1 starts GetInfoForMan, which writes the real name. Any other result leaves the label
     * unchanged.
     */
    private void checkAuthStatus(String token, String userCode, String nonstr, String sign, long timeStamp) {
        XUserModel xUserModel = new XUserModel();
        XUserModel.DataBean dataBean = new XUserModel.DataBean();
        XUserModel.SignBean signBean = new XUserModel.SignBean();
        dataBean.setUserType(4);
        dataBean.setUserCode(userCode);
        signBean.setNonstr(nonstr);
        signBean.setSign(sign);
        signBean.setTimeStamp((int) timeStamp);
        xUserModel.setData(dataBean);
        xUserModel.setSign(signBean);
        Gson gson = new Gson();
        String postString = gson.toJson(xUserModel);

        OkHttpUtils
                .postString()
                .url(isAuthedUrl)
                .addHeader("Token", token)
                .addHeader("Referer", AppConfig.getReferer(this))
                .content(postString)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError: ", call + "**" + e);
                        // "!" marks a connection failure and "!!" a non-zero ret; both are in the
                        // submit rejection list, so binding stays blocked until a later check
                        // succeeds.
                        userNameView.setText("!");
                        ToastUtils.showShortToast(BindbandcadeActivity.this, "未连接上查询验证结果的服务");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("isauthresponse: ", response + "**");
                        ServiceResult serviceResult = new Gson().fromJson(response, ServiceResult.class);
                        if (serviceResult.getRet() == 0) {
                            int result = serviceResult.getData().getResult();
                            serviceResult.getData().getMessage();
                            switch (result) {
                                case 0:
                                    userNameView.setText("未认证");
                                    break;
                                case 1:
                                    dispatchRequest("GetInfoForMan", "", "", "", "", "", "");
                                    break;
                                case 2:
                                    userNameView.setText("正在认证");
                                    break;
                                case 3:
                                    userNameView.setText("认证失败");
                                    break;
                            }
                        } else {
                            ToastUtils.showShortToast(BindbandcadeActivity.this, serviceResult.getMsg());
                            userNameView.setText("!!");
                        }
                    }
                });
    }

    /**
     * Same request body as checkAuthStatus, sent to the real-name endpoint; the returned real name
     * becomes the label text, which submit then sends as the account name.
     */
    private void loadRealName(String token, String userCode, String nonstr, String sign, long timeStamp) {
        XUserModel xUserModel = new XUserModel();
        XUserModel.DataBean dataBean = new XUserModel.DataBean();
        XUserModel.SignBean signBean = new XUserModel.SignBean();
        dataBean.setUserType(4);
        dataBean.setUserCode(userCode);
        signBean.setNonstr(nonstr);
        signBean.setSign(sign);
        signBean.setTimeStamp((int) timeStamp);
        xUserModel.setData(dataBean);
        xUserModel.setSign(signBean);
        Gson gson = new Gson();
        String postString = gson.toJson(xUserModel);

        OkHttpUtils
                .postString()
                .url(realNameUrl)
                .addHeader("Token", token)
                .addHeader("Referer", AppConfig.getReferer(this))
                .content(postString)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError: ", call + "**" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Any parse failure, including missing data, leaves an empty label, which
                        // the submit check rejects like the status texts.
                        try {
                            String realName = new Gson().fromJson(response, ServiceBaseRequest.class).getData().getRealName();
                            userNameView.setText(realName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (userNameView != null)
                                userNameView.setText("");
                        }
                    }
                });
    }

    /**
     * Loads the branches for one bank, province and city code triple; branchList is replaced on
     * success, and a connection failure is only logged.
     */
    private void loadBranches(String bankType, String provId, String cityId) {
        OkHttpUtils
                .post()
                .url(orgaNameUrl)
                .addHeader("Referer", AppConfig.getReferer(this))
                .addParams("provId", provId)
                .addParams("bankTypeId", bankType)
                .addParams("cityId", cityId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError: ", call + "**" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        GetBankName getBankName = new Gson().fromJson(response, GetBankName.class);
                        if (getBankName.getRet() == 0) {
                            branchList = getBankName.getData();
                        } else {
                            ToastUtils.showShortToast(BindbandcadeActivity.this, getBankName.getMsg());
                        }
                    }
                });
    }

    /**
     * Shows a list popup of dataList anchored at the bottom, above textView. dataType selects what
     * a click does: 1 is bank, 2 is province, 3 is city, 4 is branch. Each type writes the picked
     * name into textView.
     */
    private void showPopup(List<GetBankName.DataBean> dataList, final TextView textView, final int dataType) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_local_kind, null);
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // The height is fixed at 800 pixels whatever the list length, and the width spans the
        // screen.
        popupWindow.setHeight(800);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        ListView listView = view.findViewById(R.id.list);
        BankAdapter bankAdapter = new BankAdapter(this, dataList);
        listView.setAdapter(bankAdapter);
        // This placeholder background is replaced right below by the theme drawable chosen from
        // Config.isDefaultLight. Outside touches and focus let a tap outside close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        if (Config.isDefaultLight) {
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_keyboard_key_dark_popu_light));
        } else {
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_keyboard_key_dark_popu));
        }
        setWindowAlpha(1);
        popupWindow.showAtLocation(textView, Gravity.BOTTOM, 0, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // These codes live in this popup's listener and are filled only by the city branch
            // below, from the current bank and province labels.
            private String provinceCode;
            private String bankCode;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Province pick: an item without a code is ignored and the popup stays open,
                // because the return skips dismiss. Otherwise its cities are requested and its
                // name is shown.
                if (dataType == 2) {
                    GetBankName.DataBean dataBean = dataList.get(position);
                    if (dataBean.getCode() == null) {
                        return;
                    }
                    loadCities(dataBean.getCode());
                    textView.setText(dataBean.getName());
                } else if (dataType == 3) {
                    String bankName = bankView.getText().toString();
                    String proArea = provinceView.getText().toString();
                    for (int i = 0; i < bankList.size(); i++) {
                        if (bankList.get(i).getName().equals(bankName)) {
                            bankCode = bankList.get(i).getCode();
                        }
                    }
                    for (int j = 0; j < provinceList.size(); j++) {
                        if (provinceList.get(j).getName().equals(proArea)) {
                            provinceCode = provinceList.get(j).getCode();
                        }
                    }
                    GetBankName.DataBean dataBean = dataList.get(position);
                    // Only a city with a code triggers the branch request, updates the label and
                    // records branchCode. Otherwise the popup still closes with nothing changed.
                    if (dataBean.getCode() != null) {
                        loadBranches(bankCode, provinceCode, dataBean.getCode());
                        textView.setText(dataBean.getName());
                        branchCode = dataBean.getCode();
                    }
                } else {
                    GetBankName.DataBean dataBean = dataList.get(position);
                    if (dataBean.getCode() == null) {
                        return;
                    }
                    String name = dataBean.getName();
                    String code = dataBean.getCode();
                    textView.setText(name);
                    // A bank pick re-decides the branch mode on every pick. For example, code
                    // "5000" sets useManualBank, hides the label and shows the edit field; any
                    // other code switches back to the pick list.
                    if (dataType == 1) {
                        if (code.equals("5000")) {
                            useManualBank = true;
                            openBandView.setVisibility(View.GONE);
                            openBandEdit.setVisibility(View.VISIBLE);
                        } else {
                            useManualBank = false;
                            openBandView.setVisibility(View.VISIBLE);
                            openBandEdit.setVisibility(View.GONE);
                        }
                    }
                }
                // Reached by every click except the early returns for items without a code.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Adapter showing each item's name. getItem returns the boxed position rather than the bean,
     * so callers read dataList by position, as onItemClick does.
     */
    public class BankAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<GetBankName.DataBean> items;

        public BankAdapter(Context paramContext, List<GetBankName.DataBean> paramList) {
            context = paramContext;
            items = paramList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            int i = items.size();
            return i;
        }

        @Override
        public Object getItem(int paramInt) {
            Object localObject = Integer.valueOf(paramInt);
            return localObject;
        }

        @Override
        public long getItemId(int paramInt) {
            long l = paramInt;
            return l;
        }

        /**
         * Reuses recycled rows through the holder stored in the view's tag, so each row's name
         * view is looked up only once, when the row is inflated.
         */
        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramviewGroup) {
            CityItemHolder cityItemHolder = null;
            if (paramView == null) {
                cityItemHolder = new CityItemHolder();
                paramView = inflater.inflate(R.layout.item_user_band, paramviewGroup, false);
                cityItemHolder.nameView = paramView.findViewById(R.id.tv_name);
                paramView.setTag(cityItemHolder);
            } else {
                cityItemHolder = (CityItemHolder) paramView.getTag();
            }
            GetBankName.DataBean dataBean = items.get(paramInt);
            cityItemHolder.nameView.setText(dataBean.getName());
            return paramView;
        }
    }

    /**
     * After a successful login, repeats the auth-status check so the name label and the submit
     * check use the new session's token.
     */
    @Override
    public void onLoginSucceeded() {
        super.onLoginSucceeded();
        dispatchRequest("IsAuthed", "", "", "", "", "", "");
    }

    /**
     * Row holder for BankAdapter, stored as each row view's tag.
     */
    public class CityItemHolder {
        TextView nameView;

        public CityItemHolder() {
        }
    }
}
