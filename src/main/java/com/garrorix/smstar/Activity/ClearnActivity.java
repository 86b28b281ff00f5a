/*
 * Clears chosen local caches and, for some choices, restarts the app. The one button reads four
 * checkboxes at click time and picks a branch from their combination; each branch opens the shared
 * dialog and does its work only when the user confirms. That work deletes private files (the
 * exchange, commodity and contract lists and their maps, and "bean") and removes SharedPrefs keys.
 * Every branch that deletes the exchange files ends by closing activities, starting the launch
 * intent in a new task and killing the process. Branches that touch only login data or "bean"
 * leave the app running.
 */
package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityHelper;
import app.util.FileUtil;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Weight.CustomAlertDialog;

public class ClearnActivity extends BaseActivity implements View.OnClickListener{
    private Button btnNow;
    /**
     * When this box is checked it wins over the other three, whatever their state.
     */
    private CheckBox cbAll;
    private CheckBox cbExchange;
    private CheckBox cbUser;
    private CheckBox cbLogin;
    /**
     * Built once in initViews and reused by every branch, each of which calls reset() before
     * setting its own text and buttons.
     */
    private CustomAlertDialog dialog;
    @Override
    public int getLayoutId() {
        return R.layout.clearnlayout;
    }

    @Override
    protected void initViews() {
        // The dialog must exist before any click, because every confirming branch uses it.
        dialog = new CustomAlertDialog(ClearnActivity.this).build();
    }

    @Override
    protected void initData() {
        cbAll = (CheckBox) findViewById(R.id.all_clearn);
        cbExchange = (CheckBox) findViewById(R.id.Exchange_clearn);
        cbLogin = (CheckBox) findViewById(R.id.login_clearn);
        cbUser = (CheckBox) findViewById(R.id.user_clearn);
        btnNow = (Button) findViewById(R.id.now_button);

        // Only the button is wired; the checkboxes are just read when it is clicked.
        btnNow.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.now_button:
                // All is tested first. The branches after it cover each of the eight combinations
                // of the Exchange, Login and User boxes exactly once, and the empty combination
                // only shows a toast.
                if (cbAll.isChecked()) {
                    // 全选 → 全部清除
                    dialog.reset().setCancelable(false).setTitle("提示")
                            .setMessage("清除缓存会重启应用，确定执行?").setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    clearAndRestart();
                                }
                            }).show();
                } else if (cbExchange.isChecked() && !cbAll.isChecked() && !cbLogin.isChecked() && !cbUser.isChecked()) {
                    // 只选择清空交易所、合约商品
                    dialog.reset().setCancelable(false).setTitle("提示")
                            .setMessage("清除缓存会重启应用，确定执行?")
                            .setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The six names cover the exchange, commodity and contract
                                    // lists and their map forms; every branch that deletes them
                                    // also restarts.
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "AllExchange");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcommodity");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcontract");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "AllExchangeMap");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcommodityMap");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcontractMap");
                                    // Restart order: close the tracked activities, start the
                                    // package's launch intent with CLEAR_TASK and NEW_TASK so it
                                    // opens in a fresh task, and only then kill this process.
                                    ActivityHelper.exitApp("ClearnActivity");
                                    // getLaunchIntentForPackage gives the intent that opens the
                                    // app's launcher activity.
                                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    // Ending the process drops any copy of the deleted caches
                                    // still held in memory. The launch intent requested just
                                    // before brings the app back in a new process.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();
                } else if (cbExchange.isChecked() && !cbAll.isChecked() && cbLogin.isChecked() && !cbUser.isChecked()) {
                    // 只选择清空交易所、合约商品、缓存登录信息
                    dialog.reset().setCancelable(false).setTitle("提示")
                            .setMessage("清除缓存交易所、合约、品种，确定执行?")
                            .setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "AllExchange");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcommodity");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcontract");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "AllExchangeMap");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcommodityMap");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcontractMap");
                                    // Besides the three saved-credential keys, this is the only
                                    // branch that removes keys one by one and also drops
                                    // AppConfig.KEY_LOGIN, "isfrist", "hyIsLoadComplete" and
                                    // "UserNameAccountNo".
                                    SharedPrefs.remove(AppConfig.KEY_LOGIN);
                                    SharedPrefs.remove("isfrist");
                                    SharedPrefs.remove("hyIsLoadComplete");
                                    SharedPrefs.remove("UserNameAccountNo");
                                    SharedPrefs.remove( "password");
                                    SharedPrefs.remove( "UserName");
                                    SharedPrefs.remove( "isRemember");
                                    ActivityHelper.exitApp("ClearnActivity");
                                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();
                } else if (!cbExchange.isChecked() && !cbAll.isChecked() && cbLogin.isChecked() && !cbUser.isChecked()) {
                    // 只选择清空缓存登录信息
                    dialog.reset().setCancelable(false).setTitle("提示")
                            .setMessage("清除缓存登陆信息，确定执行?")
                            .setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Every confirm handler dismisses the dialog first, before any
                                    // file or key is removed.
                                    dialog.dismiss();
                                    SharedPrefs.remove("isRemember");
                                    SharedPrefs.remove("password");
                                    SharedPrefs.remove("UserName");
                                }
                            }).show();
                } else if (!cbExchange.isChecked() && !cbAll.isChecked() && !cbLogin.isChecked() && !cbUser.isChecked()) {
                    ToastUtils.showShortToast(ClearnActivity.this, "请选择要清空的内容");
                } else if (!cbExchange.isChecked() && !cbAll.isChecked() && cbLogin.isChecked() && cbUser.isChecked()) {
                    dialog.reset().setCancelable(false).setTitle("提示")
                            .setMessage("清除缓存登陆信息、用户配置，确定执行?")
                            .setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "bean");
                                    SharedPrefs.remove("password");
                                    SharedPrefs.remove("UserName");
                                    SharedPrefs.remove("isRemember");
                                }
                            }).show();
                } else if (cbExchange.isChecked() && !cbAll.isChecked() && cbLogin.isChecked() && cbUser.isChecked()) {
                    dialog.reset().setCancelable(false).setTitle("提示")
                            .setMessage("清除缓存会重启应用，确定执行?")
                            .setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "bean");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "AllExchange");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcommodity");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcontract");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "AllExchangeMap");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcommodityMap");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcontractMap");
                                    SharedPrefs.remove("password");
                                    SharedPrefs.remove("UserName");
                                    SharedPrefs.remove("isRemember");
                                    ActivityHelper.exitApp("ClearnActivity");
                                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // In every restarting path startActivity comes before
                                    // killProcess; reversing them would end the process before the
                                    // new task is requested.
                                    startActivity(intent);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();
                } else if (!cbExchange.isChecked() && !cbAll.isChecked() && !cbLogin.isChecked() && cbUser.isChecked()) {
                    dialog.reset().setCancelable(false).setTitle("提示")
                            .setMessage("清除缓存用户配置，确定执行?")
                            .setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "bean");
                                }
                            }).show();
                } else if (cbExchange.isChecked() && !cbAll.isChecked() && !cbLogin.isChecked() && cbUser.isChecked()) {
                    dialog.reset().setCancelable(false).setTitle("提示")
                            .setMessage("清除缓存会重启应用，确定执行?")
                            .setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "bean");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "AllExchange");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcommodity");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcontract");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "AllExchangeMap");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcommodityMap");
                                    FileUtil.deletePrivateFile(ClearnActivity.this, "allcontractMap");
                                    ActivityHelper.exitApp("ClearnActivity");
                                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();
                }
                break;
        }
    }
    /**
     * Called from the "All" branch. Unlike the other branches, it clears preferences through
     * SharedPrefs.clear() rather than removing keys one by one, and it does not delete "bean".
     */
    public void clearAndRestart() {
        FileUtil.deletePrivateFile(ClearnActivity.this, "AllExchange");
        FileUtil.deletePrivateFile(ClearnActivity.this, "allcommodity");
        FileUtil.deletePrivateFile(ClearnActivity.this, "allcontract");
        FileUtil.deletePrivateFile(ClearnActivity.this, "AllExchangeMap");
        FileUtil.deletePrivateFile(ClearnActivity.this, "allcommodityMap");
        FileUtil.deletePrivateFile(ClearnActivity.this, "allcontractMap");
        SharedPrefs.clear();
        ActivityHelper.exitApp("ClearnActivity");
        // Runs the same restart sequence as the confirming branches in onClick, after the wipe, so
        // the relaunched app starts without these caches or any preferences.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
