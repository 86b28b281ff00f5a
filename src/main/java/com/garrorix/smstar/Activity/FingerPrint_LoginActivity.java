/*
 * Drives a fingerprint login screen. It reads the saved user, password and auth codes from
 * SharedPrefs and fills the user list from MarketCache. It collects instrument records from the
 * trade channel when cacheEnabled, otherwise from the market channel, until a record marked last
 * arrives, then names the group whose auth code matches. A successful biometric check starts a
 * background login through MarketDataManager; the response reaches loginCallback2, which forwards
 * it to loginHandler as message 10, where tokens or credentials are stored and the screen either
 * re-syncs contracts or navigates onward. The password button hands off to LoginActivity and
 * relays its successful result to this screen's caller.
 */
package com.garrorix.smstar.Activity;

import ML.Models.RspLoginOuterClass;

import callback.ResponseCallback;
import api.TradeApi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.UserInfoAdapter;
import app.chart.color.AppSettings;
import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;
import app.theme.ThemeUtils;
import app.util.ActivityHelper;
import app.util.ActivityLogger;
import app.util.BackgroundExecutor;
import app.util.EventLogger;
import util.NoticeManager;
import app.util.InsInfoConverter;
import app.util.MarketDataManager;
import app.util.NavigationHelper;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.WebSocketManager;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Bean.UserInfoBean;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.nestia.biometriclib.BiometricPromptManager;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspInsInfoOuterClass;

public class FingerPrint_LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the activity, so
     * login responses posted from callback threads are processed where dialogs, preferences and
     * navigation are handled.
     */
    @SuppressLint("HandlerLeak")
    Handler loginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only message 10 is handled; it carries the whole RspLogin that loginCallback2
                // stored under the Bundle key errorMsg, not just an error text.
                case 10:
                    RspLoginOuterClass.RspLogin login = (RspLoginOuterClass.RspLogin) msg.getData().getSerializable("errorMsg");
                    // The blsLast flag splits the success path in two: a response marked last
                    // finishes the login, while a non-last one only records the user's identity
                    // and encrypted password.
                    boolean isbls2 = login.getBaseInfo().getBlsLast();
                    if (login.getBaseInfo().getErrInfo().getErrorID() == 0) {
                        login.getBaseInfo().getErrInfo().getErrorMsg();
                        boolean needModifyPasswd = login.getNeedModifyPwd();
                        if (isbls2) {
                            EventLogger.getInstance(FingerPrint_LoginActivity.this).log(userName, "登录成功");
                            ActivityLogger.getInstance(FingerPrint_LoginActivity.this).log("登录成功");
                            String token = login.getToken();
                            String secretKey = login.getSecretKey();
                            // Risk ratio, token, the token time in epoch milliseconds, the secret
                            // key and the login flag are all stored before any auth-code check or
                            // navigation happens.
                            SharedPrefs.put("severriskratio", String.valueOf(login.getRiskRatio()));
                            SharedPrefs.put("token", token);
                            SharedPrefs.put("tokenTime", String.valueOf(System.currentTimeMillis()));
                            SharedPrefs.put("secretKey", secretKey);
                            SharedPrefs.put(AppConfig.KEY_LOGIN, true);

                            NoticeManager.getInstance().reset();
                            if (loadingDialog4 != null) {
                                loadingDialog4.setSuccessText("加载成功");
                                loadingDialog4.loadSuccess();
                            }
                            Log.e("getischeckacthcode: ", checkAuthCode + "/" + needModifyPasswd);
                            // validateAuthCode(true) also writes currentAuthCode and
                            // ischeckauthcode=true when all three codes are non-empty; a true
                            // result means the code in effect differs from the stored baseline, so
                            // cached keys are cleared and contracts re-synced instead of
                            // navigating directly.
                            if (validateAuthCode(true)) {
                                resetAndLogin();
                            } else {
                                NavigationHelper.navigateAfterLogin(freshLaunch, FingerPrint_LoginActivity.this, needModifyPasswd, fragmentFlag, -1);
                            }
                        } else {
                            String username = (String) SharedPrefs.get("UserName", "");

                            // When the response's user ID differs from the stored UserName, keys
                            // cached for the previous user are cleared before the new identity is
                            // written.
                            if (!username.equals(login.getUserID())) {
                                clearCachedKeys();
                            }

                            SharedPrefs.put("UserName", login.getUserID());
                            // An encryption failure is only printed, leaving any previously stored
                            // password in place; the account number is still saved afterwards.
                            try {
                                SharedPrefs.put("password", AppConfig.encrypt(password));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SharedPrefs.put("UserNameAccountNo", login.getUserAccountNo());

                        }
                    } else {

                        // Failure feedback and logging only happen when a loading dialog exists;
                        // lastLoginTime was already zeroed by loginCallback2 before this message
                        // was sent.
                        if (loadingDialog4 != null) {
                            loadingDialog4.setFailedText(login.getBaseInfo().getErrInfo().getErrorMsg());
                            EventLogger.getInstance(FingerPrint_LoginActivity.this).log(userName, "登录失败:" + login.getBaseInfo().getErrInfo().getErrorMsg());
                            ActivityLogger.getInstance(FingerPrint_LoginActivity.this).log("登录失败:" + login.getBaseInfo().getErrInfo().getErrorMsg());
                            loadingDialog4.loadFailed();
                            lastLoginTime = 0;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Set by setOfflineMode from MarketDataManager's result callback and reported by
     * isOfflineMode.
     */
    private boolean offlineMode = false;
    private UserInfoAdapter userAdapter;
    private ListView userListView;
    private List<UserInfoBean> userInfos;
    /**
     * Instrument records gathered from non-last responses on either channel, always in the market
     * model; saved to MarketCache and searched by updateGroupName.
     */
    private ArrayList<RspInsInfoOuterClass.RspInsInfo> insInfos = new ArrayList<>();
    private boolean userRelyPhone;
    /**
     * Created in onResume; the fingerprint button uses it only when hasFingerprint is true.
     */
    private BiometricPromptManager biometricManager;
    private TextView usernameView;
    private TextView usePassView;
    private ImageView openUsersButton;
    /**
     * currentAuthCode starts as the stored authCode and is replaced by a matched instrument's code
     * in updateGroupName; savedAuthCode keeps the stored value and deviceAuthCode comes from
     * AppSettings.
     */
    private String currentAuthCode;
    private String deviceAuthCode;
    private String savedAuthCode;
    /**
     * Mirrors the ischeckauthcode preference and selects which code updateGroupName matches and
     * how validateAuthCode compares.
     */
    private boolean checkAuthCode;
    private String deviceId;
    private String insCode;
    /**
     * Created fresh for each fingerprint login and marked success or failure by loginHandler;
     * closed in onDestroy.
     */
    private LoadingDialog loadingDialog4;
    /**
     * Epoch milliseconds when the login thread started, reset to 0 once a response arrives, a
     * failure is shown or the activity is destroyed.
     */
    private long lastLoginTime = 0;
    private ServerConfigBean serverConfig;
    private TextView groupNameView;
    private String userName;
    private String password;
    private boolean rememberPassword;
    /**
     * True unless the starting intent carried the toLogin extra; forwarded to every
     * navigateAfterLogin call.
     */
    private boolean freshLaunch = false;
    private ImageView backButton;
    private View splitView;
    private int fragmentFlag;

    /**
     * Creates the login callback and registers it, then registers one instrument callback: the
     * trade-model one on the trade channel when cacheEnabled, otherwise the market-model one on
     * the market channel. initViews calls this inside a try block, so an exception here leaves the
     * later registrations undone while the screen still opens.
     */
    private void registerCallbacks() {
        loginCallback2 = new ResponseCallback<RspLoginOuterClass.RspLogin>() {
            @Override
            public void onResponse(RspLoginOuterClass.RspLogin rspLogin) {

                // lastLoginTime is cleared as soon as any login response arrives, before the
                // handler runs.
                lastLoginTime = 0;
                rspLogin.getBaseInfo();

                // The response is handed to loginHandler so preferences, dialogs and navigation
                // run on the handler's thread; the key errorMsg is what the handler reads back.
                Message msg = new Message();
                msg.what = 10;
                Bundle data = new Bundle();
                data.putSerializable("errorMsg", rspLogin);
                msg.setData(data);
                loginHandler.sendMessage(msg);
            }
        };

        registerLoginCallback();

        if (cacheEnabled) {
            // Trade-model records are converted by InsInfoConverter so insInfos holds the market
            // model whichever channel supplies the data.
            tradeInsInfoCallback = new ResponseCallback<ML.Models.Trade.RspInsInfoOuterClass.RspInsInfo>() {
                @Override
                public void onResponse(ML.Models.Trade.RspInsInfoOuterClass.RspInsInfo rspInsInfo1) {
                    // A record marked last is a terminator: it is not added, and it triggers
                    // saving the list and matching the group name.
                    if (!rspInsInfo1.getBaseInfo().getBlsLast()) {
                        insInfos.add(InsInfoConverter.convert(rspInsInfo1));
                    } else {
                        updateGroupName();
                    }
                }
            };
            getTradeChannel().register(RspInsInfoOuterClass.RspInsInfo.class, tradeInsInfoCallback);
        } else {
            insInfoCallback = new ResponseCallback<RspInsInfoOuterClass.RspInsInfo>() {
                @Override
                public void onResponse(RspInsInfoOuterClass.RspInsInfo rspInsInfo) {
                    if (!rspInsInfo.getBaseInfo().getBlsLast()) {
                        insInfos.add(rspInsInfo);
                    } else {
                        updateGroupName();
                    }
                }
            };
            getMarketChannel().register(RspInsInfoOuterClass.RspInsInfo.class, insInfoCallback);
        }
    }

    private ResponseCallback<ML.Models.Trade.RspInsInfoOuterClass.RspInsInfo> tradeInsInfoCallback;
    private ResponseCallback<RspInsInfoOuterClass.RspInsInfo> insInfoCallback;

    /**
     * Saves the collected instruments, then on the UI thread picks the first instrument whose auth
     * code equals savedAuthCode when checkAuthCode is set, or deviceAuthCode otherwise, showing
     * its name and adopting its code as currentAuthCode. Only the device branch persists the match
     * and sets ischeckauthcode to false. With no match the label and currentAuthCode stay
     * unchanged. Example: deviceAuthCode "a@1" and instrument codes "b@2", "a@1" selects the
     * second.
     */
    private void updateGroupName() {
        MarketCache.getInstance().saveInsInfoList(insInfos);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (checkAuthCode) {
                    for (int i = 0; i < insInfos.size(); i++) {
                        if (savedAuthCode.equals(insInfos.get(i).getAuthCode())) {
                            groupNameView.setText(insInfos.get(i).getName());
                            currentAuthCode = insInfos.get(i).getAuthCode();
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < insInfos.size(); i++) {
                        if (deviceAuthCode.equals(insInfos.get(i).getAuthCode())) {
                            groupNameView.setText(insInfos.get(i).getName());
                            currentAuthCode = insInfos.get(i).getAuthCode();
                            SharedPrefs.put("authCode", currentAuthCode);
                            SharedPrefs.put("ischeckauthcode", false);
                            break;
                        }
                    }
                }

            }
        });
    }

    /**
     * Returns false with a toast when any of the three codes is empty. Otherwise it reports
     * whether the code in effect differs from the baseline: with checkAuthCode set both inner
     * branches amount to comparing savedAuthCode with currentAuthCode, and without it
     * deviceAuthCode is compared with currentAuthCode. Example: checkAuthCode false, device "x",
     * current "y" returns true.
     */
    private boolean validateAuthCode(boolean copySavedAuthCode) {
        if (StringUtils.isEmpty(deviceAuthCode) || StringUtils.isEmpty(currentAuthCode) || StringUtils.isEmpty(savedAuthCode)) {
            ToastUtils.showShortToast(this, "授权码异常");
            return false;
        }

        // The preference write happens before the comparison, so the handler's call stores
        // currentAuthCode even when the codes match and the result is false.
        if (copySavedAuthCode) {
            SharedPrefs.put("authCode", currentAuthCode);
            SharedPrefs.put("ischeckauthcode", true);
        }

        if (checkAuthCode) {
            if (deviceAuthCode.equals(currentAuthCode)) {
                return !savedAuthCode.equals(deviceAuthCode);
            } else {
                return !savedAuthCode.equals(currentAuthCode);
            }
        } else {
            return !deviceAuthCode.equals(currentAuthCode);
        }
    }


    /**
     * Refuses with the same toast unless the session for the active channel, trade when
     * cacheEnabled and market otherwise, is connected; then asks WebSocketManager to sync
     * contracts, passing needRegister through, and resetAndLogin passes false.
     */
    private void requestLogin(final boolean needRegister) {
        final boolean sessionOk = cacheEnabled ? SessionManager.getInstance().getTradeSession().isConnected() : SessionManager.getInstance().getMarketSession().isConnected();
        if (cacheEnabled && !sessionOk) {
            ToastUtils.showShortToast(this, "请等待网络恢复正常后再操作");
            return;
        } else if (!cacheEnabled && !sessionOk) {
            ToastUtils.showShortToast(this, "请等待网络恢复正常后再操作");
            return;
        }

        // The progress text goes to the loading dialog. onStateChanged decides between waiting for
        // instrument data and leaving the screen.
        WebSocketManager.getInstance().syncContracts(cacheEnabled, needRegister, new WebSocketManager.WebSocketCallback() {
            @Override
            public void onProgress(String message) {
                updateLoadingText(message);
            }

            @Override
            public void onStateChanged(boolean hasInsInfo) {
                openNextScreen(hasInsInfo);
            }
        });
    }

    /**
     * Posted to the UI thread because it touches dialogs and starts navigation; with instrument
     * data it shows the loading dialog and stays, without it closes the dialog and navigates with
     * needModifyPwd false.
     */
    private void openNextScreen(boolean hasInsInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasInsInfo) {
                    showLoadingDialog();
                } else {
                    closeLoadingDialog();
                    NavigationHelper.navigateAfterLogin(freshLaunch, FingerPrint_LoginActivity.this, false, fragmentFlag, -1);
                }
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.fingerprint_layout;
    }

    @Override
    public boolean isOfflineMode() {
        // Offline mode is reported through the flag that setOfflineMode sets.
        return offlineMode;
    }

    /**
     * Loads persisted auth codes and credentials, registers callbacks, requests instrument data in
     * the background and fills the user list; the listeners set at the end rely on userInfos and
     * the credentials loaded here.
     */
    @Override
    protected void initViews() {
        // The stored authCode seeds both savedAuthCode and currentAuthCode; they diverge only when
        // updateGroupName adopts a matched instrument's code.
        checkAuthCode = (boolean) SharedPrefs.get("ischeckauthcode", false);
        savedAuthCode = (String) SharedPrefs.get("authCode", "");
        currentAuthCode = (String) SharedPrefs.get("authCode", "");
        insCode = (String) SharedPrefs.get("InsCode", "");
        deviceAuthCode = AppSettings.getDefaultAuthCode();

        rememberPassword = (boolean) SharedPrefs.get("isRemember", false);
        userName = (String) SharedPrefs.get("UserName", "");
        password = AppConfig.decrypt(String.valueOf(SharedPrefs.get("password", "")));
        usernameView.setText(userName);
        Log.e("initData: ", "/**/" + SharedPrefs.get("UserName", ""));
        deviceId = (String) AppConfig.getDeviceId(this);
        serverConfig = MarketCache.getInstance().getServerConfig();

        // userRelyPhone stays false when no server config is cached; otherwise any nonzero
        // userRelyPhone value makes it true.
        if (serverConfig != null) {
            if (serverConfig.getUserRelyPhone() == 0) {
                userRelyPhone = false;
            } else {
                userRelyPhone = true;
            }
        }

        try {
            registerCallbacks();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The instrument query runs off the UI thread; request(0, queryKey) goes to the session
        // matching the channel whose callback registerCallbacks installed, and a missing channel
        // skips the request.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (cacheEnabled) {
                    TradeApi tradeChannel = getTradeChannel();
                    if (tradeChannel != null) {

                        SessionManager.getInstance().getTradeSession().request(0, AppSettings.getQueryKey());
                    }
                } else {
                    TradeApi channel = getMarketChannel();
                    if (channel != null) {
                        SessionManager.getInstance().getMarketSession().request(0, AppSettings.getQueryKey());
                    }
                }
            }
        });

        // With checkAuthCode set, the group cache files are deleted when the institution changed,
        // then the user list is only loaded into the adapter and kept hidden; without it,
        // showSavedUsers preselects the first user and shows the list.
        if (checkAuthCode) {
            synchronized (this) { // 提供当前分组的所有用户
                List<UserInfoBean> infosCached = MarketCache.getInstance().getGroupUserList();
                // deleteFile is this class's override, which removes the named file under
                // getFilesDir and reports through System.out.
                if (infosCached != null && !infosCached.isEmpty() && MarketCache.getInstance().isInstitutionChanged(infosCached)) {
                    deleteFile("group");
                    deleteFile("user_list");
                }

                userInfos = MarketCache.getInstance().getUserList(MarketCache.getInstance().getUserListKey());

                if (userInfos != null && !userInfos.isEmpty()) {
                    List<String> usernames = new ArrayList<>();
                    for (int i = 0; i < userInfos.size(); i++) {
                        usernames.add(userInfos.get(i).getUserName());
                    }

                    if (userInfos != null && userInfos.size() > 0 && !StringUtils.isEmpty(userInfos.get(0).getGroupName())) {
                        groupNameView.setText(userInfos.get(0).getGroupName());
                    }

                    userAdapter.setData(usernames);
                    userListView.setAdapter(userAdapter);
                    userListView.setVisibility(View.GONE);
                } else {
                    userListView.setVisibility(View.GONE);
                }
            }
        } else {
            showSavedUsers(deviceAuthCode);
        }

        openUsersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle hides the list when it is open or empty, so an empty list is not
                // opened here; splitView always takes the opposite visibility of the list.
                if (userListView.getVisibility() == View.VISIBLE || userListView.getCount() == 0) {
                    userListView.setVisibility(View.GONE);
                    splitView.setVisibility(View.VISIBLE);
                } else {
                    userListView.setVisibility(View.VISIBLE);
                    splitView.setVisibility(View.GONE);
                }
            }
        });

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes userInfos directly, which lines up with the adapter because
                // its names were built from the same list in the same order.
                usernameView.setText(userInfos.get(position).getUserName());
                userName = userInfos.get(position).getUserName();
                password = AppConfig.decrypt(userInfos.get(position).getPassWord());
                userListView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void initData() {
        // The toLogin extra makes freshLaunch false and asks ActivityHelper to finish activities
        // registered under this class name.
        if (getIntent().hasExtra("toLogin")) {
            freshLaunch = false;

            ActivityHelper.finishActivity(FingerPrint_LoginActivity.class.getName());
        } else {
            freshLaunch = true;
        }
        // Defaults to 1 when the extra is absent.
        fragmentFlag = getIntent().getIntExtra("fragment_flag", 1);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        groupNameView = findViewById(R.id.open_name);
        usernameView = findViewById(R.id.username);
        usePassView = findViewById(R.id.use_pass);
        usePassView.setOnClickListener(this);
        // A prompt needs both enrolled fingerprints, refreshed in onResume, and an enabled
        // biometric prompt; when the prompt is disabled the tap does nothing.
        findViewById(R.id.fingerprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFingerprint) {
                    if (biometricManager.isBiometricPromptEnable()) {
                        biometricManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                            @Override
                            public void onUsePassword() {
                                Toast.makeText(FingerPrint_LoginActivity.this, "使用密码验证登陆", Toast.LENGTH_SHORT).show();
                                // Falls back to LoginActivity with request code 1001;
                                // onActivityResult handles its outcome without checking the
                                // request code.
                                Intent intent = new Intent(FingerPrint_LoginActivity.this, LoginActivity.class);
                                startActivityForResult(intent, 1001);
                            }

                            @Override
                            public void onSucceeded() {

                                // Holds the activity's monitor, the same one used by initViews'
                                // user-list block and resetAndLogin, while it may push
                                // currentAuthCode to the application and then starts the login
                                // with that code.
                                synchronized (FingerPrint_LoginActivity.this) {
                                    if (validateAuthCode(false)) {
                                        ((UseDeviceSizeApplication) getApplication()).setAuthCode(currentAuthCode);
                                        ((UseDeviceSizeApplication) getApplication()).onAuthCodeChanged();
                                    }
                                    startFingerprintLogin(currentAuthCode);
                                }
                                Toast.makeText(FingerPrint_LoginActivity.this, "指纹验证成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailed() {
                                Toast.makeText(FingerPrint_LoginActivity.this, "指纹验证失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(int code, String reason) {
                                Toast.makeText(FingerPrint_LoginActivity.this, "指纹验证错误" + reason, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(FingerPrint_LoginActivity.this, "返回", Toast.LENGTH_SHORT).show();
                            }

                        });
                    }
                } else {
                    Toast.makeText(FingerPrint_LoginActivity.this, "请至少设置一个指纹", Toast.LENGTH_SHORT).show();
                }
            }
        });
        usernameView.setTextColor(ThemeUtils.getThemeAttrData(this,R.attr.color_text_white_or_black));
        usernameView.setHintTextColor(ThemeUtils.getThemeAttrData(this,R.attr.color_text_white_or_black));
        // The toggle button, list view and adapter are created here and used by initViews, so
        // initData must run before it.
        openUsersButton = findViewById(R.id.open_users);
        userListView = findViewById(R.id.userinfo_lv);
        splitView = findViewById(R.id.split_view);
        splitView.setVisibility(View.VISIBLE);
        userListView.setVisibility(View.GONE);
        userAdapter = new UserInfoAdapter(this);
    }

    /**
     * Until a trade channel exists it marks offline mode false and retries every 50 ms through
     * loginHandler, with no limit; onDestroy's removeCallbacksAndMessages ends the retries. Once
     * the channel exists, MarketDataManager receives the login callback and reports the offline
     * state through setOfflineMode.
     */
    public void registerLoginCallback() {
        TradeApi channel = getTradeChannel();
        if (channel != null) {
            MarketDataManager.getInstance().registerLoginListener(RspLoginOuterClass.RspLogin.class, loginCallback2, new MarketDataManager.MarketDataCallback() {
                @Override
                public void onResult(boolean isOffline) {
                    setOfflineMode(isOffline);
                }
            });
        } else {
            setOfflineMode(false);
            loginHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerLoginCallback();
                }
            }, 50);
        }
    }

    private ResponseCallback<RspLoginOuterClass.RspLogin> loginCallback2;

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog4;
    }

    /**
     * Loads the cached user list and preselects the first entry; its password is decrypted only
     * when that entry is marked remembered, otherwise it becomes empty. An empty or missing list
     * clears the name field and hides the list.
     */
    public void showSavedUsers(String authCode) {
        userInfos = MarketCache.getInstance().getUserList(MarketCache.getInstance().getUserListKey());
        if (userInfos != null && !userInfos.isEmpty()) {
            groupNameView.setText(userInfos.get(0).getGroupName());
            usernameView.setText(userInfos.get(0).getUserName());
            userName = userInfos.get(0).getUserName();
            if (userInfos.get(0).isRember()) {
                password = AppConfig.decrypt(userInfos.get(0).getPassWord());

            } else {
                password = "";
            }

            List<String> usernames = new ArrayList<>();
            for (int i = 0; i < userInfos.size(); i++) {
                usernames.add(userInfos.get(i).getUserName());
            }
            userAdapter.setData(usernames);
            userListView.setAdapter(userAdapter);
            userListView.setVisibility(View.VISIBLE);
        } else {
            usernameView.setText("");
            ArrayList<String> usernames = new ArrayList<>();
            userAdapter.setData(usernames);
            userListView.setAdapter(userAdapter);
            userListView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears cached keys and re-syncs contracts without registration under the activity's monitor;
     * called from the handler when the auth code in effect changed.
     */
    public void resetAndLogin() {
        synchronized (this) {
            clearCachedKeys();
            requestLogin(false);
        }
    }

    /**
     * Both buttons only dismiss, and setCancelable(false) means one of them must be pressed to
     * close the dialog.
     */
    public void showMessageDialog(String message) {
        final CustomAlertDialog dialog = new CustomAlertDialog(this).build();
        dialog.reset().setTitle("提示:")
                .setMessage(message)
                .setCancelable(false)
                .setMessageGravity(Gravity.CENTER);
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

    /**
     * Overrides Context.deleteFile to remove a file under the app's files directory, returning
     * true only if it existed, was a regular file and was deleted; directories and missing paths
     * return false with a message on System.out.
     */
    @Override
    public boolean deleteFile(String path) {
        File file = new File(getFilesDir().getAbsolutePath(), path);
        PrintStream out;
        String line;
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + path + "成功！");
                return true;
            }
            out = System.out;
            line = "删除单个文件" + path + "失败！";
        } else {
            out = System.out;
            line = "删除单个文件失败：" + path + "不存在！";
        }
        out.println(line);
        return false;
    }

    boolean hasFingerprint = false;

    @Override
    public void setOfflineMode(boolean offline) {
        offlineMode = offline;
    }

    /**
     * A resultCode of -1 is Activity.RESULT_OK; when LoginActivity reports the result 成功, its flag
     * (default 1), result and needModifyPwd extras are copied into this activity's own result
     * before it finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            int i = data.getIntExtra("flag", 1);
            String result = data.getExtras().getString("result");
            boolean needModifyPasswd = data.getExtras().getBoolean("needModifyPwd");
            if (result.equals("成功")) {
                Intent intent = new Intent();
                intent.putExtra("result", result);
                intent.putExtra("needModifyPwd", needModifyPasswd);
                intent.putExtra("flag", i);
                setResult(-1, intent);

                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.use_pass) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1001);
        }
    }

    //指纹登陆
    private void startFingerprintLogin(String authCode) {
        // Requires a non-empty server URL and an auth code containing "@"; otherwise a toast or a
        // message dialog is shown and no login starts.
        String serverUrl = AppConfig.getServerUrl(this);
        if (StringUtils.isNotEmpty(serverUrl)) {
            if (authCode != null && !authCode.isEmpty() && authCode.contains("@")) {
                loadingDialog4 = new LoadingDialog(this);
                loadingDialog4.setLoadingText("加载中...")
                        .setLoadSpeed(LoadingDialog.Speed.SPEED_TWO)
                        .setShowTime(500L)
                        .setInterceptBack(false)
                        .show();

                // The login call runs on a plain thread with lastLoginTime stamped first; the
                // outcome comes back through loginCallback2 and loginHandler rather than a return
                // value.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        lastLoginTime = System.currentTimeMillis();
                        if (getTradeChannel() != null) {
                            MarketDataManager.getInstance().login("fingerprintact", FingerPrint_LoginActivity.this, getTradeChannel(), userName, password, loginHandler);
                        } else {
                            MarketDataManager.getInstance().login("fingerprintact", FingerPrint_LoginActivity.this, getTradeChannel(), userName, password, loginHandler);
                        }
                        EventLogger.getInstance(FingerPrint_LoginActivity.this).log(userName, "开始登录");
                        ActivityLogger.getInstance(FingerPrint_LoginActivity.this).log( "开始登录");
                    }
                }).start();
            } else {
                showMessageDialog("无权登录，请联系管理员");
            }
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.addressException));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog4 != null) {
            loadingDialog4.close();
        }

        // The login and instrument callbacks are unregistered here, and errors from unregistering
        // are logged and ignored.
        lastLoginTime = 0;
        // Dropping queued messages and callbacks stops pending login results and the 50 ms
        // registerLoginCallback retry from running after destruction.
        loginHandler.removeCallbacksAndMessages(null);
        TradeApi channel = getTradeChannel();
        if (channel != null) {
            try {
                channel.unregister(RspLoginOuterClass.RspLogin.class, loginCallback2);
                // Each instrument callback is unregistered from the channel it was registered on;
                // the null checks skip the one registerCallbacks did not create.
                if (tradeInsInfoCallback != null) {
                    channel.unregister(RspInsInfoOuterClass.RspInsInfo.class, tradeInsInfoCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TradeApi marketChannel = getMarketChannel();
        if (marketChannel != null && insInfoCallback != null) {
            try {
                marketChannel.unregister(RspInsInfoOuterClass.RspInsInfo.class, insInfoCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result code 0, RESULT_CANCELED, before the default key handling; other keys
        // get only the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(0);
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fingerprint availability is checked again on every resume, so enrolling one in system
        // settings and returning takes effect; any exception from the biometric library counts as
        // no fingerprint.
        try {
            biometricManager = BiometricPromptManager.from(this);
            hasFingerprint = biometricManager.hasEnrolledFingerprints();
        } catch (Exception e) {
            hasFingerprint = false;
        }
    }
}
