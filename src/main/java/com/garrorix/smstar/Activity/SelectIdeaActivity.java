/*
 * Fetches the user's submitted feedback entries from the server and lists them, opening
 * CheckIdeaActivity for a tapped entry. On each resume it either runs a login on a background
 * executor, whose success callback triggers the fetch, or fetches directly when no network is
 * reported. initViews builds a signed page-1 request, posts it as JSON, and on response builds a
 * fresh adapter over the returned data. initData must have bound the RecyclerView before any
 * response arrives.
 */
package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.IdeaListAdapter;
import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;
import app.util.BackgroundExecutor;
import app.util.NetUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalhwkhw.moni.R;
import com.google.gson.Gson;
import com.garrorix.smstar.Bean.SelectIdeaRespons;
import com.garrorix.smstar.Bean.ServiceBaseRequestWithPager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;

public class SelectIdeaActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener, View.OnClickListener {
    private ImageView backButton;
    private RecyclerView recyclerView;
    private List<SelectIdeaRespons.DataBean> list = new ArrayList<>();
    private IdeaListAdapter adapter;
    private String url;

    @Override
    public  int getLayoutId(){
        return R.layout.selectidealayout;
    }
    @Override
    protected void initViews() {
        // Signature: a 24-character nonce (UUID hex with dashes stripped), the current Unix time
        // in seconds and the stored secret key are concatenated and passed through
        // AppConfig.digest; the nonce and timestamp are sent alongside so the server can recompute
        // it.
        url = AppConfig.getBaseUrl(this) + "/api/User/QryQuestionFeedBack";
        String token = (String) SharedPrefs.get("token","");
        String apikey = (String) SharedPrefs.get("secretKey","");
        long timeStamp = System.currentTimeMillis() / 1000;
        String randomStringWithLength = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        String dengyu = randomStringWithLength + timeStamp + apikey;
        String dengyustr = AppConfig.digest(dengyu);
        ServiceBaseRequestWithPager request = new ServiceBaseRequestWithPager();
        ServiceBaseRequestWithPager.PagerBean pager = new ServiceBaseRequestWithPager.PagerBean();
        ServiceBaseRequestWithPager.SignBean sign = new ServiceBaseRequestWithPager.SignBean();
        // Requests only the first page of 15 entries, with the page counter reset.
        pager.setPageNo(1);
        pager.setPageSize(15);
        pager.setResetPageNo(true);
        sign.setNonstr(randomStringWithLength);
        sign.setSign(dengyustr);
        sign.setTimeStamp((int) timeStamp);
        request.setPager(pager);
        request.setSign(sign);
        Gson gson = new Gson();
        String json = gson.toJson(request);
        Log.e("initData: ",AppConfig.getReferer(this)+"*****"+json);
        // The session token and referer travel as HTTP headers, not in the JSON body; the
        // callbacks run where OkHttpUtils delivers them, which this code treats as the UI thread
        // since it touches views directly.
        OkHttpUtils
                .postString()
                .url(url)
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("Token", token)
                .addHeader("Referer", AppConfig.getReferer(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError: ",e+"");
                        Toast.makeText(SelectIdeaActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response1, int id) {
                        Log.e("onResponse: ",response1);
                        SelectIdeaRespons response = new Gson().fromJson(response1,SelectIdeaRespons.class);
                        adapter = new IdeaListAdapter(R.layout.item_rv, response.getData());
                        recyclerView.setLayoutManager(new LinearLayoutManager(SelectIdeaActivity.this));
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            // The position indexes the same data list the adapter was built from,
                            // and the selected bean is passed as a Serializable extra under
                            // "item".
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                Intent intent = new Intent(SelectIdeaActivity.this, CheckIdeaActivity.class);
                                intent.putExtra("item", (Serializable) response.getData().get(position));
                                startActivity(intent);
                            }
                        });
                    }
                });
    }

    /**
     * Every resume triggers a new fetch, either through login or, when offline, by calling
     * initViews directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 检查网络
        if (NetUtil.isNetworkAvailable(this)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // 请求登录
                    requestLogin();
                }
            });
        } else {
            initViews();
        }
    }

    @Override
    protected void initData() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.ry);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onLoadMoreRequested() {

    }



    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    /**
     * Fetching only after login succeeds lets the request use the token stored by that login.
     */
    @Override
    public void onLoginSucceeded() {
        super.onLoginSucceeded();
        // 登录成功，开始请求数据
        initViews();
    }
}
