/*
 * Covers the user-center page and the page-facing methods of OriginalUserCenterWebActivity. Badges
 * added on the server before login become the controller's badge count, and the activity loads the
 * user-center page. It hands the user id and token only to that page, and reading one message and
 * closing the window lowers the count by one.
 */
package com.galvolin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.ui.user.OnlineServiceActivity;
import com.galvolin.ui.user.OriginalUserCenterWebActivity;
import com.galvolin.utils.TR;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UserCenterTest extends SdkTestBase {

    @Test
    public void bridgeServesPageAndReadMessageLeavesBadge() throws Exception {
        // Expiry is in epoch seconds, one hour from now. The badge "old" expires at 1000 seconds,
        // long past, so after login only m1 and m2 count, giving 2.
        long expiry = System.currentTimeMillis() / 1000 + 3600;
        server.addBadge("m1", expiry);
        server.addBadge("m2", expiry);
        server.addBadge("old", 1000);
        User user = initAndLogin("centerone", "secret5").getUser();
        GalvolinController controller = GalvolinController.getInstance();
        waitUntil(() -> controller.getUpdateBadgeViewCount() == 2);

        // as the floating ball's menu opens it
        Intent intent = new Intent(game, OriginalUserCenterWebActivity.class)
                .putExtra("userId", user.getUserId()).putExtra("loginToken", user.getToken());
        // The intent carries the signed-in user's id and token, which getInfo later returns to the
        // page.
        OriginalUserCenterWebActivity center = Robolectric.buildActivity(OriginalUserCenterWebActivity.class, intent).setup().get();
        WebView web = center.findViewById(TR.id.gg_webview_user_center);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.endsWith("/mobile/usercenter"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // a failed image leaves the page up
        client.onReceivedError(web, subresource(), null);
        // An error on a sub-resource must not reload or replace the page, so the last loaded URL
        // is still the user-center one.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // another site's page gets nothing from getInfo
        client.onPageStarted(web, "http://static.example/", null);
        // getInfo depends on the page most recently started. With a foreign page it returns the
        // empty object "{}", and once the user-center URL starts again it returns user_id and
        // login_token.
        assertEquals("{}", center.getInfo());
        client.onPageStarted(web, url, null);
        JSONObject info = new JSONObject(center.getInfo());
        assertEquals(user.getUserId(), info.getString("user_id"));
        assertEquals(user.getToken(), info.getString("login_token"));

        center.onlineService();
        assertEquals(OnlineServiceActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // Reading m1 passes its own expiry as a string. Together with close_window, this drops one
        // unexpired badge, so the count settles at 1 and the activity finishes.
        center.readInformation("m1", String.valueOf(expiry));
        center.close_window();
        waitUntil(() -> controller.getUpdateBadgeViewCount() == 1);
        assertTrue(center.isFinishing());
    }
}
