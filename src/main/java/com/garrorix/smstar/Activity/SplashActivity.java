/*
 * Runs the launch screen: it fades in the background, then polls the application's socket, trade
 * and server statuses until they settle or the retry budget runs out. A server failure opens a
 * recovery menu where the user can exit, set a server IP, use a server-side proxy or enter a
 * custom proxy. Each of these choices resets the budget and polls again. When the server is up but
 * the socket or trade link failed, a clickable offline prompt appears. Otherwise permissions are
 * requested, and a background task waits for the session, opens the WebSocketManager connection
 * and, once loading finishes, creates a device id and moves on to the guide or main screen. The
 * fields retryCount2, connecting, connectFailed, dialogItems and proxyConfigs carry state between
 * these callbacks.
 */
package com.garrorix.smstar.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.chart.color.AppSettings;
import startup.LaunchState;
import app.ui.dialog.AppConfig;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityHelper;
import app.util.AppInfoUtils;
import app.util.BackgroundExecutor;
import app.util.NavigationHelper;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.ViewCallback;
import app.util.WebSocketManager;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.ProxyConfigIpBean;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseActivity {
    
    /**
     * The recovery menu. It is built on the first server failure and reused afterwards, and the
     * cancel button of the server IP dialog shows it again.
     */
    private AlertDialog dialog;

    /**
     * Created in initData, so checkConnection must not reach the failure branch before initData
     * has run.
     */
    private AlertDialog.Builder dialogBuilder;

    private TextView versionView;
    private TextView contentView;
    /**
     * Shows the final "cannot connect, exiting" message once a proxy choice has already failed.
     */
    private CustomAlertDialog loadingDialog6;
    private final int permissionRequestCode = 100;
    /**
     * Set when the user picks either proxy option from the menu. The next server failure then goes
     * straight to the exit message instead of reopening the menu.
     */
    private boolean connectFailed = false;
    @Override
    protected void initViews() {

    }

    /**
     * Bound to the looper of the thread that constructs the activity. Only its postDelayed is
     * used, for the one-second and 500 ms retries.
     */
    private Handler handler13 = new Handler(Looper.myLooper(), null){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

            }

        }
    };

    /**
     * Guards the permission request and background data load so each starts once, even if
     * checkConnection reaches the success branch again or the offline prompt is tapped repeatedly.
     */
    private boolean connecting = false;
    /**
     * Each call uses one unit of retryCount2. While the count is at most 5 and any status is still
     * 0, the method schedules itself again after one second. Callers reset the count to 0, so
     * calls 1 to 5 may wait and the sixth call always falls through to the decision branch. With
     * every status pending, that gives roughly five seconds of polling.
     */
    public void checkConnection() {
        retryCount2 += 1;
        UseDeviceSizeApplication application = (UseDeviceSizeApplication) getApplication();
        if (retryCount2 <= 5 && (application.getSocketStatus() == 0 ||
                application.getTradeStatus() == 0 ||
                application.getServerStatus() == 0)) {
            handler13.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkConnection();
                }
            }, 1000);
        } else {
            // The status text is hidden before the outcome is decided. setStatusText makes it
            // visible again for the offline case.
            contentView.setVisibility(View.GONE);
            if (application.getServerStatus() == -1) {
                // 网络异常
                if (connectFailed) {
                    // The exit message is only shown when it is not already visible, so repeated
                    // failures do not stack it.
                    if (loadingDialog6 != null && !loadingDialog6.isShowing()) {
                        loadingDialog6.reset()
                                .setCancelable(false)
                                .setTitle("提示")
                                .setMessage("当前交易服务器无法连接，即将退出程序")
                                .setPositiveButton("确定", new ViewCallback() {
                                    @Override
                                    public void onViewClick(View view) {
                                        loadingDialog6.dismiss();
                                        ActivityHelper.exitApp("");
                                        // The process is terminated right after exitApp, so
                                        // nothing after the click keeps running.
                                        System.exit(0);
                                    }
                                })
                                .show();
                    }
                } else {
                    // The item list is fixed when the menu is first built, so it reflects the
                    // proxy list present at that moment.
                    if (dialog == null) {
                        List<ProxyConfigIpBean> list = application.getProxyConfigList();
                        proxyConfigs = list;
                        // With server-side proxies available the menu has four items, otherwise
                        // three. The click listener tells the two layouts apart by
                        // dialogItems.length.
                        if (list != null && proxyConfigs.size() > 0) {
                            dialogItems = new String[]{
                                    "退出程序",
                                    "设置服务器IP地址",
                                    "采用服务器端配置得代理",
                                    "自定义代理"
                            };
                        } else {
                            dialogItems = new String[]{
                                    "退出程序",
                                    "设置服务器IP地址",
                                    "自定义代理"
                            };
                        }
                        dialog = dialogBuilder.setItems(dialogItems, createDialogItemListener(this)).create();
                        dialog.setTitle("提示");
                    } else {
                        // If the menu is already visible, the method returns instead of calling
                        // show again.
                        if (dialog.isShowing()) {
                            return;
                        }
                    }
                    dialog.show();
                }
            } else {
                // Offline means the server reports 1 while the socket or trade status is -1. For
                // example, socket -1, trade 1 and server 1 gives true.
                boolean isOffline = (application.getSocketStatus() == -1 ||
                        application.getTradeStatus() == -1) &&
                        application.getServerStatus() == 1;
                // All three statuses at 1 force false. A server status still 0 after the retries
                // also yields false, so that case continues on to the permission request.
                isOffline = (application.getSocketStatus() == 1 &&
                        application.getTradeStatus() == 1 &&
                        application.getServerStatus() == 1) ? false : isOffline;
                // The offline decision is stored under the "serverIsOfflineModle" key each time
                // this branch runs.
                SharedPrefs.put("serverIsOfflineModle", isOffline);
                if (isOffline) {
                    // In offline mode nothing loads by itself, and the user's tap on the prompt
                    // starts the data load.
                    setStatusText(true);
                } else {
                    if (!connecting) {
                        connecting = true;
                        // The success callback fires here when permissions are already granted. If
                        // the system prompt appears, onRequestPermissionsResult delivers the same
                        // callback instead.
                        PermissionHelper.requestPermissions(SplashActivity.this, permissionCallback, new PermissionHelper.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                initDataInBackground();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Its length (3 or 4) tells the click listener which menu layout was shown.
     */
    private String[] dialogItems = null;

    @Override
    protected void initData() {
        Intent intent = SplashActivity.this.getIntent();
        // A launcher MAIN intent that lands on a splash which is not the task root means the app
        // is already running. Finishing here avoids starting a second launch flow on top of it.
        if (!isTaskRoot()) {
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                String action = intent.getAction();
                if (Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        contentView = findViewById(R.id.tv_content);
        versionView = findViewById(R.id.t_version);
        // Both dialogs are created before the animation starts, because checkConnection runs from
        // the animation's end callback and may need them.
        loadingDialog6 = new CustomAlertDialog(this).build();
        dialogBuilder = new AlertDialog.Builder(this);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_splash);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.splash, getTheme());
        layout.setBackground(drawable);
        getMarketChannel();
        getTradeChannel();
        // The background fades from 10% to full opacity over 1000 ms. Polling starts only when the
        // fade ends, so the splash stays visible for at least one second.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        layout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                contentView.setVisibility(View.VISIBLE);
                updateVersion();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                synchronized (SplashActivity.this) {
                    // The count is reset so that this first pass gets its full five attempts.
                    retryCount2 = 0;
                    checkConnection();
                }
            }
        });
    }

    /**
     * Maps a menu position to an action. In the three-item menu, 0 exits, 1 opens the server IP
     * dialog and 2 falls through to the custom proxy. In the four-item menu, 0 exits, 1 sets the
     * IP, 2 picks a server-side proxy and 3 falls through to the custom proxy.
     */
    @NonNull
    private DialogInterface.OnClickListener createDialogItemListener(Activity activity) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogItems.length == 3) {
                    if (which == 0) {
                        ActivityHelper.exitApp("");
                        System.exit(0);
                        return;
                    } else if (which == 1) {
                        showServerIpDialog();
                        return;
                    }
                } else if (dialogItems.length == 4) {
                    if (which == 0) {
                        ActivityHelper.exitApp("");
                        System.exit(0);
                        return;
                    } else if (which == 1) {
                        showServerIpDialog();
                        return;
                    } else if (which == 2) {
                        connectFailed = true;
                        selectProxyConfig(proxyConfigs);
                        return;
                    }
                } else {
                    // A menu of any other length ignores the click.
                    return;
                }
                // 自定义代理
                connectFailed = true;
                showCustomProxyDialog();
            }
        };
    }

    /**
     * Shows the version name only in server mode. INVISIBLE keeps the view's space in the layout,
     * which GONE would not.
     */
    private  void updateVersion() {
        if(AppSettings.isServerMode()) {
            versionView.setVisibility(View.VISIBLE);
            versionView.setText(AppInfoUtils.getVersionName(this));
        }else{
            versionView.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Runs only when no "uuid" is stored yet. It builds an id that starts with "a", then adds
     * "imei" plus the IMEI or ANDROID_ID and "sn" plus the SIM serial when they are available, and
     * stores the result encrypted with AppConfig.encrypt. For example, a device with both values
     * gives "aimei<imei>sn<serial>", and one without the phone permission gives "aid<random
     * UUID>".
     */
    public static void generateUuid(Activity activity) {
        String uuidStr = (String) SharedPrefs.get("uuid", "");
        if (TextUtils.isEmpty(uuidStr)) {
            StringBuilder deviceId = new StringBuilder();
            deviceId.append("a");
            try {
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // The permission is requested without waiting for the answer. This run falls
                    // back to a random UUID, and because that id gets stored, a later grant does
                    // not replace it.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                    deviceId.append("id").append(UUID.randomUUID().toString());
                } else { //正常获取到设备信息
                    String imei = telephonyManager.getDeviceId();
                    String sn;
                    // In both SDK branches a non-empty IMEI is used, otherwise ANDROID_ID. If both
                    // are empty, nothing is appended at this step.
                    if (PermissionHelper.getSdkVersion() == 7) {
                        if (TextUtils.isEmpty(imei)) {
                            sn = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            if (!TextUtils.isEmpty(sn)) {
                                deviceId.append("imei");
                                deviceId.append(sn);
                            }
                        } else {
                            deviceId.append("imei");
                            deviceId.append(imei);
                        }

                    } else {
                        if (TextUtils.isEmpty(imei)) {
                            sn = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            if (!TextUtils.isEmpty(sn)) {
                                deviceId.append("imei");
                                deviceId.append(sn);
                            }
                        } else {
                            deviceId.append("imei");
                            deviceId.append(imei);
                        }
                    }

                    sn = telephonyManager.getSimSerialNumber();
                    if (!TextUtils.isEmpty(sn)) {
                        deviceId.append("sn");
                        deviceId.append(sn);
                    }
                    // If neither an IMEI, ANDROID_ID nor SIM serial was found, the builder still
                    // holds "a", so a random UUID is added to it.
                    if (TextUtils.isEmpty(deviceId.toString()) || deviceId.toString().equals("a")) {
                        deviceId.append("id");
                        deviceId.append(UUID.randomUUID().toString());
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a missing phone permission, appends "id" and a random
                // UUID to whatever was built so far.
                deviceId.append("id").append(UUID.randomUUID().toString());
            }

            try {
                // If encryption fails, nothing is stored, so the next call tries to build the id
                // again.
                SharedPrefs.put("uuid", AppConfig.encrypt(deviceId.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * A snapshot of the application's proxy list, taken when the menu is built and used when the
     * user picks the server-side proxy item.
     */
    private List<ProxyConfigIpBean> proxyConfigs = null;

    /**
     * The retry budget for checkConnection. Every caller sets it to 0 before starting a new round
     * of polling.
     */
    private int retryCount2 = 0;

    /**
     * Compares every priority with the first entry's priority and returns false if any of them
     * differs. A null or empty list returns true. The first entry's priority must be non-null. For
     * example, priorities ["1","1","2"] give false.
     */
    private boolean allSamePriority(List<ProxyConfigIpBean> proxyConfigIpBeans) {
        boolean isAllPriority = true;
        if(proxyConfigIpBeans!=null&&proxyConfigIpBeans.size()>0){
            String priority = "";
            for(int i = 0; i< proxyConfigIpBeans.size(); i++){
                if(i==0){
                    priority = proxyConfigIpBeans.get(i).getPriority();
                }

                if(priority.equals(proxyConfigIpBeans.get(i).getPriority())){
                    if(i == proxyConfigIpBeans.size()-1){
                        isAllPriority = true;
                    }
                }else {
                    isAllPriority = false;
                }
            }
        }else {
            return isAllPriority;
        }
        return isAllPriority;
    }
    /**
     * On a grant, shows a toast naming the permission for request codes 0 to 9. Any other code
     * does nothing.
     */
    private final PermissionHelper.PermissionResultCallback permissionCallback = new PermissionHelper.PermissionResultCallback() {
        @Override
        public void onGranted(int requestCode) {
            switch(requestCode){
                case 0:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
                    break;

                case 4:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
                    break;

                case 5:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_ACCESS_FINE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;

                case 6:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_ACCESS_COARSE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;

                case 7:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    break;

                case 8:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    break;

                case 9:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_WAKE_LOCK", Toast.LENGTH_SHORT).show();

                    break;

            }
        }
    };

    /**
     * Polls every 500 ms until the chosen session has connect info and is connected. cacheEnabled
     * selects the server session, and its absence selects the client session. The first check runs
     * on the executor thread, while later retries run on handler13's looper.
     */
    private void initializeData() {
        //如果未连接，则等待一段时间再尝试

        if ((cacheEnabled && (SessionManager.getInstance().getServerSession().getConnectInfo() == null
                || !SessionManager.getInstance().getServerSession().isConnected()))
                ||
                (!cacheEnabled && (SessionManager.getInstance().getClientSession().getConnectInfo() == null
                        || !SessionManager.getInstance().getClientSession().isConnected()))) {
            handler13.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initializeData();
                }
            }, 500);  //500ms后执行runnable
        } else {
            // The callbacks may arrive off the UI thread, which is why every view update below
            // goes through runOnUiThread.
            WebSocketManager.getInstance().connect(cacheEnabled, false, new WebSocketManager.ConnectCallback() {
                @Override
                public void onStatusMessage(String message) {
                    setStatusMessage(message);

                }

                @Override
                public void onLoadingChanged(boolean b) {
                    if (b) {
                        //正在初始化数据
                        setStatusMessage("正在初始化数据请稍等...");
                    } else {
                        //通知登录
                        setStatusMessage("已全部完成基础信息加载");
                        // When loading reports false, everything is loaded, so the app moves on.
                        // The status text is then hidden by setViewVisible(false).
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enterApp(SplashActivity.this);
                            }
                        });
                    }
                    setViewVisible(b);
                }
            });
        }
    }

    /**
     * Posts the visibility change to the UI thread, because the WebSocketManager callbacks that
     * call it may run on another thread.
     */
    private void setViewVisible(boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    contentView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化数据在独立线程进行
     */
    private void initDataInBackground() {
        // Runs initializeData on BackgroundExecutor, so the first session check does not block the
        // UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                initializeData();
            }
        });
    }

    /**
     * When all priorities are equal, one entry is chosen at random. Otherwise the entry with the
     * highest priority is chosen, and on a tie the first such entry wins. For example,
     * ["2","5","5","3"] selects index 1: "5" beats "2", the second "5" is skipped as equal, and
     * "3" is lower. Priorities must parse as integers. The chosen entry replaces the application's
     * proxy and polling restarts. A null or empty list does nothing.
     */
    private void selectProxyConfig(List<ProxyConfigIpBean> proxyConfigIpBeans) {
        if (proxyConfigIpBeans!=null&&proxyConfigIpBeans.size()>0) {
            boolean sameP = allSamePriority(proxyConfigIpBeans);
            ProxyConfigIpBean proxyConfig = null;
            if (sameP) {
                int index = new Random().nextInt(proxyConfigIpBeans.size());
                proxyConfig = proxyConfigIpBeans.get(index);
            } else {
                String value = proxyConfigIpBeans.get(0).getPriority();
                int finalIndex = 0;
                for (int i = 1; i < proxyConfigIpBeans.size(); i++) {
                    if (value.equals(proxyConfigIpBeans.get(i).getPriority())) {
                        continue;
                    }
                    if (Integer.parseInt(value) < Integer.parseInt(proxyConfigIpBeans.get(i).getPriority())) {
                        value = proxyConfigIpBeans.get(i).getPriority();
                        finalIndex = i;
                    }
                }
                proxyConfig = proxyConfigIpBeans.get(finalIndex);

            }
            UseDeviceSizeApplication application = (UseDeviceSizeApplication) getApplication();
            application.clearProxyConfig();
            application.setProxyConfig(proxyConfig);
            retryCount2 = 0;
            checkConnection();
        }
    }

    /**
     * Builds a dialog for a custom proxy. The IP, port, user and password must all be non-empty,
     * and the port must parse as an integer. Confirming replaces the application's proxy and
     * restarts polling.
     */
    private void showCustomProxyDialog() {
        AlertDialog cleanTipDialog = new AlertDialog.Builder(this).create();
        View cleanTipView = LayoutInflater.from(this).inflate(R.layout.auto_definition_proxy_dialog, null);
        EditText etProxyIp = cleanTipView.findViewById(R.id.et_proxy_ip);
        EditText etProxyPort = cleanTipView.findViewById(R.id.et_proxy_port);
        EditText etProxyUser = cleanTipView.findViewById(R.id.et_proxy_user);
        EditText etProxyPassword = cleanTipView.findViewById(R.id.et_proxy_password);
        Button confirm = cleanTipView.findViewById(R.id.bt_confirm);
        Button cancel = cleanTipView.findViewById(R.id.bt_cancel);
        // 确定按钮点击事件监听器
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = etProxyIp.getText().toString();
                String port = etProxyPort.getText().toString();
                String user = etProxyUser.getText().toString();
                String password = etProxyPassword.getText().toString();
                if (StringUtils.isEmpty(ip)) {
                    ToastUtils.showShortToast(SplashActivity.this, "代理地址不能为空");
                    return;
                }
                if (StringUtils.isEmpty(port)) {
                    ToastUtils.showShortToast(SplashActivity.this, "代理端口不能为空");
                    return;
                }
                if (StringUtils.isEmpty(user)) {
                    ToastUtils.showShortToast(SplashActivity.this, "账户不能为空");
                    return;
                }
                if (StringUtils.isEmpty(password)) {
                    ToastUtils.showShortToast(SplashActivity.this, "密码不能为空");
                    return;
                }

                UseDeviceSizeApplication application = (UseDeviceSizeApplication) getApplication();
                // The proxy is cleared before the port is parsed. An unparsable port therefore
                // leaves the proxy cleared while this dialog stays open for correction.
                application.clearProxyConfig();
                ProxyConfigIpBean proxyConfigIpBean = new ProxyConfigIpBean();
                proxyConfigIpBean.setHostIp(ip);
                try {
                    proxyConfigIpBean.setHostPort(Integer.parseInt(port));
                } catch (NumberFormatException e) {
                    ToastUtils.showShortToast(SplashActivity.this, "代理端口格式不正确");
                    return;
                }
                proxyConfigIpBean.setUser(user);
                proxyConfigIpBean.setPassword(password);
                application.setProxyConfig(proxyConfigIpBean);
                retryCount2 = 0;
                checkConnection();
                cleanTipDialog.dismiss();

            }
        });


        // 取消按钮点击事件监听器
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling a custom proxy exits the app. There is no way back to the menu from
                // here.
                cleanTipDialog.dismiss();
                ActivityHelper.exitApp("");
                System.exit(0);
            }
        });

        cleanTipDialog.setView(cleanTipView);
        cleanTipDialog.show();
    }

    /**
     * The entered IP is passed to setServerIp as typed, with no validation, and polling restarts.
     * Cancel returns the user to the recovery menu.
     */
    private void showServerIpDialog() {

        AlertDialog cleanTipDialog = new AlertDialog.Builder(this).create();
        View cleanTipView = LayoutInflater.from(this).inflate(R.layout.auto_set_server_ip_dialog, null);
        EditText etServerIp = cleanTipView.findViewById(R.id.et_server_ip);
        Button confirm = cleanTipView.findViewById(R.id.bt_confirm);
        Button cancel = cleanTipView.findViewById(R.id.bt_cancel);
        // 确定按钮点击事件监听器
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = etServerIp.getText().toString();
                UseDeviceSizeApplication application = (UseDeviceSizeApplication) getApplication();
                application.clearProxyConfig();
                application.setServerIp(ip);
                retryCount2 = 0;
                checkConnection();
                cleanTipDialog.dismiss();
            }
        });
        // 取消按钮点击事件监听器
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanTipDialog.dismiss();
                // dialog is non-null here, because this dialog can only be opened from that menu.
                // The dismiss-then-show pair brings the menu back on screen.
                dialog.dismiss();
                dialog.show();
            }
        });

        cleanTipDialog.setView(cleanTipView);
        cleanTipDialog.show();
    }

    /**
     * Creates the device id if needed and sets launch stage 1. On the first run, which is the
     * default because "isfrist" defaults to TRUE, it opens GuidActivity and finishes the splash.
     * Otherwise NavigationHelper.navigateToMain takes over.
     */
    private void enterApp(Activity activity) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                generateUuid(activity);
                LaunchState.getInstance().setStage(1);
                boolean frist = (Boolean) SharedPrefs.get("isfrist", Boolean.TRUE);
                if (frist) {
                    Intent intent = new Intent(activity, GuidActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    NavigationHelper.navigateToMain(activity);
                }

            }
        });

    }

    private void setStatusMessage(String statusMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentView.setText(statusMessage);
            }
        });
    }

    /**
     * Makes the status text visible. In offline mode the text becomes a tap target that requests
     * permissions and starts the data load once, guarded by connecting. Otherwise it just shows
     * the "connecting" message.
     */
    public void setStatusText(boolean isOffline) {
        if (contentView != null) {
            if (contentView.getVisibility() == View.GONE) {
                contentView.setVisibility(View.VISIBLE);
            }
            if (isOffline) {
                contentView.setText("进入" + getResources().getString(R.string.serverModleTitle) + ",请点击...");
                contentView.setOnClickListener(new ViewCallback() {
                    @Override
                    public void onViewClick(View view) {
                        PermissionHelper.requestPermissions(SplashActivity.this, permissionCallback, new PermissionHelper.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                if (!connecting) {
                                    connecting = true;
                                    initDataInBackground();
                                }
                            }
                        });
                    }
                });
            } else {
                contentView.setText("正在努力连接服务器,请稍等");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the system's permission answer through PermissionHelper with the same grant
        // callback, so that a full grant starts the background data load.
        PermissionHelper.onRequestPermissionsResult(SplashActivity.this, requestCode, permissions, grantResults, permissionCallback, new PermissionHelper.SuccessCallback() {
            @Override
            public void onSuccess() {
                initDataInBackground();
            }
        });
    }

    /**
     * Runs on an EventBus background thread. It reacts only to a successful event for the active
     * session type, which is the server status when cacheEnabled is set and the client status
     * otherwise. It also requires WebSocketManager to be marked as reconnecting. It then clears
     * that flag, closes the old connection and calls initializeData again, so the socket reopens
     * over the new session.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC) //订阅消息，在子线程运行
    public void tcpConnectStatusChanged(SessionManager.ConnectEvent event) {
        if (((cacheEnabled && event.getStatus().equals(SessionManager.SERVER_STATUS)) || (!cacheEnabled && event.getStatus().equals(SessionManager.CLIENT_STATUS))) && event.isSuccess()) {
            if (WebSocketManager.getInstance().reconnecting) {
                WebSocketManager.getInstance().reconnecting = false;
                WebSocketManager.getInstance().closeConnection();
                initializeData();
            }
        }
    }
}
