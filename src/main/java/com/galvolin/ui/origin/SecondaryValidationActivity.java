/*
 * Holds the user on a server captcha page in a WebView until they pass it, then completes the
 * login handed over in the intent extras. onCreate builds the user, and the previous user when the
 * "tempUser" flag is set, before the page is posted, because the success callback reads them. The
 * page calls back through the js2java bridge: captcha sends the result to the server on the main
 * thread and, on success, dispatches the login events and finishes, while refresh reloads the
 * page. Back is ignored and a failed page load offers only a retry, so the screen itself has no
 * exit but passing the captcha.
 */
package com.galvolin.ui.origin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.controller.UserSession;
import com.galvolin.entity.User;
import com.galvolin.event.SwitchUserEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.network.CaptchaRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.utils.Debug;
import com.galvolin.utils.IdentifierUtil;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.TR;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class SecondaryValidationActivity extends Activity{

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * The account being validated, built in onCreate from the intent extras; it is announced as
     * logged in once the captcha passes.
     */
    private User user;
    /**
     * Only built when the "tempUser" extra equals "tempUser"; it then stands for the user being
     * logged out and switched from.
     */
    private User tempUser;
    private Intent intent;
    private String tempUserFlag;
    /**
     * Dialog for the latest main frame load failure; each failure builds a new one.
     */
    private AlertDialog dialog;
    /**
     * Needs the layout from setContentView, since it looks up the web view and progress bar, and
     * it ends by posting the captcha page.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webView = findViewById(TR.id.gg_wb_secondary_validation);
        progressBar = findViewById(TR.id.gg_secondary_validation_loading);
        // The layout behind shows through until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setUseWideViewPort(true);//适 应屏幕大小
        webView.getSettings().setLoadWithOverviewMode(true);
        // No cache, so each load and each retry fetches the page fresh from the server.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBlockNetworkImage(false);
        // The progress bar shows from the start of each page load until its content first becomes
        // visible.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing blanks it; a failed image or script leaves it shown.
                if (!request.isForMainFrame()) {
                    return;
                }
                // Blanking the view replaces the WebView's own error page before the dialog offers
                // a retry.
                view.loadUrl("about:blank");
                AlertDialog.Builder builder = new AlertDialog.Builder(SecondaryValidationActivity.this);
                builder.setMessage(TR.string.gg_user_center_message);
                // Retry posts the captcha form again through loadCaptchaPage, rather than
                // reloading the page now shown, which is about:blank.
                builder.setPositiveButton(TR.string.gg_user_center_retry,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadCaptchaPage();
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                dialog = builder.create();
                dialog.show();
                // Not cancelable, so neither back nor an outside tap dismisses it; retry is its
                // only button.
                dialog.setCancelable(false);}
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isServerUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No app can open the link, so it is only logged and the page stays as it
                        // is.
                        Debug.e("SecondaryValidation", "no activity for url=" + url);
                    }
                }
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);//启用js
        // The page reaches captcha and refresh below through the JavaScript object js2java; only
        // methods marked @JavascriptInterface are visible to it.
        webView.addJavascriptInterface(this, "js2java");
        if (GalvolinController.debugEnabled) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        loadCaptchaPage();
    }

    /**
     * Compares only scheme and host, both case-insensitively; port, path and query are ignored. A
     * null url, or a server URL without a host or scheme, gives false.
     */
    private boolean isServerUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri server = Uri.parse(NetworkUtil.getServerUrl());
        Uri target = Uri.parse(url);
        return server.getHost() != null && server.getHost().equalsIgnoreCase(target.getHost())
                && server.getScheme() != null && server.getScheme().equalsIgnoreCase(target.getScheme());
    }

    /**
     * Sends app, channel and device details as a POST form, so they travel in the request body
     * rather than in the address.
     */
    private void loadCaptchaPage() {
        Map<String, String> source = new HashMap<>();
        source.put("app_id", GalvolinController.getInstance().getAppId());
        source.put("lang", GalvolinController.getInstance().getAppLanguage());
        source.put("channel_id", GalvolinController.getInstance().getChannelId());
        source.put("udid",GalvolinController.getInstance().getSystemInfo().udid);
        source.put("nudid",GalvolinController.getInstance().getSystemInfo().nudid);
        source.put("imei",GalvolinController.getInstance().getSystemInfo().imei);
        // A null tdid is sent as an empty value, the same as an empty one, so the map never holds
        // null for this key.
        if (null == GalvolinController.getInstance().getSystemInfo().tdid || GalvolinController.getInstance().getSystemInfo().tdid.equals("")){
            source.put("tdid","");
        }else {
            source.put("tdid",GalvolinController.getInstance().getSystemInfo().tdid);
        }
        source.put("app_version",GalvolinController.getInstance().getSystemInfo().app_version);
        source.put("app_versioncode",GalvolinController.getInstance().getSystemInfo().app_versioncode);
        source.put("sdk_version", PackConfig.sdkVersion);
        source.put("os_version",GalvolinController.getInstance().getSystemInfo().os_version);
        source.put("mobile_operator",GalvolinController.getInstance().getSystemInfo().mobile_operator);
        source.put("os_lang",GalvolinController.getInstance().getSystemInfo().os_lang);
        source.put("os_name",GalvolinController.getInstance().getSystemInfo().os_name);
        source.put("connection_type",GalvolinController.getInstance().getSystemInfo().connection_type);
        source.put("oaid", IdentifierUtil.getInstance().oaid);
        // Same form as the help links: the encoded parameters become the URL-encoded value of one
        // field "a", followed by "&".
        String dataStr = NetworkUtil.encodeParams(source);
        StringBuilder sb = new StringBuilder();
        sb.append("a").append("=");
        try {
            sb.append(URLEncoder.encode(dataStr, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&");
        // After URL encoding the text is plain ASCII, so the platform default charset used by
        // getBytes leaves it unchanged.
        webView.postUrl(NetworkUtil.getServerUrl() + "/api/adult/captcha", sb.toString().getBytes());

    }
    /**
     * Called by the page on a WebView background thread rather than the UI thread, which is why
     * the request is posted to the main thread. The data string goes to CaptchaRequest as it
     * arrives.
     */
    @JavascriptInterface
    public void captcha(String data) {
        Debug.e("callData", "callData=" + data);
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                new CaptchaRequest(data) {
                    @Override
                    protected void onCaptchaFailed(int errorCode, JSONObject jsonObject, String errorMessage) {
                        // A failed check only shows the message; the activity stays open so the
                        // page can be used again.
                        GalvolinController.getInstance().showToast(errorMessage);
                    }



                    @Override
                    protected void onCaptchaSuccess(JSONObject jsonObject) {
                        //APP SDK登录成功回调、登录成功后通知介入方通知信息


                        GalvolinController.getInstance().setCaptcha("");
                        Debug.e("dddd","tempUser="+tempUserFlag);
                        // With the "tempUser" flag, the previous user is logged out before the new
                        // login and switch. Otherwise only login and a switch from null are
                        // dispatched.
                        if (tempUserFlag.equals("tempUser")){
                            GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLogoutEvent(0, tempUser));
                            GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(0, user));
                            GalvolinController.getInstance().getEventManager().dispatchEvent(new SwitchUserEvent(tempUser,user));
                       }else {
                            GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(0, user));
                            GalvolinController.getInstance().getEventManager().dispatchEvent(new SwitchUserEvent(null,user));
                        }
                        // Finishing here is the activity's own only way to close, as back is
                        // ignored.
                        SecondaryValidationActivity.this.finish();
                    }
                }.connect();
            }
        });
    }

    /**
     * Left empty so the back key does nothing and the validation cannot be skipped.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        String userId = intent.getStringExtra("userId");
        String displayName = intent.getStringExtra("displayName");
        String loginToken = intent.getStringExtra("loginToken");
        String tpName = intent.getStringExtra("tpName");
        String tpUserId = intent.getStringExtra("tpUserId");
        user = new UserSession.UserImpl(userId, displayName, loginToken, tpName, tpUserId);
        tempUserFlag = intent.getStringExtra("tempUser");
        // Only with this exact flag value are the temp extras read; any other value leaves
        // tempUser null, and the success path then takes the branch that does not use it.
        if (tempUserFlag.equals("tempUser")){
            String tempuserId = intent.getStringExtra("tempuserId");
            String tempdisplayName = intent.getStringExtra("tempdisplayName");
            String temploginToken = intent.getStringExtra("temploginToken");
            String temptpName = intent.getStringExtra("temptpName");
            String temptpUserId = intent.getStringExtra("temptpUserId");
            tempUser = new UserSession.UserImpl(tempuserId, tempdisplayName, temploginToken, temptpName, temptpUserId);
        }
        // The layout must be set before initWebView looks up its views.
        setContentView(TR.layout.gg_secondary_validation);
        initWebView();
    }

    /**
     * Lets the page ask for a reload; the call arrives off the UI thread, so the WebView is only
     * touched through runOnUiThread.
     */
    @JavascriptInterface
    public void refresh() {
        Debug.e("callData", "refresh=" );
            runOnUiThread(new Runnable() {
            @Override
                public void run() {
                webView.reload();
            }
        });
    }
}
