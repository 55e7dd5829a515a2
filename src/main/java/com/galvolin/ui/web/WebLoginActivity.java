/*
 * Runs a Weibo or QQ login inside a WebView and turns its outcome into a game session. onCreate
 * fetches the login page HTML from the server endpoint chosen by the "service" extra and loads it
 * with that endpoint as base URL. The page reports back through the js2java bridge by calling
 * payResult with JSON. payResult acts only while the WebView still shows a page on the endpoint's
 * scheme and host, then passes username and authcode to loginByTpUser, whose TPLoginRequest either
 * notifies GalvolinController or dispatches a failed UserLoginEvent. Each of those outcomes
 * finishes the activity.
 */
package com.galvolin.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.network.BaseRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.TPLoginRequest;
import com.galvolin.utils.TR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方（微博/QQ）网页登录界面
 */
public class WebLoginActivity extends Activity {
    private WebView webView;
    protected TextView titleView;
    private Button closeButton;
    /**
     * Set in onCreate before anything loads; it is both the fetch address and the base URL that
     * isLoginPage compares against.
     */
    protected String loginUrl = "";

    /**
     * Exchanges the provider's uid and token for a game session: the token goes to TPLoginRequest
     * directly and the uid as the tp_uid extra parameter. Success hands the session fields to
     * GalvolinController, while failure dispatches UserLoginEvent(2, null), the same event
     * payResult sends for an unusable result; both paths then close the activity.
     */
    protected void loginByTpUser(String tpUid, String tpAccessToken) {
        Map<String, String> extParams = new HashMap<String, String>();
        extParams.put("tp_uid", tpUid);
        TPLoginRequest loginRequest = new TPLoginRequest("gavegame", tpAccessToken, extParams) {
            @Override
            protected void onLoginSuccess(String userId, String displayName, String loginToken, String tpName, String tpUserId) {
                GalvolinController.getInstance().notifyTokenLoginSuccess(userId, displayName, loginToken, tpName, tpUserId);
                WebLoginActivity.this.finish();
            }

            @Override
            protected void onLoginFailed(String errorMessage) {
                GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(2, null));
                WebLoginActivity.this.finish();
            }
        };
        loginRequest.connect();
    }

    @Override
    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView below, since Android accepts window feature requests
        // only before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only an exact SCREEN_ORIENTATION_LANDSCAPE is kept; every other value, including the
        // SENSOR default and SENSOR_LANDSCAPE, locks the screen to portrait.
        int orientation = getIntent().getIntExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        setContentView(TR.layout.gg_payment_activity);
        final Intent intent = getIntent();
        titleView = findViewById(TR.id.gg_tv_payment_title);
        webView = findViewById(TR.id.gg_webview_payment);
        closeButton = findViewById(TR.id.gg_btn_close);
        // Closing by hand finishes without dispatching any login event.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The launching intent must carry a "service" extra: "weibo" picks the Weibo endpoint and
        // title, and any other value picks the QQ ones.
        if (intent.getStringExtra("service").equals("weibo")) {
            loginUrl = NetworkUtil.getBaseUrl() + "/api/tpuser/weibologin";
            titleView.setText(TR.string.gg_weibo_login);
        } else {
            loginUrl = NetworkUtil.getBaseUrl() + "/api/tpuser/qqlogin";
            titleView.setText(TR.string.gg_qq_login);
        }

        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the page to call the js2java bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBlockNetworkImage(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager cookieManager = CookieManager.getInstance();

        // CookieManager is shared by every WebView in the process, so this turns cookies off for
        // the whole app, not just this login.
        cookieManager.setAcceptCookie(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below keeps every navigation out of the default handling. Web
                // URLs are reloaded in this same WebView, and other schemes go to whatever
                // activity claims ACTION_VIEW for them; if none does, the exception is swallowed
                // and the page stays as it is.
                if (url.startsWith("http") || url.startsWith("https")) {
                    webView.loadUrl(url);
                } else {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                    } catch (Exception e) {

                    }
                }

                return true;
            }
        });
        // Exposes this activity's @JavascriptInterface methods to the page as the js2java object;
        // the WebView invokes them on its own background thread, not the UI thread.
        webView.addJavascriptInterface(this, "js2java");
        final BaseRequest loginRequest = new BaseRequest(loginUrl) {
            @Override
            protected void onSuccess(final String data) {
                // WebView calls belong on the main thread, so the fetched HTML is handed over
                // through post2MainThread.
                GalvolinController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Using loginUrl as the base URL gives the page the endpoint's origin, so
                        // relative links resolve against it and isLoginPage accepts payResult
                        // calls from it.
                        webView.loadDataWithBaseURL(loginUrl, data, "text/html", "UTF-8", null);
                    }
                });
            }

            @Override
            protected void onError(int code, String msg) {
                // A failed fetch closes the screen without dispatching a login event.
                WebLoginActivity.this.finish();
            }
        };

        loginRequest.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * True when url has loginUrl's scheme and host, compared case-insensitively; path, port and
     * query are ignored. A page under any path on the endpoint's host passes, a same-host page
     * over http fails when loginUrl is https, and a null or host-less URL such as about:blank
     * fails.
     */
    private boolean isLoginPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(loginUrl);
        return page.getHost() != null
                && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getScheme() != null
                && page.getScheme().equalsIgnoreCase(base.getScheme());
    }

    @JavascriptInterface
    public void closeDialog() {


    }

    @JavascriptInterface
    public void payResult(final String json) {
        // Moves to the UI thread, where webView.getUrl and finish must run.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // A call made while another site is showing is dropped, and the activity stays
                // open.
                if (!isLoginPage(webView.getUrl())) {
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    int ret = jsonObject.getInt("ret");
                    // authmsg is read before ret is checked, so a result lacking it fails even
                    // when ret is 0. A nonzero ret is rethrown as a JSONException carrying
                    // authmsg, so it takes the catch path below.
                    String authmsg = jsonObject.getString("authmsg");
                    if (ret != 0) {
                        throw new JSONException(authmsg);
                    }

                    String tpUid = jsonObject.getString("username");
                    String tpAccessToken = jsonObject.getString("authcode");
                    loginByTpUser(tpUid, tpAccessToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A refused authorisation or an incomplete result fails the login, as a refused token does.
                    GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(2, null));
                    finish();
                }

            }
        });

    }

}
