/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvolin.utils.TR;

/**
 * 显示隐私协议里点开的页面（extra "url"）
 */
public class PrivacyActivity extends Activity {

    private WebView webView;

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and only leaves the screen when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(TR.layout.gg_privacy_url);
        webView = findViewById(TR.id.gg_webview_privacy);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
