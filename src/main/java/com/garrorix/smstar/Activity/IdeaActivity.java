/*
 * Lets the user write a new problem report, choose a severity and up to five images, and post it
 * as a multipart form. It shows a live count of the characters left out of 300. initViews builds
 * the endpoint URLs and a one-off signature from a timestamp, a nonce and the stored secret key,
 * and every submit from this screen reuses that signature. It also starts a background login when
 * NetUtil says one is needed. initData wires the views and listeners, and onClick routes taps to
 * the picker, the submit or closing the screen. Picker results come back through onActivityResult
 * into imagePaths, which submitFeedback reads when it builds the request.
 */
package com.garrorix.smstar.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalhwkhw.moni.R;

import app.util.BackgroundExecutor;
import app.util.GlideImageLoader;
import app.util.NetUtil;
import app.util.ToastUtils;

import com.jaiky.imagespickers.ImageConfig;
import com.jaiky.imagespickers.ImageSelector;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import kr.co.namee.permissiongen.PermissionGen;

import okhttp3.Call;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

public class IdeaActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEdit = null;
    private TextView countText = null;
    private Spinner levelSpinner;
    private String level;
    private EditText phoneEdit;
    private Button submitButton;
    /**
     * Local file paths chosen in the picker; each picker result replaces the whole list, and
     * submitFeedback attaches one file per entry.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    ArrayList<File> imageFiles = new ArrayList<>();
    /**
     * sign, nonStr and token are computed in initViews and sent with every submit from this
     * instance; token alone is reloaded after a login.
     */
    private String sign, nonStr, token, feedbackUrl, submitUrl;
    private String secretKey;
    private ImageView backImage, onclickImage;
    /**
     * Seconds since the epoch, fixed once in initViews rather than read at submit time.
     */
    private long timeStamp;

    private LinearLayout imageContainer;

    @Override
    public int getLayoutId() {
        return R.layout.idealayout;
    }

    @Override
    protected void initViews() {
        feedbackUrl = AppConfig.getBaseUrl(this) + "/api/User/AddQuestionFeedBack1";
        submitUrl = AppConfig.getBaseUrl(this) + "/api/User/AddQuestionFeedBackNew";

        // Dividing milliseconds by 1000 truncates to whole seconds, so 1234567890987 ms becomes
        // 1234567890.
        timeStamp = System.currentTimeMillis() / 1000;
        secretKey = (String) SharedPrefs.get("secretKey", "");
        // A UUID string has 32 hex digits once its four dashes are removed; the first 24 of them
        // form the nonce.
        nonStr = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        // The digest input is the nonce, then the timestamp, then the secret key, joined with no
        // separators; the same nonce and timestamp are sent as Sign.Nonstr and Sign.TimeStamp next
        // to Sign.Sign.
        sign = AppConfig.digest(nonStr + timeStamp + secretKey);
        token = (String) SharedPrefs.get("token", "");

        // The login request runs on a background executor instead of the main thread;
        // onLoginSucceeded then reloads the token that submitFeedback sends.
        if (NetUtil.needLogin(this)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    requestLogin();
                }
            });
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initData() {
        contentEdit = findViewById(R.id.et_content);
        countText = findViewById(R.id.text_count);
        levelSpinner = findViewById(R.id.sp_level);
        backImage = findViewById(R.id.shihsi);

        // Set click listener for the back image
        backImage.setOnClickListener(this);
        imageContainer = findViewById(R.id.recyclerView);
        onclickImage = findViewById(R.id.onclick); // 点击添加图片
        onclickImage.setOnClickListener(this);


        // Set a default level and handle selection
        level = "一般";
        // The default 一般 stands until the spinner reports a selection; submitFeedback maps
        // whichever label is current to a numeric Data.Level.
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                level = (String) levelSpinner.getSelectedItem(); // Update level on selection change
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No action needed
            }
        });

        // Initialize other UI elements
        phoneEdit = findViewById(R.id.tv_phone);
        submitButton = findViewById(R.id.btn_submit);

        // Set click listener for submission
        submitButton.setOnClickListener(this);

        // Listen for changes in content to update character count
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No action needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No action needed
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 300 minus the current length, so 120 characters shows 剩余字数：180; nothing
                // here caps the input, so past 300 the number goes negative.
                countText.setText("剩余字数：" + (300 - s.length())); // Update character count
            }
        });
    }

    /**
     * 自选图片
     */
    private void openImagePicker() {
        // Request code 123 must match the check in onActivityResult; pathList(imagePaths) passes
        // the current selection to the picker, and at most five images can be chosen.
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.titleBlue)) // 状态栏颜色
                .titleBgColor(getResources().getColor(R.color.titleBlue))//标题背景颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))//标题“完成”文字颜色
                .titleTextColor(getResources().getColor(R.color.white))  //标题文字颜色
                .mutiSelect() // 多选
                .mutiSelectMaxSize(5) // 多选时的最大数量
                .setContainer(imageContainer, 5, true) // 设置图片容器
                .pathList(imagePaths) // 路径列表
                .filePath("/temp") // 图片存放路径
                .showCamera() // 显示相机
                .requestCode(123) // 请求码
                .build();
        ImageSelector.open(this, imageConfig); // 开启图片选择器
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) { // 判断来源方便处理多个图片选择的回调
            if (data != null) {
                ArrayList<String> result = data.getStringArrayListExtra("select_result");
                // The new result replaces the earlier picks rather than adding to them.
                imagePaths.clear();
                imagePaths.addAll(result);
            }
        }
    }

    /**
     * 提交问题反馈
     */
    private void submitFeedback() {
        Log.e("uploadMultiFile: ", "点击事件");
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        String phone = phoneEdit.getText().toString();
        String description = contentEdit.getText().toString();
        int sourceTerminal = 2;
        int ive = 0;

        // Validate input fields
        if (phone == null || description == null || level == null ||
                phone.equals("") || description.equals("") || level.equals("")) {
            // Any empty field stops here with a toast, and nothing is sent.
            ToastUtils.showShortToast(this, "请完善信息");
            Log.e(IdeaActivity.class.getSimpleName(), phone + "//" + description + "***" + level);
            return;
        }

        // Prepare the request
        postFormBuilder.url(submitUrl);

        // Add image files to the request
        for (int i = 0; i < imagePaths.size(); i++) {
            // A single missing file aborts the whole submission before any request is made; every
            // file that exists goes under the same part name "file".
            File file = new File(imagePaths.get(i));
            if (!file.exists()) {
                ToastUtils.showShortToast(this, "图片不存在，请修改图片路径");
                return;
            }
            postFormBuilder.addFile("file", file.getName(), file);
        }

        // Set severity level
        if (level.equals("较轻")) {
            // Labels map to codes as 较轻 → 3, 一般 → 1, 严重 → 2; a label other than these three adds
            // no Data.Level parameter at all.
            ive = 3;
            postFormBuilder.addParams("Data.Level", String.valueOf(ive));
        } else if (level.equals("一般")) {
            ive = 1;
            postFormBuilder.addParams("Data.Level", String.valueOf(ive));
        } else if (level.equals("严重")) {
            ive = 2;
            postFormBuilder.addParams("Data.Level", String.valueOf(ive));
        }

        // Add other parameters
        postFormBuilder.addParams("Sign.TimeStamp", String.valueOf(timeStamp))
                .addParams("Sign.Nonstr", nonStr)
                .addParams("Sign.Sign", sign)
                .addParams("Data.Phone", phone)
                .addParams("Data.Description", description)
                .addParams("Data.SourceTerminal", String.valueOf(sourceTerminal))
                .addHeader("Token", token)
                .addHeader("Referer", AppConfig.getReferer(this))
                .build()
                .execute(new StringCallback() {
                    // The response body is only logged and not inspected; reaching this callback
                    // shows the success toast and closes the screen.
                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAGonResponse: ", response);
                        ToastUtils.showShortToast(IdeaActivity.this, "提交成功");
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The exception text is shown and the screen stays open with its input, so
                        // the user can tap submit again.
                        ToastUtils.showShortToast(IdeaActivity.this, e + "");
                    }
                });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                submitFeedback();
                break;
            case R.id.onclick: // 自选图片
                openImagePicker();
                break;
            case R.id.shihsi:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are handed to PermissionGen.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onLoginSucceeded() {
        super.onLoginSucceeded();
        // Only the token is reloaded; the timestamp, nonce and sign from initViews are kept as
        // they were.
        this.token = (String) SharedPrefs.get("token", "");
    }
}
