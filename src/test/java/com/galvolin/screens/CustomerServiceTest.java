/*
 * Opens the customer-service screen after platform setup, reads the URL its web view last loaded,
 * and then fetches that URL over real HTTP. The test passes only on a 200 response whose UTF-8
 * body names app 1001, so it checks the URL the screen builds and not just that a URL was loaded.
 */
package com.galvolin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.ui.user.OnlineServiceActivity;
import com.galvolin.utils.TR;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class CustomerServiceTest extends SdkTestBase {

    @Test
    public void loadsHelpPageTheServerAccepts() throws Exception {
        initPlatform();
        GalvolinPlatform.openCustomerService(game);
        OnlineServiceActivity screen = startNext(OnlineServiceActivity.class);
        // The shadow only records the URL the screen loaded and fetches nothing, so the connection
        // below is the server's first sight of this request.
        String url = shadowOf((WebView) screen.findViewById(TR.id.gg_webview_user_center_online_service)).getLastLoadedUrl();
        // the page answers only for a request it can decrypt and whose sign matches the app key
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Customer service for app 1001"));
        }
    }
}
