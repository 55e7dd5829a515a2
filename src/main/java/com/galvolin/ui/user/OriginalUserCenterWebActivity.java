/*
 * Hosts the user center web page in a full-screen WebView and gives it a js2java bridge for
 * closing, reading account and device info, marking messages read and opening online service.
 * onCreate picks the debug or release user center URL, keeps it parsed as userCenterUri, and loads
 * it. Each page start records currentPageUrl, which getInfo checks so that the info map goes only
 * to pages on the user center's scheme, host and port. When the main page fails to load it is
 * blanked and a dialog offers retry or close. The back key walks the web history, and closing at
 * the root or from the page requests a badge refresh.
 */
package com.galvolin.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.IdentifierUtil;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OriginalUserCenterWebActivity extends Activity {

    private Intent launchIntent;
    private String userId;
    private WebView webView;
    private ProgressBar loadingBar;
    private AlertDialog errorDialog;
    /**
     * Parsed user center URL that isUserCenterPage matches pages against.
     */
    private Uri userCenterUri;
    /**
     * Written in onPageStarted on the UI thread and read by getInfo on the bridge thread, hence
     * volatile.
     */
    private volatile String currentPageUrl;

    // 消息已读缓存
    private BadgeCache messageReader;

    // 刷新badge并关闭用户中心。
    public void closeUserCenter() {
        GalvolinController.getInstance().requestBadge();
        finish();
    }

    @JavascriptInterface
    public void close_window() {
        // Lets the page close the user center the same way the back key does at the first page.
        this.closeUserCenter();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private boolean isUserCenterPage() {
        // Read once, so all checks below see one value even if a page start changes the field
        // meanwhile.
        String pageUrl = currentPageUrl;
        if (pageUrl == null || userCenterUri == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        // Scheme and host compare case-insensitively and ports exactly; Uri.getPort gives -1 when
        // no port is written, so a page with an explicit :443 does not match a user center URL
        // without one.
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(userCenterUri.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(userCenterUri.getHost())
                && page.getPort() == userCenterUri.getPort();
    }

    @JavascriptInterface
    public String getInfo() {
        if (!isUserCenterPage()) {
            // Any other page gets an empty JSON object.
            return new JSONObject().toString();
        }
        Map<String, Object> infoMap = new HashMap<String, Object>();
        // If a lookup throws, the map keeps the entries put before it and is still returned.
        try {
            String loginToken = launchIntent.getStringExtra("loginToken");
            infoMap.put("app_id", GalvolinController.getInstance().getAppId());
            infoMap.put("platform_id", GalvolinController.getInstance().getPlatformId());
            infoMap.put("channel_id", GalvolinController.getInstance().getChannelId());
            infoMap.put("user_id", userId);
            infoMap.put("login_token", loginToken);
            infoMap.put("udid", GalvolinController.getInstance().getSystemInfo().udid);
            infoMap.put("sdk_version", PackConfig.sdkVersion);
            infoMap.put("nudid", GalvolinController.getInstance().getSystemInfo().nudid);
            infoMap.put("imei", GalvolinController.getInstance().getSystemInfo().imei);
            // A null or empty tdid is sent as an empty string.
            if (GalvolinController.getInstance().getSystemInfo().tdid == null
                    || GalvolinController.getInstance().getSystemInfo().tdid.equals("")) {
                infoMap.put("tdid", "");
            } else {
                infoMap.put("tdid", GalvolinController.getInstance().getSystemInfo().tdid);
            }
            infoMap.put("package_name", GalvolinController.getApplicationContext().getPackageName());
            infoMap.put("app_version", GalvolinController.getInstance().getSystemInfo().app_version);
            infoMap.put("app_versioncode", GalvolinController.getInstance().getSystemInfo().app_versioncode);
            infoMap.put("sdk_version", PackConfig.sdkVersion);
            infoMap.put("os_version", GalvolinController.getInstance().getSystemInfo().os_version);
            infoMap.put("mobile_operator", GalvolinController.getInstance().getSystemInfo().mobile_operator);
            infoMap.put("os_lang", GalvolinController.getInstance().getSystemInfo().os_lang);
            infoMap.put("os_name", GalvolinController.getInstance().getSystemInfo().os_name);
            infoMap.put("connection_type", GalvolinController.getInstance().getSystemInfo().connection_type);
            infoMap.put("oaid", IdentifierUtil.getInstance().oaid);

            infoMap.put("model",GalvolinController.getInstance().getSystemInfo().model);
            infoMap.put("screen_resolution",GalvolinController.getInstance().getSystemInfo().screen_resolution);

            // The badge request info travels under the key data.
            infoMap.put("data", GalvolinController.getInstance().getRequestBadgeInfo());
        } catch (Exception e) {
            Debug.w(e);
        }

        Debug.i("js bridge getInfo", infoMap.toString());
        return new JSONObject(infoMap).toString();
    }

    @JavascriptInterface
    public void readInformation(String msgId, String msg_expire_at) {
        Debug.i("js readInformation", "msg_id=" + msgId);
        Debug.i("js readInformation", "msgExpireAt=" + msg_expire_at);

        // 消息本地标记已读
        messageReader = new BadgeCache(this);
        // A new BadgeCache is built on every call; the message id and its expiry are recorded
        // against the current userId.
        messageReader.markAsRead(userId, msgId, msg_expire_at);
    }

    @JavascriptInterface
    public void onlineService() {
        Debug.i("js bridge getInfo", "onlineService");
        // Starts OnlineServiceActivity on top of the user center.
        Intent onlineServiceIntent = new Intent();
        onlineServiceIntent.setClass(this, OnlineServiceActivity.class);
        startActivity(onlineServiceIntent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取得启动这个Activity的intent，抽取userId。
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The intent is kept so getInfo can read loginToken from it on every call.
        launchIntent = getIntent();
        userId = launchIntent.getStringExtra("userId");
        setContentView(TR.layout.gg_user_center_activity);
        // 设置loading view

        loadingBar = findViewById(TR.id.gg_user_center_loading);
        // 初始化webview
        webView = this.findViewById(TR.id.gg_webview_user_center);

        WebViewConfigurator.configure(this, webView);

        // 背景透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBlockNetworkImage(false);
        // LOAD_NO_CACHE fetches every page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        if (GalvolinController.debugEnabled) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        final String userCenterUrl;

        // debugEnabled selects the debug user center URL and turns on WebView remote debugging;
        // otherwise the release URL is used.
        if (GalvolinController.debugEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            userCenterUrl = GalvolinString.usercenter_web_url_string_debug;
        } else {
            userCenterUrl = GalvolinString.usercenter_web_url_string;
        }
        // Set before the load is posted; while it is null, isUserCenterPage returns false and
        // getInfo returns an empty object.
        userCenterUri = Uri.parse(userCenterUrl);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing blanks it; a failed image or script leaves it shown.
                if (!request.isForMainFrame()) {
                    return;
                }
                // The failed page is replaced by a blank one while the dialog asks the user to
                // retry or close.
                view.loadUrl("about:blank");
                AlertDialog.Builder builder = new AlertDialog.Builder(OriginalUserCenterWebActivity.this);
                builder.setMessage(TR.string.gg_user_center_message);
                builder.setPositiveButton(TR.string.gg_user_center_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Retry reloads the user center URL from the start, not the page that
                        // failed, and shows the loading bar again.
                        view.loadUrl(userCenterUrl);
                        loadingBar.setVisibility(View.VISIBLE);

                    }
                });
                builder.setNegativeButton(TR.string.gg_user_center_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // errorDialog is the dialog built below; closing dismisses it, hides the
                        // bar and finishes the activity.
                        errorDialog.dismiss();
                        loadingBar.setVisibility(View.GONE);
                        finish();
                    }
                });
                errorDialog = builder.create();
                errorDialog.show();
                // Not cancellable, so the back key cannot dismiss it and the user must pick retry
                // or close.
                errorDialog.setCancelable(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // isUserCenterPage reads this recorded URL rather than querying the WebView.
                currentPageUrl = url;
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // The bar hides once the new page's content is about to be drawn, rather than at
                // full load.
                loadingBar.setVisibility(View.GONE);
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https load in this WebView; other schemes go to an app via ACTION_VIEW,
                // and a failure is only logged. Returning true means the WebView never navigates
                // on its own.
                if (url.startsWith("http") || url.startsWith("https")) {
                    webView.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception exc) {
                        Debug.w(exc);
                    }
                }
                return true;
            }
        });

        webView.addJavascriptInterface(this, "js2java");

        // post to main thread, 保证loadUrl一定在消息循环里面。
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(userCenterUrl);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is emptied and its history cleared before it is destroyed, and the field
            // is nulled so this block runs once.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the page's history first; at the first page it closes the user
            // center with a badge refresh, and both branches consume the key.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                this.closeUserCenter();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
