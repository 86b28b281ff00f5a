/*
 * Lets the user pick a date of recorded running logs and upload that day's logs to the server.
 * initData binds the views, and initViews then reads the log dates, lists them and preloads the
 * first date's logs; this order matters because initViews uses the list view. runningLogs and
 * selectedIndex hold the current choice and are updated together on each tap. Upload asks for
 * confirmation, serializes the logs to JSON and posts them on a background thread, then reports
 * the result with a toast on the UI thread.
 */
package com.garrorix.smstar.Activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.RunningLogAdapter;
import app.chart.color.AppSettings;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityLogger;
import app.util.StringUtils;
import app.util.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dalhwkhw.moni.R;
import com.google.gson.Gson;
import com.garrorix.smstar.Bean.ErrorData;
import com.garrorix.smstar.Bean.RunningLogBean;
import com.garrorix.smstar.Weight.CustomAlertDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadRunningLogActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private Button uploadButton;
    private ListView logListView;

    //日期列表
    private Long[] dates;
    //日期列表adapter
    private RunningLogAdapter dateAdapter;
    //日志lists
    private List<RunningLogBean> runningLogs = new ArrayList<>();

    /**
     * Index into dates of the chosen day, used to label the confirmation dialog.
     */
    private int selectedIndex;//选中日期下标

    //确认弹窗
    private CustomAlertDialog confirmDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_uploadrunninglog_layout;
    }

    @Override
    protected void initViews() {
        confirmDialog = new CustomAlertDialog(UploadRunningLogActivity.this).build();

        try {
            // On failure dates stays null, so the list stays empty and every upload attempt
            // reports that there is no content.
            dates = ActivityLogger.getInstance(this).getRunningLogDates();
        } catch (Exception e) {
            Log.e("运行日志", "读取运行日志日期异常：" + e.toString());
            ToastUtils.showShortToast(UploadRunningLogActivity.this, "读取运行日志失败");
        }

        // An empty array still passes this check; loadRunningLogs then skips the cache lookup
        // because of its bounds test.
        if (dates != null) {
            dateAdapter = new RunningLogAdapter(this, dates);
            logListView.setAdapter(dateAdapter);
            runningLogs = loadRunningLogs(0);
            dateAdapter.setSelectedPosition(0);
            selectedIndex = 0;
        }

        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dateAdapter.setSelectedPosition(position);
                selectedIndex = position;
                // The returned list replaces runningLogs, so the upload button always sends the
                // most recently selected date.
                runningLogs = loadRunningLogs(position);
            }
        });
    }

    @Override
    protected void initData() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        uploadButton = (Button) findViewById(R.id.upload_running_bt);
        uploadButton.setOnClickListener(this);

        logListView = (ListView) findViewById(R.id.myrecyclerview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            //上传运行日志
            case R.id.upload_running_bt:
                //判断所选日期是否有日志
                if (runningLogs != null && !runningLogs.isEmpty()) {
                    // Formats the chosen yyyyMMdd date as yyyy-MM-dd for the message; the second
                    // insert index already counts the first dash.
                    StringBuffer buffer = new StringBuffer();
                    buffer.delete(0, buffer.length());
                    buffer.append(dates[selectedIndex]);
                    buffer.insert(4, "-").insert(7, "-");

                    // The single dialog built in initViews is reused on every tap, so it is reset
                    // before being configured again.
                    confirmDialog.reset().setCancelable(false)
                            .setTitle("上传运行日志")
                            .setMessage("确定上传" + buffer.toString() + "的运行日志吗？")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    Toast.makeText(UploadRunningLogActivity.this, "开始上传", Toast.LENGTH_SHORT).show();

                                    // DisableCircularReferenceDetect makes fastjson write repeated
                                    // objects in full instead of "$ref" references.
                                    String content = JSON.toJSONString(runningLogs, SerializerFeature.DisableCircularReferenceDetect);

                                    Log.e("运行日志", "转换为json格式的运行日志：" + content);

                                    String host = AppSettings.getHost();
                                    int port = AppSettings.getPort();
                                    String loginUrl = "http://" + host + ":" + port + File.separator + "android_client_log" + File.separator;

                                    // postErrorLog makes a blocking network call, so it runs on a
                                    // new thread, and the toasts go back through runOnUiThread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (postErrorLog(loginUrl, content)) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(UploadRunningLogActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(UploadRunningLogActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }).start();

                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (confirmDialog != null) {
                                        confirmDialog.dismiss();
                                    }
                                }
                            })
                            .show();
                } else {
                    ToastUtils.showShortToast(UploadRunningLogActivity.this, "所选运行日志中无内容");
                }
                break;
        }
    }

    /**
     * 按日期下标提取要上传的运行日志
     */
    public List<RunningLogBean> loadRunningLogs(int date) {
        Log.e("运行日志", "要上传的运行日志的下标：" + date);
        // Clears the current list first; if dates is null or the index is out of range, that
        // cleared list is returned, so callers see an empty selection.
        if (runningLogs != null) {
            runningLogs.clear();
        }
        if (dates != null && dates.length > date) {
            // The cache key is the date number as a decimal string.
            runningLogs = MarketCache.getInstance().getRunningLogs(String.valueOf(dates[date]));
        }
        if (runningLogs != null) {
            for (int i = 0; i < runningLogs.size(); i++) {
                Log.e("运行日志", "提取的要上传的运行日志内容：时间为：" + runningLogs.get(i).getItem_time() + ",信息为：" + runningLogs.get(i).getMessage() + ",版本信息为：" + runningLogs.get(i).getVersioninfo());
            }
            Log.e("运行日志", "提取的运行日志结束");
        }
        return runningLogs;
    }

    //上传运行日志到服务器
    public boolean postErrorLog(String url, String content) {
        // Wraps content in ErrorData, using the saved uuid as its id or an empty id when none is
        // saved, posts it as JSON, and returns true only when the HTTP call succeeds and the
        // response JSON has "status" true. Any exception, such as a missing "status" field or a
        // body that is not JSON, yields false. The call is synchronous on the calling thread.
        Gson gson = new Gson();
        ErrorData errorData = new ErrorData();
        if (!StringUtils.isEmpty((String) SharedPrefs.get("uuid", ""))) {
            errorData.setErrorID((String) SharedPrefs.get("uuid", ""));
        } else {
            errorData.setErrorID("");
        }
        errorData.setErrorMsg(content);
        String json = gson.toJson(errorData);
        try {
            Response response = OkHttpUtils.postString()
                    .url(url)
                    .content(json)
                    .mediaType(MediaType.parse("application/json;charset=utf-8"))
                    .build()
                    .execute();
            if (response.isSuccessful()) {
                String str = response.body().string();
                JSONObject errorMsg = new JSONObject(str);
                if (errorMsg.getBoolean("status")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // On a failed HTTP status the body is closed without being read, which releases
                // the connection.
                response.body().close();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("运行日志", "运行日志异常：" + e.toString());
            return false;
        }
    }

}
