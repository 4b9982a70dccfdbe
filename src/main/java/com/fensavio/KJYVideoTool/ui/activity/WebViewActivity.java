/*
 * Shows one agreement page in a WebView. onCreate reads the type extra, getUrl maps it to one of
 * three SchemeConfig addresses, and the page loads only when a match is found. The back button
 * finishes the activity, and onDestroy destroys the WebView before the activity goes.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aliyun.svideo.common.config.SchemeConfig;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.fensavio.KJYVideoTool.R;

/**
 * 协议网页：按SchemeConfig.TYPE显示用户协议、隐私协议或注销协议
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapterUtils.adapterWidth(this, getApplication());
        // Asks for dark status bar icons; the platform honours this flag from API 23 on.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_wv);
        findViewById(R.id.web_ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // An unknown type leaves the page blank.
        String url = getUrl(getIntent().getStringExtra(SchemeConfig.TYPE));
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private String getUrl(String type) {
        // The constants come first in each equals call, so a missing extra (a null type) falls
        // through to null instead of throwing.
        if (SchemeConfig.USER.equals(type)) {
            return SchemeConfig.getUserUrl();
        } else if (SchemeConfig.PRIVATE.equals(type)) {
            return SchemeConfig.getPrivateUrl();
        } else if (SchemeConfig.UNREGISTER.equals(type)) {
            return SchemeConfig.getUnregisterUrl();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources before the activity is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
