/*
 * Applies the settings shared by user-centre web pages to the activity window and its WebView;
 * callers add page-specific settings after this call.
 */
package com.galvolin.ui.user;

import android.app.Activity;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.view.WindowManager;

/**
 * 用户中心类网页的 WebView 通用设置
 */
public class WebViewConfigurator {

    public static void configure(Activity activity, WebView webView) {
        // 软键盘弹出时页面内输入框不被遮住
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WebSettings settings = webView.getSettings();
        // Fixing text zoom at 100 percent keeps the page layout independent of the system font
        // size.
        settings.setTextZoom(100);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(false);
        CookieManager.getInstance().setAcceptCookie(true);
        // Mixed-content mode and third-party cookies exist only from API 21; older versions keep
        // their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }
}
