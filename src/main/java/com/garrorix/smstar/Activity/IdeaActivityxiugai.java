/*
 * Edits an existing problem report passed in as the "item" extra. It prefills the phone, severity
 * label, description and the report's existing photos, lets the user pick up to five new images,
 * and posts the changes together with the report's Id. initData finds the views and sets the
 * listeners, and initViews then computes the one-off signature and fills those views, so initViews
 * needs the views to be assigned first. Tapping submit either starts a background login when
 * NetUtil says one is needed, or calls submitModification directly. After a successful login,
 * onLoginSucceeded reloads the token and retries the submit.
 */
package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;

import app.util.BackgroundExecutor;
import app.util.GlideImageLoader;
import app.util.NetUtil;
import app.util.ToastUtils;

import com.jaiky.imagespickers.ImageConfig;
import com.jaiky.imagespickers.ImageSelector;
import com.garrorix.smstar.Bean.SelectIdeaRespons;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import app.adapter.ImageListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

public class IdeaActivityxiugai extends BaseActivity implements View.OnClickListener {
    private EditText contentEdit;
    private TextView countText;
    private TextView levelText;
    private EditText phoneEdit;
    private RecyclerView imageRecycler;
    private LinearLayout imageContainer;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private String sign, nonStr, token;
    private String secretKey;
    private ImageView backImage, onclickImage;
    /**
     * The report being edited; its Id is sent as Data.Id when the changes are submitted.
     */
    private SelectIdeaRespons.DataBean feedback;
    private long timeStamp;
    @Override
    public int getLayoutId() {
        return R.layout.idealayoutxiugai;
    }

    @Override
    protected void initViews() {
        // 获取当前时间戳和其它参数
        timeStamp = System.currentTimeMillis() / 1000;
        // The secret key, nonce, digest and token are built exactly as on the create screen and
        // reused for every submit from this instance.
        secretKey = (String) SharedPrefs.get("secretKey", "");
        nonStr = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        // The digest input is the nonce, then the timestamp, then the secret key, joined with no
        // separators.
        sign = AppConfig.digest(nonStr + timeStamp + secretKey);
        token = (String) SharedPrefs.get("token", "");

        // 从 Intent 获取反馈项
        feedback = (SelectIdeaRespons.DataBean) getIntent().getSerializableExtra("item");
        // Without the extra, the fields stay blank and the method stops before calling any of
        // feedback's getters.
        if (feedback == null) return;

        // 设置反馈内容
        if (feedback.getPhone() != null && !feedback.getPhone().isEmpty()) {
            phoneEdit.setText(feedback.getPhone());
        }
        // Shown labels: 1 → 一般, 2 → 严重, 3 → 较轻, the codes submitted. Any other level leaves the text empty, and
        // submitModification then refuses to send.
        if (feedback.getLevel() == 1) {
            levelText.setText("一般");
        } else if (feedback.getLevel() == 2) {
            levelText.setText("严重");
        } else if (feedback.getLevel() == 3) {
            levelText.setText("较轻");
        }
        // This setText also fires the watcher added in initData, which writes 剩余字数：N; the next
        // lines overwrite that with the N/300 form, so a 40-character description shows 260/300
        // until the first edit switches the counter back.
        contentEdit.setText(feedback.getDescription());

        // 计算剩余字数
        int remainingChars = 300 - feedback.getDescription().length();
        countText.setText(remainingChars + "/300");

        // 处理图片
        List<String> imageUrls = feedback.getPhotoPaths();
        // Existing photos are shown from the report's own paths in the horizontal list; they are
        // for display only and submitModification does not send them.
        ImageListAdapter adapter = new ImageListAdapter(imageUrls, this);
        imageRecycler.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // 初始化视图
        backImage = findViewById(R.id.shihsi);
        contentEdit = findViewById(R.id.et_content);
        countText = findViewById(R.id.text_count);
        levelText = findViewById(R.id.sp_level);
        imageRecycler = findViewById(R.id.recyclerView);
        // A container handed to the picker for newly chosen images, separate from the
        // imageRecycler that shows the existing photos.
        imageContainer = findViewById(R.id.recyclerViews);
        onclickImage = findViewById(R.id.onclick);
        onclickImage.setOnClickListener(this);
        phoneEdit = findViewById(R.id.tv_phone);
        Button submitButton = findViewById(R.id.btn_submit);

        // 设置点击事件
        backImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // 监听文本变化以更新剩余字数
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows 300 minus the current length, so 250 characters shows 剩余字数：50.
                countText.setText("剩余字数：" + (300 - editable.length()));
            }
        });

        // 初始化图片列表布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The horizontal orientation lays the existing photos out in one scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(layoutManager);
    }

    /**
     * 自选图片
     */
    private void openImagePicker() {
        // Same picker setup as the create screen; request code 123 must match onActivityResult,
        // and the current imagePaths are passed in as the preselection.
        ImageConfig imageConfig = new ImageConfig.Builder(new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.titleBlue))
                .titleBgColor(getResources().getColor(R.color.titleBlue))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .mutiSelect()
                .mutiSelectMaxSize(5)
                .setContainer(imageContainer, 5, true)
                .pathList(imagePaths)
                .filePath("/temp")
                .showCamera()
                .requestCode(123)
                .build();
        ImageSelector.open(this, imageConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("select_result");
            // The list is cleared even when the extra holds no list, so an empty result drops the
            // earlier picks.
            imagePaths.clear();
            if (pathList != null) {
                imagePaths.addAll(pathList);
            }
        }
    }

    /**
     * 提交修改
     */
    private void submitModification() {
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        String phone = phoneEdit.getText().toString();
        String description = contentEdit.getText().toString();
        int sourceTerminal = 2;
        int ive = 0;

        // 校验输入字段
        if (phone == null || description == null || levelText.getText().toString() == null ||
                phone.equals("") || description.equals("") || levelText.getText().toString().equals("")) {
            // Unlike the create screen, an empty field here returns without any toast; an unmapped
            // level leaves levelText empty and ends up here too.
            return;
        }

        postFormBuilder.url(AppConfig.getBaseUrl(this) + "/api/User/ModifyQuestionFeedBackNew");
        for (int i = 0; i < imagePaths.size(); i++) {
            // Only newly picked local files are attached; a single missing file aborts the submit
            // before any request is made.
            File file = new File(imagePaths.get(i));
            if (!file.exists()) {
                ToastUtils.showShortToast(this, "图片不存在，请修改图片路径");
                return;
            }
            postFormBuilder.addFile("file", file.getName(), file);
        }

        // 根据严重程度设置参数
        if (levelText.getText().toString().equals("较轻")) {
            // This reads back the label set in initViews or left there by the user, and maps it
            // with the same codes: 较轻 → 3, 一般 → 1, 严重 → 2.
            ive = 3;
            postFormBuilder.addParams("Data.Level", String.valueOf(ive));
        } else if (levelText.getText().toString().equals("一般")) {
            ive = 1;
            postFormBuilder.addParams("Data.Level", String.valueOf(ive));
        } else if (levelText.getText().toString().equals("严重")) {
            ive = 2;
            postFormBuilder.addParams("Data.Level", String.valueOf(ive));
        }

        // 添加其他参数
        postFormBuilder.addParams("Sign.TimeStamp", String.valueOf(timeStamp))
                .addParams("Sign.Nonstr", nonStr)
                .addParams("Sign.Sign", sign)
                .addParams("Data.Phone", phone)
                .addParams("Data.Id", String.valueOf(feedback.getId()))
                .addParams("Data.Description", description)
                .addParams("Data.SourceTerminal", String.valueOf(sourceTerminal))
                .addHeader("Token", token)
                .addHeader("Referer", AppConfig.getReferer(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The response body is only logged; reaching this callback shows the
                        // success toast and closes the edit screen.
                        Log.e("TAGonResponsexiugai: ", response);
                        ToastUtils.showShortToast(IdeaActivityxiugai.this, "提交成功");
                        finish(); // 完成当前活动
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The exception text is shown and the screen stays open, so the user can
                        // retry.
                        ToastUtils.showShortToast(IdeaActivityxiugai.this, e + "");
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // When a login is needed, this tap only starts the login in the background; the
                // submit itself happens later in onLoginSucceeded.
                if (NetUtil.needLogin(this)) {
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            requestLogin();
                        }
                    });
                } else {
                    submitModification();
                }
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
    public void onLoginSucceeded() {
        super.onLoginSucceeded();
        // The token is reloaded before the retry so the request carries the new token; the
        // signature values from initViews stay the same.
        this.token = (String) SharedPrefs.get("token", "");
        submitModification(); // 重新尝试提交
    }
}
