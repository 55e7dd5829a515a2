/*
 * Shows the customer-service web page in a title-less activity. onCreate applies the shared
 * WebView settings, then enables JavaScript and DOM storage on top of them and wires a close
 * button and a reload button. The page loads only when DeviceIdentity built an address; otherwise
 * the WebView stays blank. onDestroy releases the WebView.
 */
package com.galvolin.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvolin.utils.DeviceIdentity;
import com.galvolin.utils.TR;

/**
 * 在线客服页面
 */
public class OnlineServiceActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(TR.layout.gg_user_center_online_service_activity);
        webView = findViewById(TR.id.gg_webview_user_center_online_service);
        WebViewConfigurator.configure(this, webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps links that the page opens inside this WebView rather than
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        findViewById(TR.id.gg_tv_online_service_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(TR.id.gg_tv_online_service_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        // 地址生成失败时为 null
        String url = DeviceIdentity.buildCustomerServiceUrl(this);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy and must not be touched afterwards.
        webView.destroy();
    }
}
