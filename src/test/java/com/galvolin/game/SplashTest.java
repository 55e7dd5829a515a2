/*
 * Tests two splash activities. com.galvolin.ui.SplashActivity shows a loading dialog, requests
 * permissions, asks the server for the device-open status, shows an image and then starts the main
 * activity. The sdkproxy SplashActivity keeps its launch data in the static pullUpInfo and also
 * opens the game. Tests set static fields of GalvolinApplication and GalvolinString to choose a
 * case. image() finds the splash image view so the tests can check whether a drawable was loaded.
 */
package com.galvolin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinApplication;
import com.galvolin.engine.PermissionCheckListener;
import com.galvolin.engine.PermissionHelper;
import com.galvolin.engine.controller.EngineSettings;
import com.galvolin.engine.sdkproxy.SplashActivity;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends SdkTestBase {

    /** Job 2: loading dialog, permission request, device-open status, splash_1.jpg, then the game. */
    @Test
    public void splashChecksAndOpensGame() {
        // The static flag is reset so the test sees it set by this run only.
        GalvolinApplication.getDeviceOpenStatue = false;
        Activity splash = Robolectric.buildActivity(com.galvolin.ui.SplashActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(GalvolinString.network_loading_loading,
                ((TextView) loading.findViewById(TR.id.gg_tv_loadingmsg)).getText().toString());
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        idle(200);
        // No device-open request yet, because the permission answer has not come.
        assertNull("status asked before the permission answer", server.lastParams("/api/pingback/deviceopen"));
        // an interrupted request answers with no results: that is no grant
        PermissionCheckListener splashListener = PermissionHelper.mCheckListener;
        boolean[] failed = {false};
        PermissionHelper.mCheckListener = new PermissionCheckListener() {
            public void onCheckSuccess() {}
            public void onCheckFailed() { failed[0] = true; }
        };
        // Empty arrays count as no grant, so onCheckFailed is called.
        splash.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertTrue(failed[0]);
        PermissionHelper.mCheckListener = splashListener;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array holds zeros, which is PERMISSION_GRANTED for every permission.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        waitUntil(() -> !loading.isShowing());
        // Set once the status answer has been handled.
        assertTrue(GalvolinApplication.getDeviceOpenStatue);
        waitUntil(splash::isFinishing);
        assertNotNull(image(splash).getDrawable());
        assertEquals(GalvolinString.main_activity, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 2: permissions already granted, status "0" and no images: the game opens at once, the flag stays off. */
    @Test
    public void noImagesOpensGameAtOnce() {
        GalvolinApplication.getDeviceOpenStatue = false;
        // A status of "0" leaves the flag off.
        server.setDeviceOpenStatus("0");
        GalvolinString.splash_path_1 = "";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EngineSettings.requiredPermissions);
        Activity splash = Robolectric.buildActivity(com.galvolin.ui.SplashActivity.class).setup().get();
        // No permission request is made when the permissions are already granted.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        waitUntil(splash::isFinishing);
        assertNull(image(splash).getDrawable());
        assertFalse(GalvolinApplication.getDeviceOpenStatue);
        assertEquals(GalvolinString.main_activity, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 2: a splash duration that is no number still opens the game. */
    @Test
    public void badDurationStillOpensGame() {
        // A value that does not parse as a number.
        GalvolinString.splash_duration = "3s";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EngineSettings.requiredPermissions);
        Activity splash = Robolectric.buildActivity(com.galvolin.ui.SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        assertEquals(GalvolinString.main_activity, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 3: the channel splash keeps its launch data, shows splash_1.jpg and opens the game. */
    @Test
    public void channelSplashKeepsLaunchData() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("galvolin://pull?room=7"))).setup().get();
        // The whole URI string is kept.
        assertEquals("galvolin://pull?room=7", SplashActivity.pullUpInfo);
        assertNotNull(image(splash).getDrawable());
        waitUntil(splash::isFinishing);
        assertEquals(GalvolinString.main_activity, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // without a uri the "data" extra; a relaunch brought to front keeps what it had
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("data", "room=8")).setup();
        Activity again = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("data", "x")
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
        // An instance brought to front finishes at once and leaves pullUpInfo as it was.
        assertTrue(again.isFinishing());
        assertEquals("room=8", SplashActivity.pullUpInfo);
    }

    /**
     * Takes the first child of the content view's first child as the ImageView, or null when the
     * content view has no child.
     */
    private static ImageView image(Activity splash) {
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        return root == null ? null : (ImageView) root.getChildAt(0);
    }
}
