/*
 * Shows the app's about screen and hides two diagnostic dialogs behind multi-finger gestures and
 * double taps. The screen shows the app name, version, device identifier and contact fields that
 * depend on the app type. onTouchEvent records the highest finger count of a gesture and, once
 * fingers start lifting, opens the communication dialog or the search dialog. Opening either
 * dialog dismisses the other. The communication dialog loads cached TCP logs and applies its
 * checkbox choices to the trade, market and history channels only on confirm. tempSize is shared
 * by the gesture code and the dialogs' buttons, which reset it to 0 when they close a dialog.
 */
package com.garrorix.smstar.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.StringUtils;
import app.util.SpCacheUtils;
import app.util.AppInfoUtils;
import app.util.ToastUtils;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.ConfigBean;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.chart.color.AppSettings;

public class AboutActivity extends BaseActivity implements   CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private  ImageView back;
    private LinearLayout messageContentLayout;
    private TextView gongsiname,appName, weixin, weixinname;
    private ImageView icon, tupian;


    /**
     * Both dialogs are built once in initData and reused, so each show only refreshes their
     * contents.
     */
    private AlertDialog communicationDialog;
    private AlertDialog searchDialog;

    private CheckBox tradeCommunicationCB, marketCommunicationCB, hisoryMarketCommunicationCB;
    private Button cancelBt,resureBt;

    /**
     * Highest pointer count seen since the last reset; only the dialog buttons and the log link
     * set it back to 0.
     */
    private int tempSize = 0;
    /**
     * showCommunicationDialog clears these lists and may then replace them with the objects read
     * from the cache.
     */
    private ArrayList<String> tradeTcpLog = new ArrayList<>();
    private ArrayList<String> MarketTcpLog = new ArrayList<>();
    private ArrayList<String> historyMarketTcpLog = new ArrayList<>();

    private TextView deviceSign,appVersionCode; //手机唯一标识
    private AutoLinearLayout shebei_unique,aboutLayout;
    private TextView dialog_content_tv,dialog_longcontent_tv;
    private AutoLinearLayout dialog_content_layout;
    private EditText dialog_title_tv;
    private ImageView dialog_search_iv;
    private Button dialog_content_bt;





    /**
     * 将传入的信息保存至剪切板
     */
    private boolean copyToClipboard(String nick) {
        // Any exception, including a NullPointerException from a null clipboard service, returns
        // false so the caller skips its confirmation toast.
        try {
            ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            copy.setPrimaryClip(ClipData.newPlainText("Label", nick));
            return true;
        }catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Builds the non-cancelable search dialog. The search icon matches the typed text against
     * three keywords: update address, build time and error messages. Any other text shows a "no
     * feedback" hint.
     */
    private void initSearchDialog() {
        searchDialog = new AlertDialog.Builder(this).create();
        searchDialog.setCancelable(false);
        View searchDialogView = this.getLayoutInflater().inflate(R.layout.view_dialog, null);
        dialog_title_tv = searchDialogView.findViewById(R.id.dialog_title_tv); //title
        dialog_search_iv = searchDialogView.findViewById(R.id.dialog_search_iv); //根据title搜索相对应内容
        dialog_content_layout = searchDialogView.findViewById(R.id.dialog_content_layout); //content内容
        dialog_content_tv = searchDialogView.findViewById(R.id.dialog_content_tv); //result 普通文本
        dialog_longcontent_tv  = searchDialogView.findViewById(R.id.dialog_longcontent_tv);
        dialog_longcontent_tv.setMovementMethod(ScrollingMovementMethod.getInstance()); // 开启滚动
        dialog_content_bt = searchDialogView.findViewById(R.id.dialog_content_bt);//result 确定按钮

        dialog_search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing keyword falls through to the "please enter search content"
                // hint instead of running a search.
                if (dialog_title_tv!=null && !StringUtils.isEmpty(dialog_title_tv.getText().toString())){

                    String searchResult = dialog_title_tv.getText().toString();
                    if (dialog_content_tv!=null && dialog_longcontent_tv!=null ){

                        // This keyword uses contains, so any longer text that includes it also
                        // matches, while the other two keywords need an exact match.
                        if (searchResult.contains("更新地址")){
                            setResultVisibility(View.GONE,View.VISIBLE);
                            // Stays null when the application has no ConfigBean, and that null is
                            // passed on to formatServerAddress.
                            String serverIP = null;

                            ConfigBean configBean = ((UseDeviceSizeApplication)getApplication()).getConfigBean();
                            if (configBean != null){
                                serverIP = configBean.getUpdateServerIP(); // ip 地址
                            }
                            dialog_content_tv.setText(AppSettings.formatServerAddress(serverIP));

                        }else if (searchResult.equals("出包时间")){
                            setResultVisibility(View.GONE,View.VISIBLE);
                            dialog_content_tv.setText("2025-04-11 15:38:58");
                        }else if (searchResult.equals("错误信息")){
                            ArrayList<String> errorMsg = MarketCache.getInstance().getErrorMessages();

                            if (errorMsg != null){

                                // Switches to the scrollable view. setResultVisibility also
                                // empties it, so the errors are appended one per line onto a blank
                                // view rather than onto an earlier result.
                                setResultVisibility(View.VISIBLE,View.GONE);

                                for (int i = 0; i < errorMsg.size(); i++) {

                                    dialog_longcontent_tv.append(errorMsg.get(i) + "\n");
                                }

                            }else {

                                setResultVisibility(View.GONE,View.VISIBLE);
                                // The hint is visible only because setResultVisibility just
                                // emptied the text.
                                dialog_content_tv.setHint("暂无该内容反馈");
                            }


                        }else {
                            setResultVisibility(View.GONE,View.VISIBLE);
                            dialog_content_tv.setHint("暂无该内容反馈");
                        }
                    }


                }else {
                    if (dialog_content_tv!=null){

                        setResultVisibility(View.GONE,View.VISIBLE);

                        dialog_content_tv.setHint("请先输入要搜索的内容");
                    }
                }

            }
        });


        dialog_content_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchDialog != null && searchDialog.isShowing()) {
                    searchDialog.dismiss();
                    // Apart from showCommunicationDialog dismissing it, this button is the only
                    // way to close the dialog, so it also restarts the finger count for the next
                    // gesture.
                    tempSize = 0;
                }
            }
        });
        searchDialog.setView(searchDialogView);
    }

    /**
     * The first argument sets the scrollable long view and the second the short one. Both texts
     * are cleared so no earlier result remains, but any hint already set on the short view
     * persists.
     */
    private void setResultVisibility(int namevisibility,int placeholdervisibility){
        dialog_longcontent_tv.setVisibility(namevisibility);
        dialog_content_tv.setVisibility(placeholdervisibility);
        dialog_longcontent_tv.setText("");
        dialog_content_tv.setText("");
    }

    /**
     * Builds the communication dialog. Checkbox changes go to onCheckedChanged, which only records
     * flags, while the confirm and cancel buttons go to onClick.
     */
    private void initCommunicationDialog() {

        communicationDialog = new AlertDialog.Builder(this).create();
        communicationDialog.setCancelable(false);
        View communicationDialogView = this.getLayoutInflater().inflate(R.layout.activity_about_dialog, null);
        //检查控件
        tradeCommunicationCB = communicationDialogView.findViewById(R.id.about_trade_communcation_cb);
        marketCommunicationCB = communicationDialogView.findViewById(R.id.about_market_communcation_cb);
        hisoryMarketCommunicationCB = communicationDialogView.findViewById(R.id.about_histroymarket_communcation_cb);
        tradeCommunicationCB.setOnCheckedChangeListener(this);
        marketCommunicationCB.setOnCheckedChangeListener(this);
        hisoryMarketCommunicationCB.setOnCheckedChangeListener(this);
        resureBt = communicationDialogView.findViewById(R.id.about_resure_bt);
        cancelBt = communicationDialogView.findViewById(R.id.about_cancel_bt);
        resureBt.setOnClickListener(this);
        cancelBt.setOnClickListener(this);
        aboutLayout = communicationDialogView.findViewById(R.id.about_layout);

        // resultTv is the field declared after this method.
        resultTv = communicationDialogView.findViewById(R.id.about_tv);

        resultTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the log viewer only when at least one list has entries; otherwise the tap
                // does nothing.
                if ((tradeTcpLog != null && !tradeTcpLog.isEmpty()) || (MarketTcpLog != null && !MarketTcpLog.isEmpty()) || (historyMarketTcpLog != null && !historyMarketTcpLog.isEmpty())) {
                    Intent aboutIntent = new Intent(AboutActivity.this, AboutTCPLogActivity.class);
                    if (tradeTcpLog != null)
                        aboutIntent.putStringArrayListExtra("trade_tcp_log", tradeTcpLog);
                    if (MarketTcpLog != null)
                        aboutIntent.putStringArrayListExtra("market_tcp_log", MarketTcpLog);
                    if (historyMarketTcpLog != null)
                        aboutIntent.putStringArrayListExtra("histroymarket_tcp_log", historyMarketTcpLog);
                    startActivity(aboutIntent);
                    if (communicationDialog.isShowing())
                        communicationDialog.dismiss();
                    // Leaving through the log link also restarts gesture counting.
                    tempSize = 0;
                }
            }
        });
        communicationDialog.setView(communicationDialogView);
    }

    private TextView resultTv;
    /**
     * Does nothing while the dialog is already open. Each cache key is read twice, once for the
     * null check and once for the value. A non-null cached object replaces the list reference, so
     * the cleared list is dropped.
     */
    private void showCommunicationDialog() {
        if (!communicationDialog.isShowing()) {
            if (tradeTcpLog != null)
                tradeTcpLog.clear();
            if (MarketTcpLog != null)
                MarketTcpLog.clear();
            if (historyMarketTcpLog != null)
                historyMarketTcpLog.clear();
            //判断缓存字段是否存在
            if (SpCacheUtils.readObject(this, "tcp_trade") != null) { //交易服务器
                tradeTcpLog = (ArrayList<String>) SpCacheUtils.readObject(this, "tcp_trade");
            }
            if (SpCacheUtils.readObject(this, "tcp_market") != null) { //市场服务器
                MarketTcpLog = (ArrayList<String>) SpCacheUtils.readObject(this, "tcp_market");
            }
            if (SpCacheUtils.readObject(this, "tcp_histroymarket") != null) { //历史服务器
                historyMarketTcpLog = (ArrayList<String>) SpCacheUtils.readObject(this, "tcp_histroymarket");
            }

            // The log area is hidden only when all three lists are null or empty, for example
            // right after a fresh install with nothing cached.
            if ((tradeTcpLog == null || tradeTcpLog.isEmpty())
                    && (MarketTcpLog == null || MarketTcpLog.isEmpty())
                    && (historyMarketTcpLog == null || historyMarketTcpLog.isEmpty())) {
                aboutLayout.setVisibility(View.GONE);
            }else {
                aboutLayout.setVisibility(View.VISIBLE);
            }

            communicationDialog.show();
            // Runs after show so the boxes reflect the channels' current state. Each setChecked
            // that changes a box also fires onCheckedChanged, which keeps the pending flags equal
            // to the boxes.
            updateCheckBoxes();
            if (searchDialog!=null && searchDialog.isShowing()){
                searchDialog.dismiss();
            }
        }
    }

    /**
     * Clears the earlier result and keyword before showing, so every search starts blank.
     */
    private void showSearchDialog(){
        if (searchDialog!=null && !searchDialog.isShowing()){
            if (communicationDialog!=null && communicationDialog.isShowing()){
                communicationDialog.dismiss();
            }
            setResultVisibility(View.GONE,View.VISIBLE);
            dialog_title_tv.setText("");
            searchDialog.show();
        }
    }

    // 添加方法用于更新 CheckBox 的状态
    public void updateCheckBoxes() {
        // 获取各个 Channel 的状态
        boolean marketStatus = getMarketChannel() != null ? getMarketChannel().isMarketCommunicationEnabled() : false;
        // A channel getter that returns null counts as disabled, so its box is unchecked.
        boolean tradeStatus = getTradeChannel() != null ? getTradeChannel().isTradeCommunicationEnabled() : false;
        boolean historyMarketStatus = getHistoryChannel() != null ? getHistoryChannel().isHistoryMarketCommunicationEnabled() : false;

        // 根据状态设置 CheckBox 的选中状态
        if (tradeStatus) {
            tradeCommunicationCB.setChecked(true); // 如果交易通道处于激活状态，选中该 CheckBox
        } else {
            tradeCommunicationCB.setChecked(false); // 否则取消选中
        }

        if (marketStatus) {
            marketCommunicationCB.setChecked(true);
        } else {
            marketCommunicationCB.setChecked(false);
        }

        if (historyMarketStatus) {
            hisoryMarketCommunicationCB.setChecked(true);
        } else {
            hisoryMarketCommunicationCB.setChecked(false);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.aboutlayout;
    }

    /**
     * Clears the pending flags, disables and closes every enabled channel, then unchecks all
     * boxes. Unchecking fires onCheckedChanged with false, which matches the flags already
     * cleared.
     */
    public void resetCheckedStates() {
        tradeCommunCBChecked = false;
        marketCommunCBChecked = false;
        hisoryMarketCommunCBChecked = false;
        // 如果通道处于活跃状态，则将其关闭
        if (getMarketChannel() != null && getMarketChannel().isMarketCommunicationEnabled()) {
            getMarketChannel().setMarketCommunicationEnabled(false); // 设置通道为非活动状态
            getMarketChannel().closeCommunication("market");
        }
        if (getTradeChannel() != null && getTradeChannel().isTradeCommunicationEnabled()) {
            getTradeChannel().setTradeCommunicationEnabled(false);
            getTradeChannel().closeCommunication("trade");
        }
        if (getHistoryChannel() != null && getHistoryChannel().isHistoryMarketCommunicationEnabled()) {
            getHistoryChannel().setHistoryMarketCommunicationEnabled(false);
            getHistoryChannel().closeCommunication("histroymarket");
        }

        // 取消所有 CheckBox 的选中状态
        tradeCommunicationCB.setChecked(false);
        marketCommunicationCB.setChecked(false);
        hisoryMarketCommunicationCB.setChecked(false);
    }


    @Override
    protected void initViews() {
        // updateCheckBoxes dereferences the three checkbox fields, so they must already have been
        // assigned by initCommunicationDialog when this runs.
        updateCheckBoxes();
    }

    @Override
    protected void initData() {
        TextView wangzhan=(TextView)findViewById(R.id.wangzhan);
        back = (ImageView) findViewById(R.id.back);
        messageContentLayout = findViewById(R.id.message_content);
         gongsiname=(TextView)findViewById(R.id.gongsiname);
        weixin=(TextView)findViewById(R.id.weiixn);
        tupian=(ImageView)findViewById(R.id.tupian) ;
        weixinname = (TextView) findViewById(R.id.weixinname);

        icon = findViewById(butterknife.R.id.icon);
        // LayoutParams sizes are in pixels, so the icon is 100 by 100 px whatever the screen
        // density.
        icon.setLayoutParams(new LinearLayout.LayoutParams(100, 100));

        icon.setOnClickListener(this);
        messageContentLayout.setOnClickListener(this);
        back.setOnClickListener(this);
        deviceSign = findViewById(R.id.shebei_sign_tv); //这个用于显示该手机的唯一标识
        // SharedPrefs returns "" when no uuid is stored, which shows the "no device identifier"
        // text instead.
        if (StringUtils.isEmpty((String)SharedPrefs.get("uuid","")))
            deviceSign.setText("未获取到该手机的设备标识");
        else
            deviceSign.setText((String) SharedPrefs.get("uuid","")); //用于显示手机设备唯一标识

        shebei_unique = findViewById(R.id.shebei_unique);
        shebei_unique.setOnClickListener(this);


        appName = findViewById(R.id.tv_app_name);
        appName.setOnClickListener(this);
        appVersionCode = findViewById(R.id.tv_app_version_code);

        //获取版本号
        appVersionCode.setText(AppInfoUtils.getVersionName(this));

        appVersionCode.setOnClickListener(this);

        icon.setBackground(getResources().getDrawable(R.mipmap.app_logo));
        appName.setText(getResources().getString(R.string.zx_app_name));
        // App type "0" hides the image. "1" fills in the company name, contact and website texts.
        // "2" hides the website and the image. Any other value keeps the layout's defaults.
        if (!AppSettings.getAppType().equals("0")) {
            if (AppSettings.getAppType().equals("1")) {
                gongsiname.setText(getResources().getString(R.string.zx_app_name) + "资本有限公司");
                weixin.setText("DEMO_WX");
                weixinname.setText("官方微信");
                wangzhan.setText("www.company.example");


            } else if (AppSettings.getAppType().equals("2")) {
                wangzhan.setVisibility(View.GONE);
                tupian.setVisibility(View.GONE);
            }
        }else {
            tupian.setVisibility(View.GONE);

        }

        // Both dialogs are created here, after the main views, and later code expects their fields
        // to be set.
        initCommunicationDialog();
        initSearchDialog();
    }

    /**
     * Pending checkbox choices that reach the channels only when the confirm button is pressed.
     */
    private boolean tradeCommunCBChecked = false, marketCommunCBChecked = false, hisoryMarketCommunCBChecked = false;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheked) {
        // Only the three dialog checkboxes change a flag; any other button is ignored.
        switch (compoundButton.getId()){
            case R.id.about_trade_communcation_cb: //交易
                tradeCommunCBChecked = isCheked;
                 break;
            case R.id.about_market_communcation_cb:  //market
                marketCommunCBChecked = isCheked;
                 break;
            case R.id.about_histroymarket_communcation_cb: //历史
                hisoryMarketCommunCBChecked = isCheked;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Cancel does not restore the earlier choices: resetCheckedStates disables and closes
            // every channel that is enabled.
            case R.id.about_cancel_bt: //取消 ,重置状态
                boolean isVisiable =communicationDialog == null ? false : true;
                if (communicationDialog.isShowing() & isVisiable) {
                    communicationDialog.dismiss();
                    resetCheckedStates();
                    tempSize = 0;
                }
                break;
            case R.id.about_resure_bt: //确定

                boolean isVisiableResure =communicationDialog != null;
                // For each non-null channel, a connection that is on but now unchecked is closed
                // first, and then the enabled flag is set to the box. Checking a box only sets the
                // flag; no open call is made here.
                if (communicationDialog.isShowing() & isVisiableResure) {
                    //交易通道
                    if (getTradeChannel() != null) {
                        if (getTradeChannel().isTradeCommunicationEnabled() && !tradeCommunCBChecked) {
                            getTradeChannel().closeCommunication("trade");
                        }
                        getTradeChannel().setTradeCommunicationEnabled(tradeCommunCBChecked); // 根据 CheckBox 状态设置是否开启交易通道
                    }

                    //市场通道
                    if (getMarketChannel() != null) {
                        if (getMarketChannel().isMarketCommunicationEnabled() &&  !marketCommunCBChecked) {
                            getMarketChannel().closeCommunication("market");
                        }
                        getMarketChannel().setMarketCommunicationEnabled(marketCommunCBChecked);
                    }
                    //历史通道
                    if (getHistoryChannel() != null) {
                        if (getHistoryChannel().isHistoryMarketCommunicationEnabled() && !hisoryMarketCommunCBChecked) {
                            getHistoryChannel().closeCommunication("histroymarket");
                        }
                        getHistoryChannel().setHistoryMarketCommunicationEnabled(hisoryMarketCommunCBChecked);
                    }

                    communicationDialog.dismiss();
                    tempSize = 0;
                }
                break;
            case R.id.back:
                AboutActivity.this.finish();
                break;
            case butterknife.R.id.icon:
                // Two taps on the icon within 2000 ms show the build stamp. For example, a tap at
                // 10000 ms shows the prompt and stores 10000, and a tap at 11500 ms (1500 ms
                // later) shows the stamp.
                long currentTime = System.currentTimeMillis();
                // lastIconClickTime is shared with the version text, so switching targets zeroes
                // it and the next tap counts as a first tap.
                if (lastClickedIndex != 0){
                    lastClickedIndex = 0;
                    lastIconClickTime = 0;
                }


                if (currentTime - lastIconClickTime > 2000) {
                    ToastUtils.showAlternateToastPopup(this,"再次点击显示出包时间");
                    lastIconClickTime = currentTime;
                }else {
                    ToastUtils.showAlternateToastPopup(this,"2025-04-11 15:38:58");
                }
                break;
            case R.id.message_content: //app内容介绍
                Intent intent = new Intent(this, RiskActivity.class);
                startActivity(intent);
                break;
            case R.id.shebei_unique: //手机设备唯一标识
                // Copies only a non-empty identifier, and the toast appears only if
                // copyToClipboard succeeded.
                if (!StringUtils.isEmpty(deviceSign.getText().toString())){

                    if (copyToClipboard(deviceSign.getText().toString()))
                        ToastUtils.showAlternateToastPopup(this,"复制设备标识到剪切板");
                }
                break;
            case R.id.tv_app_version_code:
                long currentTime2 = System.currentTimeMillis();

                // Same double-tap pattern as the icon, with index 1, so a tap on the icon between
                // two version taps starts the count over.
                if (lastClickedIndex != 1){
                    lastClickedIndex = 1;
                    lastIconClickTime = 0;
                }

                // 两秒内再次点击才显示捕获的错误信息
                if (currentTime2 - lastIconClickTime > 2000) {
                    ToastUtils.showAlternateToastPopup(this,"再次点击显示捕获的错误信息");
                    lastIconClickTime = currentTime2;
                }else {
                    ArrayList<String> errorMsg = MarketCache.getInstance().getErrorMessages();

                    // A null error list shows nothing. An empty one opens a dialog with no message
                    // lines.
                    if (errorMsg != null){
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        StringBuilder allErrors = new StringBuilder();
                        for (int i = 0; i < errorMsg.size(); i++) {
                            allErrors.append(errorMsg.get(i)).append("\n");
                        }
                        dialog.setMessage(allErrors);
                        dialog.setCancelable(true);
                        dialog.create();
                        dialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // For example, three fingers raise tempSize to 3, and the first event reporting two opens
        // the communication dialog. Five or more fingers open the search dialog. A single-finger
        // touch never reaches 2, so no dialog opens.
        int tempCount = event.getPointerCount();

        if (tempCount >= tempSize) {
            //如果触摸数量大于等于之前的。更新之前的数量
            tempSize = tempCount;
        } else {
            //少于之前的，说明用户手指开始减少了
            if (tempSize >= 2) {
                // Peaks of 2 to 4 fingers choose the communication dialog; 5 or more choose the
                // search dialog.
                if (tempSize < 5){
                    showCommunicationDialog();
                }else {
                    showSearchDialog();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Time of the last tap that showed a prompt, in milliseconds; 0 means the next tap counts as a
     * first tap.
     */
    private long lastIconClickTime = 0;
    /**
     * Which target was tapped last: -1 for none yet, 0 for the icon, 1 for the version text.
     */
    private int lastClickedIndex = -1;
}
