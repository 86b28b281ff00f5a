/*
 * Displays the bundled sike.html asset in a WebView, with a back button that closes the screen.
 */
package com.garrorix.smstar.Activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalhwkhw.moni.R;

public class RiskActivity extends BaseActivity implements View.OnClickListener{

    private WebView webView;
    private ImageView backButton;

    @Override
    public int getLayoutId() {
        return R.layout.sikelayout;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        webView = findViewById(R.id.webview);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        webView.loadUrl("file:///android_asset/sike.html");
    }

    @Override
    public void onClick(View v) {
        // Back is the only handled id.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
