/*
 * Opens the web account page inside a WebView through an automatic login link. initData binds the
 * views, then initViews reads the saved token and secret key, builds a signed link from the
 * configured base URL and loads it, with a progress bar following the load. The back image closes
 * the screen.
 */
package com.garrorix.smstar.Activity;

import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.ui.dialog.AppConfig;
import app.ui.dialog.SharedPrefs;

import com.dalhwkhw.moni.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TransferActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.transferlayout;
    }

    @Override
    protected void initViews() {
        String token = (String) SharedPrefs.get("token", "");
        String secretKey = (String) SharedPrefs.get("secretKey", "");
        String host = AppConfig.getBaseUrl(this);

        // Two separate clock reads: timestamp is whole seconds since the epoch, and once is local
        // time as a 17-digit yyyyMMddHHmmssSSS string.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        String once = simpleDateFormat.format(date);

        // sign is AppConfig.digest over once, timestamp and the secret key concatenated in that
        // order, so the key itself never appears in the link; redirectType is fixed at 0.
        String linkUrl = host + "/indexm.html#/AutoLogin?token=" + token + "&redirectType=" + 0 + "&once=" + once + "&timestamp=" + timestamp + "&sign=" + AppConfig.digest(once + timestamp + secretKey);

        WebSettings web = webView.getSettings();
        web.setBuiltInZoomControls(true);
        web.setDomStorageEnabled(true);
        web.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //适应内容大小
        web.setPluginState(WebSettings.PluginState.ON);
        web.setSupportZoom(true);
        web.setEnableSmoothTransition(true);
        web.setUseWideViewPort(true); //将图片调整到适合webview的大小
        //支持js，打开窗口
        web.setJavaScriptEnabled(true);
        web.setBlockNetworkImage(false);
        web.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        // This client is replaced by the progress-tracking one set below, since a WebView keeps
        // only its latest WebChromeClient.
        webView.setWebChromeClient(new WebChromeClient());
        web.setLoadsImagesAutomatically(true);//支持自动加载图片

        webView.setWebViewClient(new WebViewClient() {
            // Every navigation is reloaded in this same WebView and reported as handled, so links
            // do not leave for an outside browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 直接在当前浏览器url
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden, and nothing in this class shows it again, so later
                // page loads are not tracked.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.loadUrl(linkUrl);
        Log.e("msg", once + "**" + timestamp);
    }

    @Override
    protected void initData() {
        webView = (WebView) findViewById(R.id.transfer_webv);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }

    }
}
