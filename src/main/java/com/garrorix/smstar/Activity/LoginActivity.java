/*
 * Runs the login screen. initViews fills the user name, password and institution from preferences
 * and a cached user list, registers listeners for login replies and for a streamed institution
 * list, then queries that list on a background executor. A login click checks the fields and the
 * auth code, and doLogin shows a loading dialog and starts the login on a new thread. Replies come
 * back through loginCallback3 as message 10 on messageHandler: a non-final reply stores the user
 * id, and the final one stores the token and then either syncs contracts or navigates on.
 * authCode, password and needModifyPwd are shared by the click handler, the handler and the sync
 * callbacks, and initViews relies on the views that initData binds.
 */
package com.garrorix.smstar.Activity;

import ML.Models.RspLoginOuterClass;

import callback.ResponseCallback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.UserInfoAdapter;
import app.chart.color.AppSettings;
import app.theme.ThemeUtils;
import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityHelper;
import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.ButtonBackgroundUtils;
import app.util.EventLogger;
import app.util.FavoriteManager;
import util.NoticeManager;
import app.util.InsInfoConverter;
import app.util.MarketDataManager;
import app.util.MarketSubscriber;
import app.util.NavigationHelper;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.ViewCallback;
import app.util.WebSocketManager;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Bean.UserInfoBean;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import marketfront.api.Models.RspInsInfoOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.rank.InstitutionInfo;

/**
 * Acts as the click listener for the back arrow, both institution-picker views, the login button,
 * the remember box and the forgot-password link; onClick tells them apart by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Serializable {

    private EditText userNameInput; // 用户名
    private EditText passwordInput; // 密码
    /**
     * Trimmed copies of the two inputs, taken on each login click; the login thread sends them,
     * and the reply handler logs the name and encrypts the password.
     */
    private String userName, password;
    private Button loginButton; // 登录按钮
    private CheckBox rememberCheckBox;
    private ImageView iv_back;
    /**
     * Read from preferences once in initViews; savedPassword is already decrypted, or "" when
     * nothing is stored.
     */
    private String savedUserName;
    private String savedPassword;
    private InstitutionInfo selectedInsResult;
    private TextView registerView; // 注册、忘记密码
    private TextView forgetPswView; // 注册、忘记密码
    private TextView groupNameView; // 组别选择跳转界面
    private LinearLayout openLayout; // 组别选择跳转界面
    private TextView openText; // 组别选择跳转界面
    private ImageView openIcon; // 组别选择跳转界面
    /**
     * Gets every non-final institution entry from either listener, is sorted and cached when the
     * final entry arrives, and is passed whole to the picker activity.
     */
    private ArrayList<RspInsInfoOuterClass.RspInsInfo> rspInsInfoList = new ArrayList<>();
    private ListView userInfoListView;
    private UserInfoAdapter userInfoAdapter;
    private List<UserInfoBean> userInfoList;
    /**
     * Holds the last value handed to setOfflineMode by the login-listener callback; it is reset to
     * false while the trade channel is missing and on destroy.
     */
    private boolean offlineMode = false;
    private boolean remember;
    private String selectedGroupName;
    /**
     * authCode is the code used for the next login and changes with the picker or the institution
     * match; savedAuthCode and checkAuthCode stay as read at startup and pick which code authCode
     * is compared with.
     */
    private String authCode;
    private String savedAuthCode;
    private boolean checkAuthCode;
    private String defaultAuthCode;
    /**
     * Overwritten by every successful reply, so navigation uses the value from the last reply
     * handled.
     */
    private boolean needModifyPwd;
    /**
     * Set to the current millis when the login thread starts and put back to 0 on any reply, on
     * failure and on destroy, so 0 means no login is waiting.
     */
    private long lastLoginTime = 0;
    /**
     * Replaced on each doLogin; the handler and onDestroy check it for null because a reply or
     * destroy can come before any login was started.
     */
    private LoadingDialog loadingDialog5;
    /**
     * False when the screen was opened with the "toLogin" extra, else true; passed to
     * NavigationHelper on every exit path after login.
     */
    private boolean returnForSetResult;
    private int fragmentFlag;
    private View splitView;
    private boolean userRelyPhone;
    private int hideRegisterFunc; // 0 显示注册入口，其它值隐藏
    private int hideResetPwdFunc; // 0 显示忘记密码入口，其它值隐藏
    private ServerConfigBean serverConfig;
    private String insCode;
    private InstitutionInfo savedGroupInfo;

    @Override
    public int getLayoutId() {
        return R.layout.loginlayout;
    }

    /**
     * Only one of the two institution listeners below is created, chosen by cacheEnabled; the
     * login listener is always created in registerCallbacks.
     */
    private ResponseCallback<RspLoginOuterClass.RspLogin> loginCallback3;
    private ResponseCallback<RspInsInfoOuterClass.RspInsInfo> insInfoCallback;
    private ResponseCallback<ML.Models.Trade.RspInsInfoOuterClass.RspInsInfo> tradeInsInfoCallback;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there even though replies arrive on network threads.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler =
        new Handler() {
            // Written from each non-final reply and read nowhere else in this class.
            private String userId;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // What 10 carries a login reply posted by loginCallback3, what 100 redoes the
                // session setup after a group switch, and any other code returns without
                // navigating.
                switch (msg.what) {
                    case 100: // 切换组别登录
                        // Flags the group switch, resets socket state, refreshes favourites,
                        // resubscribes on the trade channel and reloads server config, then breaks
                        // out of the switch to the navigation call.
                        SharedPrefs.put("isChangeGroupLogin", true);
                        WebSocketManager.getInstance().reset();
                        FavoriteManager.getInstance().refresh();
                        MarketSubscriber.getInstance(getTradeChannel(), LoginActivity.this).resubscribe();
                        refreshServerConfig();
                        break;
                    case 10: // 登录
                        Bundle data = msg.getData();
                        RspLoginOuterClass.RspLogin loginInfo =
                            (RspLoginOuterClass.RspLogin) data.getSerializable("errorMsg");
                        boolean blsLast = loginInfo.getBaseInfo().getBlsLast(); //是否是最后一条响应数据
                        // A non-zero error id ends handling here. Only when a loading dialog
                        // exists is the failure shown, logged, lastLoginTime cleared and the
                        // password field emptied; with no dialog the reply is dropped without any
                        // of that.
                        if (loginInfo.getBaseInfo().getErrInfo().getErrorID() != 0) {
                            if (loadingDialog5 != null) {
                                loadingDialog5.setFailedText(
                                    loginInfo.getBaseInfo().getErrInfo().getErrorMsg());
                                loadingDialog5.loadFailed();
                                EventLogger.getInstance(LoginActivity.this)
                                    .log(userName, "登录失败：" + loginInfo.getBaseInfo().getErrInfo().getErrorMsg());
                                ActivityLogger.getInstance(LoginActivity.this)
                                    .log("登录失败:" + loginInfo.getBaseInfo().getErrInfo().getErrorMsg());
                                lastLoginTime = 0;
                                passwordInput.setText("");
                            }
                            return;
                        }
                        // 登录成功存本地
                        UserInfoBean userInfoBean = new UserInfoBean();
                        userInfoBean.setUserName(userNameInput.getText().toString());
                        userInfoBean.setGroupName(groupNameView.getText().toString());
                        // Only a remembered user is saved with the encrypted password. If
                        // encryption throws, the user is still saved, just without a password.
                        if (rememberCheckBox.isChecked()) {
                            userInfoBean.setRember(true);
                            SharedPrefs.put("isRemember", true);
                            try {
                                userInfoBean.setPassWord(AppConfig.encrypt(password));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            SharedPrefs.put("isRemember", false);
                            userInfoBean.setRember(false);
                        }

                        // The current list under the user-list key is passed, with the new entry,
                        // to saveUser.
                        List<UserInfoBean> userOperatorBean =
                            MarketCache.getInstance()
                                .getUserList(
                                    MarketCache.getInstance().getUserListKey());
                        MarketCache.getInstance().saveUser(userOperatorBean, userInfoBean);

                        String errorMessage = loginInfo.getBaseInfo().getErrInfo().getErrorMsg();
                        needModifyPwd = loginInfo.getNeedModifyPwd();
                        // Only the final reply carries the session: the token, its save time in
                        // millis, the secret key and the login flag are stored before deciding
                        // where to go.
                        if (blsLast) {
                            // 登录成功
                            String token = loginInfo.getToken();
                            String secretKey = loginInfo.getSecretKey();
                            SharedPrefs.put("severriskratio", String.valueOf(loginInfo.getRiskRatio()));//服务配置的风险率
                            SharedPrefs.put("token", token);
                            SharedPrefs.put("tokenTime", String.valueOf(System.currentTimeMillis()));
                            SharedPrefs.put("secretKey", secretKey);
                            SharedPrefs.put(AppConfig.KEY_LOGIN, true);
                            EventLogger.getInstance(LoginActivity.this).log(userName, "登录成功");
                            ActivityLogger.getInstance(LoginActivity.this).log("登录成功");
                            NoticeManager.getInstance().reset();
                            if (loadingDialog5 != null) {
                                loadingDialog5.setSuccessText("加载成功");
                                loadingDialog5.loadSuccess();
                            }
                            WebSocketManager.getInstance().reset();
                            FavoriteManager.getInstance().refresh();
                            Log.e(
                                "getischeckacthcode: ", checkAuthCode + "/" + needModifyPwd);

                            // Passing true persists authCode and sets ischeckauthcode before the
                            // compare, but the compare still uses the checkAuthCode and
                            // savedAuthCode read at startup. Example: checkAuthCode false, default
                            // "a@x", authCode "b@y" gives true and a full reload; with authCode
                            // "a@x" it moves on to the contract check.
                            if (checkAuthCodeChanged(true)) {
                                Log.e("releaseg跟踪", "切换机构");
                                // Returning here skips the navigation below; after the sync it is
                                // done by onSyncFinished(false) instead.
                                reloadAndSync();
                                return;
                            } else if (hasMissingContract()) {
                                Log.e("releaseg跟踪", "需要刷新合约");
                                syncLogin();
                                return;
                            } else {
                                Log.e(
                                    "releaseg跟踪",
                                    "runningToLoginSuccessActivity， returnForSetResult："
                                        + returnForSetResult);
                            }
                        } else {
                            // userID 存储本地
                            userId = loginInfo.getUserID();
                            if (!((String) SharedPrefs.get("UserName", "")).equals(loginInfo.getUserID())) {
                                clearCachedKeys();
                            }
                            SharedPrefs.put("UserName", loginInfo.getUserID());
                            try {
                                SharedPrefs.put("password", AppConfig.encrypt(password));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SharedPrefs.put("UserNameAccountNo", loginInfo.getUserAccountNo());
                            return;
                        }
                        break;
                    default:
                        return;
                }
                //跳转页面
                NavigationHelper.navigateAfterLogin(returnForSetResult, LoginActivity.this, needModifyPwd, fragmentFlag, -1);
            }
        };

    // 读取本地登录信息并初始化界面
    @Override
    protected void initViews() {
        // Done first so the register and forgot-password links match the cached server config
        // before the fields are filled.
        refreshServerConfig();

        checkAuthCode = (boolean) SharedPrefs.get("ischeckauthcode", false);
        savedAuthCode = (String) SharedPrefs.get("authCode", "");
        authCode = (String) SharedPrefs.get("authCode", "");
        insCode = (String) SharedPrefs.get("InsCode", "");
        defaultAuthCode = AppSettings.getDefaultAuthCode();
        savedUserName = (String) SharedPrefs.get("UserName", "");
        remember = (boolean) SharedPrefs.get("isRemember", false);
        // Decrypts only a non-empty stored value, so a missing password stays "" and decrypt never
        // sees an empty string.
        savedPassword =
            StringUtils.isEmpty((String) SharedPrefs.get("password", ""))
                ? ""
                : AppConfig.decrypt((String) SharedPrefs.get("password", ""));
        // There are three ways to fill the form: from the saved institution when checkAuthCode is
        // set and one is cached, from the saved code when none is cached, and from the default
        // code otherwise.
        if (checkAuthCode) {
            if (MarketCache.getInstance().getSavedInstitution() != null) {
                // Uses the activity as the monitor, the same lock held by the login click and
                // reloadAndSync.
                synchronized (this) {
                    savedGroupInfo = MarketCache.getInstance().getSavedInstitution();
                    userNameInput.setText(savedUserName);
                    userNameInput.setSelection(savedUserName.length());
                    if (remember) {
                        rememberCheckBox.setChecked(true);
                        passwordInput.setText(savedPassword);
                    } else {
                        rememberCheckBox.setChecked(false);
                        passwordInput.setText("");
                    }
                    groupNameView.setText(savedGroupInfo.getName());
                    authCode = savedGroupInfo.getAuthCode();
                    //判断机构号是否有变化
                    List<UserInfoBean> userInfoBeans = MarketCache.getInstance().getGroupUserList();
                    // When the cached group user list is non-empty and the institution changed,
                    // the files "group" and "user_list" are deleted from the app files directory
                    // through the deleteFile override below.
                    if (userInfoBeans != null
                        && !userInfoBeans.isEmpty()
                        && MarketCache.getInstance().isInstitutionChanged(userInfoBeans)) {
                        deleteFile("group");
                        deleteFile("user_list");
                    }

                    List<UserInfoBean> userOperatorBeans =
                        MarketCache.getInstance()
                            .getUserList(
                                MarketCache.getInstance().getUserListKey());

                    userInfoList = userOperatorBeans;
                    // The adapter is filled only when users exist; with none the dropdown has no
                    // adapter and stays hidden, because the click toggle keeps it closed at count
                    // 0.
                    if (userInfoList != null && !userInfoList.isEmpty()) {
                        List<String> userList = new ArrayList<>();
                        for (int i = 0; i < userInfoList.size(); i++) {
                            userList.add(userInfoList.get(i).getUserName());
                        }
                        userInfoAdapter.setData(userList);
                        userInfoListView.setAdapter(userInfoAdapter);
                    }
                }
            } else {
                initUserInfo(savedAuthCode);
            }
        } else {
            initUserInfo(defaultAuthCode);
        }
        // 订阅品种列表数据缓存, 订阅查询数据缓存回调 (before the query below, so no reply is missed)
        try {
            registerCallbacks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The institution query runs off the UI thread on whichever session cacheEnabled selects.
        // If that channel is null, no query is sent and the picker gets an empty list.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (cacheEnabled) {
                    if (getTradeChannel() != null) {
                        SessionManager.getInstance().getTradeSession().request(0, AppSettings.getQueryKey());
                    }
                } else if (getMarketChannel() != null) {
                    SessionManager.getInstance().getMarketSession().request(0, AppSettings.getQueryKey());
                }
            }
        });
        // The position indexes userInfoList directly, which works because the adapter strings were
        // built by walking that same list in order.
        userInfoListView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Setting the name also fires the text watcher below while the list is still
                    // visible, so the same lookup runs there and hides the list before this method
                    // does.
                    userNameInput.setText(userInfoList.get(position).getUserName());
                    userNameInput.setSelection(userInfoList.get(position).getUserName().length());
                    if (userInfoList.get(position).isRember()) {
                        passwordInput.setText(AppConfig.decrypt(userInfoList.get(position).getPassWord()));
                        rememberCheckBox.setChecked(true);
                    } else {
                        passwordInput.setText("");
                        rememberCheckBox.setChecked(false);
                    }
                    userInfoListView.setVisibility(View.GONE);
                    splitView.setVisibility(View.VISIBLE);
                }
            });

        userNameInput.addTextChangedListener(
            new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (userInfoListView.getVisibility() == View.VISIBLE) {
                        UserInfoBean userInfoBean_c =
                            MarketCache.getInstance().findUser(
                                s.toString(), userInfoList);
                        if (userInfoBean_c != null) {
                            if (userInfoBean_c.isRember()) {
                                passwordInput.setText(AppConfig.decrypt(userInfoBean_c.getPassWord()));
                                rememberCheckBox.setChecked(true);
                            } else {
                                passwordInput.setText("");
                                rememberCheckBox.setChecked(false);
                            }
                        } else {
                            passwordInput.setText("");
                            rememberCheckBox.setChecked(false);
                        }
                        userInfoListView.setVisibility(View.GONE);
                    }
                    splitView.setVisibility(View.VISIBLE);
                }
            });
        userNameInput.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click closes an open or empty list and opens it otherwise, and the divider
                    // is hidden while the list shows.
                    if (userInfoListView.getVisibility() == View.VISIBLE
                        || userInfoListView.getCount() == 0) {
                        userInfoListView.setVisibility(View.GONE);
                        splitView.setVisibility(View.VISIBLE);
                    } else {
                        userInfoListView.setVisibility(View.VISIBLE);
                        splitView.setVisibility(View.GONE);
                    }
                }
            });

        // Runs after all branches above, so the name and remembered password saved in preferences
        // replace whatever those branches put in the fields.
        if (savedAuthCode != null) {
            if (savedUserName != null) {
                userNameInput.setText(savedUserName);
            }
            if (savedPassword != null) {
                if (remember) {
                    rememberCheckBox.setChecked(true);
                    passwordInput.setText(savedPassword);
                } else {
                    rememberCheckBox.setChecked(false);
                    passwordInput.setText("");
                }
            }
        }
    }

    private void syncLogin() {
        requestSync(true);
    }

    /**
     * Reads the cached server config. When it is absent both links are shown and userRelyPhone
     * keeps its previous value, which starts as false.
     */
    private void refreshServerConfig() {
        serverConfig = MarketCache.getInstance().getServerConfig();
        if (serverConfig != null) {
            hideRegisterFunc = serverConfig.getHideFuncOfRegisterInsUser();
            hideResetPwdFunc = serverConfig.getHideFuncOfResetInsUserPwd();
            if (serverConfig.getUserRelyPhone() == 0) {
                userRelyPhone = false;
            } else {
                userRelyPhone = true;
            }
        } else {
            hideRegisterFunc = 0;
            hideResetPwdFunc = 0;
        }
        // The views are changed through runOnUiThread and skipped once the activity is finishing,
        // because this is also called from the message handler.
        if (!isFinishing()) {
            runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (hideRegisterFunc == 0) {
                            registerView.setVisibility(View.VISIBLE);
                        } else {
                            registerView.setVisibility(View.GONE);
                        }
                        if (hideResetPwdFunc == 0) {
                            forgetPswView.setVisibility(View.VISIBLE);
                        } else {
                            forgetPswView.setVisibility(View.GONE);
                        }
                    }
                });
        }
    }

    /**
     * A code counts as valid only when it is non-empty and contains "@": "a@x" loads the cached
     * users and fills the form from the first one, while "ax" clears the form and shows the
     * no-permission dialog.
     */
    public void initUserInfo(String authCode) {
        if (authCode != null && !StringUtils.isEmpty(authCode) && authCode.contains("@")) {
            List<UserInfoBean> userInfoBeans =
                MarketCache.getInstance()
                    .getUserList(
                        MarketCache.getInstance().getUserListKey());
            userInfoList = userInfoBeans;

            List<String> userList = new ArrayList<>();
            if (userInfoList != null && !userInfoList.isEmpty()) {
                // The first cached user decides the group name, user name and remembered password;
                // the rest only feed the dropdown.
                groupNameView.setText(userInfoList.get(0).getGroupName());
                userNameInput.setText(userInfoList.get(0).getUserName());
                userNameInput.setSelection(userInfoList.get(0).getUserName().length());
                if (userInfoList.get(0).isRember()) {
                    passwordInput.setText(AppConfig.decrypt(userInfoList.get(0).getPassWord()));
                    rememberCheckBox.setChecked(true);
                } else {
                    passwordInput.setText("");
                    rememberCheckBox.setChecked(false);
                }
                for (int i = 0; i < userInfoList.size(); i++) {
                    userList.add(userInfoList.get(i).getUserName());
                }
            } else {
                userNameInput.setText("");
                passwordInput.setText("");
                rememberCheckBox.setChecked(false);
            }
            userInfoAdapter.setData(userList);
            userInfoListView.setAdapter(userInfoAdapter);
        } else {
            userNameInput.setText("");
            passwordInput.setText("");
            rememberCheckBox.setChecked(false);
            List<String> userList = new ArrayList<>();
            userInfoAdapter.setData(userList);
            userInfoListView.setAdapter(userInfoAdapter);
            showDialog("无权登录，请联系管理员");
        }
    }

    /**
     * Resolves the name under the app files directory and returns true only when a regular file
     * existed and was deleted; a missing file or a directory returns false, and each case is
     * printed to stdout.
     */
    @Override
    public boolean deleteFile(String fileName) {
        File file =
            new File(getFilesDir().getAbsolutePath(), fileName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + fileName + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + fileName + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + fileName + "不存在！");
            return false;
        }
    }

    // 初始化UI组件
    @Override
    protected void initData() {

        // Opened with "toLogin", every other activity is finished and the later navigation runs in
        // start mode; otherwise it returns to its caller.
        if (getIntent().hasExtra("toLogin")) { //是否直接调用跳登录
            returnForSetResult = false;
            ActivityHelper.finishOthers(LoginActivity.class.getName());
        } else {
            returnForSetResult = true;
        }
        // Defaults to 1 when the extra is absent and is handed on unchanged to NavigationHelper.
        fragmentFlag = getIntent().getIntExtra("fragment_flag", 1);
        iv_back = findViewById(R.id.back);
        iv_back.setOnClickListener(this);
        openLayout = findViewById(R.id.ll_open);
        openLayout.setOnClickListener(this);
        openText = findViewById(R.id.open);
        groupNameView = findViewById(R.id.open_name);
        openIcon = findViewById(R.id.iv_open);
        openIcon.setOnClickListener(this);

        openText.setTextColor(ThemeUtils.getThemeAttrData(this, R.attr.color_text_white_or_black));
        groupNameView.setTextColor(ThemeUtils.getThemeAttrData(this, R.attr.color_text_white_or_black));

        registerView = findViewById(R.id.tv_register);
        forgetPswView = findViewById(R.id.tv_forgetpsw);
        // Opens the register page in a browser as web URL + "/#/register?insCode=" + the stored
        // institution code; a failed startActivity is caught and printed, and an empty web URL
        // shows a toast instead.
        registerView.setOnClickListener(
            new ViewCallback() {
                @Override
                public void onViewClick(View v) {
                    String insCode = (String) SharedPrefs.get("InsCode", "");
                    String domath = AppConfig.getWebUrl(LoginActivity.this);
                    if (StringUtils.isNotEmpty(domath)) {
                        String url = domath + "/#/register?insCode=" + insCode;
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.show(LoginActivity.this, "网址异常,请联系管理员!");
                    }
                }
            });
        forgetPswView.setOnClickListener(this);

        userNameInput = findViewById(R.id.username);
        userNameInput.setTextColor(ThemeUtils.getThemeAttrData(this, R.attr.color_text_white_or_black));
        userNameInput.setHintTextColor(ThemeUtils.getThemeAttrData(this, R.attr.color_text_white_or_black));
        passwordInput = findViewById(R.id.psw);
        passwordInput.setTextColor(ThemeUtils.getThemeAttrData(this, R.attr.color_text_white_or_black));
        passwordInput.setHintTextColor(ThemeUtils.getThemeAttrData(this, R.attr.color_text_white_or_black));
        loginButton = findViewById(R.id.btn_login);
        ButtonBackgroundUtils.setButtonBackground(this, loginButton, false);
        rememberCheckBox = (CheckBox) findViewById(R.id.close_psw);
        loginButton.setOnClickListener(this);
        rememberCheckBox.setOnClickListener(this);
        userInfoListView = findViewById(R.id.userinfo_lv);
        splitView = findViewById(R.id.split_view);
        splitView.setVisibility(View.VISIBLE);
        userInfoListView.setVisibility(View.GONE);
        // Created here so initViews and initUserInfo can fill and attach it.
        userInfoAdapter = new UserInfoAdapter(LoginActivity.this);
    }

    // 登录
    public void registerLoginCallback() {
        // With no trade channel yet, offline mode is cleared and the call repeats every 50 ms on
        // messageHandler until one exists; onDestroy removes the pending retry. loginCallback3
        // must be assigned first, as registerCallbacks does.
        if (getTradeChannel() != null) {
            MarketDataManager.getInstance().registerLoginListener(
                RspLoginOuterClass.RspLogin.class,
                loginCallback3,
                new MarketDataManager.MarketDataCallback() {
                    @Override
                    public void onResult(boolean isConnected) {
                        setOfflineMode(isConnected);
                    }
                });
        } else {
            setOfflineMode(false);
            messageHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        registerLoginCallback();
                    }
                },
                50);
        }
    }

    @Override
    public boolean isOfflineMode() {
        return offlineMode;
    }

    @Override
    public void setOfflineMode(boolean offline) {
        this.offlineMode = offline;
    }

    /**
     * An exception thrown here is caught and printed by initViews, so the screen still opens, only
     * without the listener that failed.
     */
    private void registerCallbacks() {
        loginCallback3 =
            new ResponseCallback<RspLoginOuterClass.RspLogin>() {
                @Override
                public void onResponse(RspLoginOuterClass.RspLogin login) {
                    // Clears the wait marker and moves the reply onto messageHandler as message
                    // 10, so all field and view updates happen on the handler's thread.
                    lastLoginTime = 0;
                    login.getBaseInfo();
                    Message message = new Message();
                    message.what = 10;
                    Bundle data = new Bundle();
                    data.putSerializable("errorMsg", login);
                    message.setData(data);
                    messageHandler.sendMessage(message);
                }
            };
        registerLoginCallback();

        if (cacheEnabled) {
            tradeInsInfoCallback =
                new ResponseCallback<ML.Models.Trade.RspInsInfoOuterClass.RspInsInfo>() {
                    @Override
                    public void onResponse(ML.Models.Trade.RspInsInfoOuterClass.RspInsInfo rspInsInfo) {
                        // 保存机构列表
                        boolean blsLast = rspInsInfo.getBaseInfo().getBlsLast();
                        // The final entry only closes the stream: earlier entries are appended,
                        // and the final one is not added but starts the sort and match. Trade
                        // entries are converted to the market type so one list serves both modes.
                        if (!blsLast) {
                            rspInsInfoList.add(InsInfoConverter.convert(rspInsInfo));
                        } else {
                            matchInsInfoListToUi();
                        }
                    }
                };
            getTradeChannel().register(ML.Models.Trade.RspInsInfoOuterClass.RspInsInfo.class, tradeInsInfoCallback);

        } else {
            // 保存机构列表
            insInfoCallback =
                new ResponseCallback<RspInsInfoOuterClass.RspInsInfo>() {
                    @Override
                    public void onResponse(RspInsInfoOuterClass.RspInsInfo rspInsInfo) {
                        // 保存机构列表
                        boolean blsLast = rspInsInfo.getBaseInfo().getBlsLast();
                        if (!blsLast) {
                            rspInsInfoList.add(rspInsInfo);
                        } else {
                            matchInsInfoListToUi();
                        }
                    }
                };
            getMarketChannel().register(RspInsInfoOuterClass.RspInsInfo.class, insInfoCallback);
        }
    }

    private void matchInsInfoListToUi() {
        // Sorted by name with String.compareTo, which is case-sensitive by character code: "b",
        // "A", "a" becomes "A", "a", "b". The sorted list is then saved to the cache.
        if (rspInsInfoList != null) {
            rspInsInfoList.sort(
                new Comparator<RspInsInfoOuterClass.RspInsInfo>() {
                    @Override
                    public int compare(RspInsInfoOuterClass.RspInsInfo o1, RspInsInfoOuterClass.RspInsInfo o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
            MarketCache.getInstance().saveInsInfoList(rspInsInfoList);
        }
        runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    boolean check = checkAuthCode;
                    // The first entry whose auth code equals the saved code (checkAuthCode) or the
                    // default code sets the group name and authCode; only the default path also
                    // writes the code, the flag and the user-manager URL to preferences. With no
                    // match nothing changes.
                    if (check) {
                        for (int i = 0; i < rspInsInfoList.size(); i++) {
                            if (savedAuthCode.equals(rspInsInfoList.get(i).getAuthCode())) {
                                groupNameView.setText(rspInsInfoList.get(i).getName());
                                authCode = rspInsInfoList.get(i).getAuthCode();
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < rspInsInfoList.size(); i++) {
                            if (defaultAuthCode.equals(rspInsInfoList.get(i).getAuthCode())) {
                                groupNameView.setText(rspInsInfoList.get(i).getName());
                                authCode = rspInsInfoList.get(i).getAuthCode();
                                SharedPrefs.put("authCode", authCode);
                                SharedPrefs.put("ischeckauthcode", false);
                                SharedPrefs.put("insUserMgrMT", rspInsInfoList.get(i).getInsUserMgrUrl());
                                break;
                            }
                        }
                    }
                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data is handled without checking the request code. A chosen
        // institution replaces authCode, its preferences and the stored institution code, then
        // reloads the user list through initUserInfo.
        if (data != null) {
            selectedInsResult = (InstitutionInfo) data.getSerializableExtra("result");
            if (selectedInsResult != null) {
                selectedGroupName = selectedInsResult.getName();
                groupNameView.setText(selectedGroupName);
                authCode = selectedInsResult.getAuthCode();
                SharedPrefs.put("authCode", authCode);
                SharedPrefs.put("InsCode", selectedInsResult.getInsCode());
                SharedPrefs.put("insUserMgrMT", selectedInsResult.getInsUserMgrUrl());
                insCode = (String) SharedPrefs.get("InsCode", "");
                Log.e("选择机构", "initUserInfo前:authCode:" + authCode);
                initUserInfo(authCode);
                Log.e("选择机构", "initUserInfo前:authCode:" + authCode);
            } else {
                Log.e("选择机构", "返回结果为空");
            }
        }
    }

    // 点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_open:
            case R.id.iv_open:
                Intent intent = new Intent(this, OpenComPanyActivity.class);
                // Sends the list as it is now, so a picker opened before the final institution
                // entry arrives gets a partial or empty list.
                intent.putExtra("rspContracts", rspInsInfoList);
                startActivityForResult(intent, 101);
                break;
            case R.id.btn_login: //登录
                selectedGroupName = groupNameView.getText().toString();
                userName = userNameInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();

                // The placeholder text "机构名称" in the group view means no institution was chosen,
                // so login stops with a toast.
                if (selectedGroupName.equals("机构名称")) {
                    ToastUtils.show(this, "请选择开户公司");
                } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    // With false nothing is persisted; a changed code is first pushed to the
                    // application and its change hook, and doLogin runs either way, even after the
                    // bad-code toast from an empty code.
                    synchronized (this) {
                        if (checkAuthCodeChanged(false)) {
                            ((UseDeviceSizeApplication) getApplication()).setAuthCode(authCode);
                            ((UseDeviceSizeApplication) getApplication()).onAuthCodeChanged();
                        }
                        doLogin(authCode);
                    }
                } else {
                    Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tv_forgetpsw:
                // Reset is opened only when the server config ties users to a phone; otherwise the
                // user is told to contact an administrator.
                if (userRelyPhone) {
                    startActivity(new Intent(this, ForgetPswActivity.class));
                } else {
                    ToastUtils.show(this, "请联系管理员");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The default and current codes must be non-empty, and the saved one too when checkAuthCode
     * is set; otherwise a toast is shown and false is returned. The
     * comparison is against the saved code when checkAuthCode is set, else the default. For
     * example, with the default "a@x" and authCode "b@y", it returns true.
     */
    private boolean checkAuthCodeChanged(boolean save) {
        if (!StringUtils.isEmpty(defaultAuthCode)
            && !StringUtils.isEmpty(authCode)
            && (!checkAuthCode || !StringUtils.isEmpty(savedAuthCode))) {
            // Only the final successful reply passes true, so the next start reads this code as
            // the saved one with checkAuthCode set.
            if (save) {
                SharedPrefs.put("authCode", authCode);
                SharedPrefs.put("ischeckauthcode", true);
            }
            if (checkAuthCode) {
                return !savedAuthCode.equals(authCode);
            }
            return !defaultAuthCode.equals(authCode);
        }
        ToastUtils.show(LoginActivity.this, "授权码异常");
        return false;
    }

    /**
     * Each key is exchange number + commodity number, e.g. "X" and "Y" give "XY". The first market
     * contract whose key is missing from the institution map returns true; a null map or an empty
     * market map returns false.
     */
    private boolean hasMissingContract() {
        Map rspInsContractMap =
            WebSocketManager.getInstance().getInsContractMap();
        Map<String, RspMarketContractOuterClass.RspMarketContract> rspMarketContractMap =
            WebSocketManager.getInstance().getMarketContractMap();
        if (rspInsContractMap == null || rspMarketContractMap == null) return false;
        Set<String> marketKeys = rspMarketContractMap.keySet();
        for (String key : marketKeys) {
            RspMarketContractOuterClass.RspMarketContract contract = rspMarketContractMap.get(key);
            String contractKey = contract.getExchangeNo() + contract.getCommodityNo();
            if (!rspInsContractMap.containsKey(contractKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called with true when a sync starts, to show the loading dialog, and with false when it
     * ends, to close it and leave the screen with the stored needModifyPwd.
     */
    private void onSyncFinished(boolean start) {
        runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    if (start) {
                        showLoadingDialog();
                    } else {
                        closeLoadingDialog(); // 关闭加载
                        NavigationHelper.navigateAfterLogin(
                            returnForSetResult, LoginActivity.this, needModifyPwd, fragmentFlag, -1);
                    }
                }
            });
    }

    /**
     * Needs the session chosen by cacheEnabled to be connected; otherwise a toast is shown and
     * nothing else happens, so the login flow stops on this screen. Progress text goes to the
     * loading dialog and state changes go to onSyncFinished.
     */
    private void requestSync(boolean cleanCache) {
        if ((cacheEnabled
            && !SessionManager.getInstance().getTradeSession().isConnected())
            || (!cacheEnabled && !SessionManager.getInstance().getMarketSession().isConnected())) {
            ToastUtils.show(this, "请等待网络恢复正常后再操作");
            return;
        }
        WebSocketManager.getInstance()
            .syncContracts(
                cacheEnabled,
                cleanCache,
                new WebSocketManager.WebSocketCallback() {
                    @Override
                    public void onProgress(String message) {
                        updateLoadingText(message);
                    }

                    @Override
                    public void onStateChanged(boolean start) {
                        onSyncFinished(start);
                    }
                });
    }

    /**
     * Cleared keys and the sync request happen under the same activity lock as the login click.
     */
    public void reloadAndSync() {
        synchronized (this) {
            clearCachedKeys();
            requestSync(false);
        }
    }

    /**
     * Needs a web URL and a code containing "@"; otherwise a toast or the no-permission dialog
     * ends it. The login itself runs on a new thread, and the reply arrives through loginCallback3
     * or messageHandler.
     */
    private void doLogin(String authCode) {
        if (StringUtils.isNotEmpty(AppConfig.getWebUrl(LoginActivity.this))) {
            if (authCode != null) {
                if (authCode.isEmpty() || !authCode.contains("@")) {
                    showDialog("无权登录，请联系管理员");
                } else {
                    // A direct login clears the group-switch flag that message 100 sets.
                    SharedPrefs.put("isChangeGroupLogin", false);
                    loadingDialog5 = new LoadingDialog(LoginActivity.this);
                    loadingDialog5
                        .setLoadingText("加载中...")
                        // 设置加载动画速度
                        .setLoadSpeed(LoadingDialog.Speed.SPEED_TWO)
                        .setShowTime(500)
                        // 设置是否可以通过点击Back键取消
                        .setInterceptBack(false)
                        .show();

                    new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Marked before the request so a reply arriving at once resets it
                                // to 0 afterwards.
                                lastLoginTime = System.currentTimeMillis();
                                if (getTradeChannel() != null) {
                                    MarketDataManager.getInstance()
                                        .login(
                                            "loginact",
                                            LoginActivity.this,
                                            getTradeChannel(),
                                            userName,
                                            password,
                                            messageHandler);
                                } else {
                                    MarketDataManager.getInstance()
                                        .login(
                                            "loginact",
                                            LoginActivity.this,
                                            getTradeChannel(),
                                            userName,
                                            password,
                                            messageHandler);
                                }
                                EventLogger.getInstance(LoginActivity.this).log(userName, "开始登录");
                                ActivityLogger.getInstance(LoginActivity.this).log("开始登录");
                            }
                        })
                        .start();
                }
            } else {
                showDialog("无权登录，请联系管理员");
            }
        } else {
            ToastUtils.showLongToast(
                LoginActivity.this,
                getResources().getString(R.string.addressException));
        }
    }

    /**
     * Returns 0 when no login is waiting, else the millis when the last login thread started.
     */
    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog5;
    }

    /**
     * Shows a modal notice that cannot be cancelled from outside; both buttons only dismiss it.
     */
    public void showDialog(String content) {
        final CustomAlertDialog dialog;
        dialog = new CustomAlertDialog(this).build();
        dialog.reset().setTitle("提示:").setMessage(content).setCancelable(false).setMessageGravity(Gravity.CENTER);
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a destroyed screen never reports a waiting login, and removing all handler
        // work also stops the 50 ms registration retry.
        lastLoginTime = 0;
        setOfflineMode(false);
        messageHandler.removeCallbacksAndMessages(null);
        if (loadingDialog5 != null) {
            loadingDialog5.close();
        }
        if (getTradeChannel() != null) {
            try {
                getTradeChannel().unregister(
                    RspLoginOuterClass.RspLogin.class,
                    loginCallback3);
                // The institution list's listener leaves the channel registerCallbacks put it on:
                // the trade channel here, else the market channel below.
                getTradeChannel().unregister(ML.Models.Trade.RspInsInfoOuterClass.RspInsInfo.class, tradeInsInfoCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getMarketChannel() != null) {
            getMarketChannel().unregister(RspInsInfoOuterClass.RspInsInfo.class, insInfoCallback);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_CANCELED so a caller waiting for a result sees a cancel; the default
        // back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs on an EventBus background thread. When the channel that cacheEnabled uses drops during
     * a sync, the sync is stopped and onSyncFinished(false) closes the dialog and navigates on as
     * if the sync had ended.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void tcpConnectStatusChanged(SessionManager.SessionStatusEvent statusEvent) {
        if ((cacheEnabled && statusEvent.getChannel().equals(SessionManager.TRADE_CHANNEL))
            || (!cacheEnabled && statusEvent.getChannel().equals(SessionManager.MARKET_CHANNEL))) {
            if (!statusEvent.isConnected() && WebSocketManager.getInstance().syncing) {
                WebSocketManager.getInstance().syncing = false;
                WebSocketManager.getInstance().stopSync();
                onSyncFinished(false);
            }
        }
    }
}
