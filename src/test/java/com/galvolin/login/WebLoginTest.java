/*
 * Tests third-party login through WebLoginActivity. A provider button tagged on the login stage
 * opens the web screen, whose WebView is loaded with data based on the provider's endpoint, and
 * payResult feeds in the JSON result the page would post back. The test shows that a result counts
 * only while the page's last URL is on the login host and the server accepts the auth code.
 */
package com.galvolin.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galvolin.SdkTestBase;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.network.NetworkUtil;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.ui.web.WebLoginActivity;
import com.galvolin.utils.TR;

import org.junit.Test;

public class WebLoginTest extends SdkTestBase {

    /**
     * Builds the result JSON with ret 0 and the given third-party uid and auth code, for example
     * result("qquser", code).
     */
    private String result(String tpUid, String code) {
        return "{\"ret\":0,\"authmsg\":\"ok\",\"username\":\"" + tpUid + "\",\"authcode\":\"" + code + "\"}";
    }

    @Test
    public void qqLogin() {
        initPlatform();
        OriginalLoginActivity screen = openLogin();
        screen.findViewById(TR.id.gg_stage_container).findViewWithTag("qq").performClick();
        WebLoginActivity web = startNext(WebLoginActivity.class);
        WebView page = web.findViewById(TR.id.gg_webview_payment);
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.endsWith("/api/tpuser/qqlogin"));
        // a result from a page off the login host is ignored
        page.loadUrl("https://other.example/authorize");
        // A freshly issued code is valid, so only the foreign host keeps this result from logging
        // in.
        web.payResult(result("qquser", server.issueAuthCode("qquser")));
        idle(300);
        assertTrue(loginEvents.isEmpty());
        // under Robolectric the page's own form post does not run, so load its target as the page would
        page.loadUrl(NetworkUtil.getBaseUrl() + "/api/tpuser/authorize");
        web.payResult(result("qquser", server.issueAuthCode("qquser")));
        waitUntil(() -> !loginEvents.isEmpty());
        UserLoginEvent event = (UserLoginEvent) loginEvents.get(0);
        assertEquals(0, event.getCode());
        assertEquals("qquser", event.getUser().getThirdPlatformUserId());
        assertTrue(web.isFinishing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedAuthorizationFailsLogin() {
        initPlatform();
        OriginalLoginActivity screen = openLogin();
        screen.findViewById(TR.id.gg_stage_container).findViewWithTag("weibo").performClick();
        WebLoginActivity web = startNext(WebLoginActivity.class);
        WebView page = web.findViewById(TR.id.gg_webview_payment);
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.endsWith("/api/tpuser/weibologin"));
        page.loadUrl(NetworkUtil.getBaseUrl() + "/api/tpuser/authorize");
        // forged was never issued, so the server refuses it; the web screen closes, but the login
        // screen stays open for another try.
        web.payResult(result("wbuser", "forged"));
        waitUntil(() -> !loginEvents.isEmpty());
        assertNotEquals(0, ((UserLoginEvent) loginEvents.get(0)).getCode());
        assertTrue(web.isFinishing());
        assertFalse(screen.isFinishing());
    }
}
