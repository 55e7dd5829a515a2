/*
 * Shows the payment selection page in a WebView and reports the outcome as an
 * ActivityPayResultEvent through the controller's event manager. onCreate asks the server for the
 * page HTML, using the user and order ids from the launch intent, and loads it under the server's
 * base URL. The page talks back through the js2java bridge: payResult reports a code and an order
 * id only while the WebView's current page has the server's origin. closeDialog, the close button
 * and the back key all report code 5 and finish, and a failed page request reports code 1 and
 * finishes.
 */
package com.galvolin.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.exevent.ActivityPayResultEvent;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.PaymentSelectRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class PayActivity extends Activity {
    // uri build
    private String[] urlPieces = {"a", "e", "i", "n", "p", "w", "x", "y", "l"};
    String baseUrl = urlPieces[5] + urlPieces[1] + urlPieces[2] + urlPieces[6] + urlPieces[2] + urlPieces[3] + "://" + urlPieces[5] + urlPieces[0] + urlPieces[4] + "/" + urlPieces[4] + urlPieces[0] + urlPieces[7];

    /**
     * Origin of the last page navigated to, sent as the Referer header on the next navigation;
     * empty for the first one.
     */
    String referer = "";
    /**
     * Keeps only the scheme and host, dropping port, path and query, so pages on the same host but
     * on different ports give the same origin; a string that is not a valid URL throws.
     */
    public static String originOf(String url)
            throws MalformedURLException, URISyntaxException {
        URL aURL = new URL(url);
        String host = aURL.getHost();
        URI theOrigin = aURL.toURI();
        return theOrigin.getScheme() + "://" + host;
    }

    // Only pages from the SDK's own server, where the payment page is loaded from, may report a result.
    private boolean isServerPage() {
        try {
            // WebView.getUrl needs the UI thread, which is why callers run this inside
            // runOnUiThread; any exception, including one from a null URL, counts as not the
            // server page.
            return originOf(webView.getUrl()).equals(originOf(NetworkUtil.getBaseUrl()));
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public void closeDialog(){
        // Bridge methods are called off the UI thread, so the dispatch and finish are posted to
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 5 is the same code that the close button and the back key report.
                dispatchPayResult(5,"","");
                finish();
            }
        });
    }
    @JavascriptInterface
    public void payResult(final String resultJson){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isServerPage()) {
                    return;
                }
                try {
                    // The JSON must hold an integer ret and a string orderId; ret becomes the
                    // result code.
                    JSONObject jsonObject = new JSONObject(resultJson);
                    int result = jsonObject.getInt("ret");
                    String orderId = jsonObject.getString("orderId");
                    dispatchPayResult(result,orderId,"");
                    finish();
                } catch (JSONException e) {
                    Debug.w(e);
                    // On a parse failure code 1 is reported and the activity stays open.
                    dispatchPayResult(1,"","");
                }
            }
        });
    }

    protected void dispatchPayResult(int resultCode,String orderId,String message){
        // Every outcome in this class goes through here, and each caller passes an empty message.
        GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityPayResultEvent(resultCode,orderId,message));
    }

    private ImageView closeButton;
    @Override
    public void onBackPressed() {
        dispatchPayResult(5,"","");
        finish();
    }

    private WebView webView;
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so both window calls come first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(TR.layout.gg_payment_activity);

        closeButton = findViewById(TR.id.gg_iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchPayResult(5,"","");
                finish();
            }
        });


        Intent startActivityIntent = getIntent();

        // Both ids go unchanged to the page request; a missing extra arrives as null.
        final String userId = startActivityIntent.getStringExtra("userId");
        final String orderId = startActivityIntent.getStringExtra("orderId");

        webView = findViewById(TR.id.gg_webview_payment);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        // The select path is appended to the server's base URL returned by NetworkUtil.
        final String selectUrl = NetworkUtil.getBaseUrl() + "/mobile/pay/select";

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(
                new WebViewClient() {
                    public void onReceivedSslError(
                            WebView view,
                            SslErrorHandler handler,
                            SslError error
                    ) {
                        // Any certificate error cancels the load instead of continuing it.
                        handler.cancel();
                    }
                    // Returning true takes over every navigation: http and https URLs load in this
                    // WebView with a Referer header, and anything else is offered to other apps.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        Debug.i("PayActivity","url=" + url);
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        try {

                            // The header gets the previous origin before referer moves to this
                            // URL's origin, so each load names the page it came from; if originOf
                            // throws, referer keeps its old value.
                            hashMap.put("Referer", referer);
                            referer = originOf(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Debug.e(e);
                        }
                        if (url.startsWith("http") || url.startsWith("https")) {

                            webView.loadUrl(url, hashMap);
                        } else {
                            try{
                                // Other schemes go to whatever app handles ACTION_VIEW; if none
                                // does, the exception is swallowed and the current page stays.
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));

                                startActivity(intent);
                            }catch(Exception exc){
                                // url open fail
                            }
                        }
                        return true;
                    }
                }
        );

        // Exposes this activity's @JavascriptInterface methods to page scripts as the js2java
        // object.
        webView.addJavascriptInterface(this,"js2java");

        PaymentSelectRequest selectRequest = new PaymentSelectRequest(userId, orderId) {
            @Override
            protected void onSelectSuccess(final String html) {
                // The HTML is loaded through post2MainThread because WebView calls belong on the
                // main thread.
                GalvolinController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        // selectUrl is the history URL too, so getUrl names the server while this page shows.
                        webView.loadDataWithBaseURL(selectUrl, html, "text/html", "UTF-8", selectUrl);
                    }
                });
            }

            @Override
            protected void onSelectFailed(int errorCode, String errorMessage) {
                Debug.w("PayActivity","onSelectFailed errorCode = "+errorCode+" , errorMessage = "+errorMessage);
                // A failed page request ends the flow with code 1.
                dispatchPayResult(1,"","");
                finish();
            }
        };
        selectRequest.connect();
    }
}
