/*
 * Exercises the privacy flow. Setup with privacy enabled shows an agreement dialog, and once that
 * is accepted, showPrivacy opens a dialog whose web view loads the configured policy URL. A link
 * followed inside that page opens PrivacyActivity on the link's URL rather than navigating the
 * dialog.
 */
package com.galvolin.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.ui.PrivacyActivity;
import com.galvolin.utils.TR;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PrivacyTest extends SdkTestBase {

    @Test
    public void dialogShowsConfiguredPageAndLinkOpensPrivacyScreen() {
        server.setPrivacy(true, "http://static.example/policy.html");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GalvolinPlatform.init(game, code -> { });
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The agreement dialog has to be accepted before showPrivacy is called. The second dialog
        // is looked for only after this click.
        ShadowDialog.getLatestDialog().findViewById(TR.id.gg_button_agree).performClick();

        GalvolinPlatform.showPrivacy(game);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(TR.id.gg_webview_dialog_show_privacy) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(TR.id.gg_webview_dialog_show_privacy);
        assertEquals("http://static.example/policy.html", shadowOf(page).getLastLoadedUrl());

        // The shadow web view never navigates by itself, so the client's hook is called directly,
        // the way following a link would call it. The expected outcome is a started
        // PrivacyActivity that loads the tapped URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://static.example/terms.html");
        PrivacyActivity screen = startNext(PrivacyActivity.class);
        WebView view = screen.findViewById(TR.id.gg_webview_privacy);
        assertEquals("http://static.example/terms.html", shadowOf(view).getLastLoadedUrl());
    }
}
