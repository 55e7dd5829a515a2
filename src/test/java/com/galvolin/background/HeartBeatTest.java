/*
 * Checks that heartbeat reports reach the server only while a user is logged in and the app is in
 * the foreground. The test logs in, waits for a heartbeat carrying the account's id, then pauses
 * and stops every started activity and expects silence. Starting a new activity must bring the
 * heartbeat back with the same id, and after logout a background and foreground round trip must
 * not restart it. assertSilent is the shared check: it first lets pending work settle, then counts
 * heartbeats over a further quiet window.
 */
package com.galvolin.background;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.ui.SplashActivity;
import com.galvolin.ui.origin.OriginalLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HeartBeatTest extends SdkTestBase {

    /** Job 24: heartbeat after login, stopped in background, back in foreground, stopped by logout for good. */
    @Test
    public void heartbeatFollowsSessionAndForeground() {
        server.setHeartbeat(true, 1);
        // The id is the "1001:1:" prefix followed by the account id that addAccount returns, and
        // it is the exact string the server's heartbeat list must contain.
        String id = "1001:1:" + server.addAccount("beat", "", "secret1");
        Robolectric.buildActivity(SplashActivity.class).create(); // registers the ApplicationObserver
        initPlatform();
        OriginalLoginActivity screen = openLogin();
        assertEquals(0, login(screen, "beat", "secret1").getCode());
        waitUntil(() -> server.getHeartbeats().contains(id));

        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        // Both the login screen and the game activity are paused and stopped, so no started
        // activity remains and the app counts as in the background.
        for (Activity a : new Activity[]{screen, game}) {
            inst.callActivityOnPause(a);
            inst.callActivityOnStop(a);
        }
        assertSilent(1200); // ON_STOP follows the last stop after 700 ms

        // setup() drives create, start and resume, so the app is in the foreground again.
        ActivityController<Activity> back = Robolectric.buildActivity(Activity.class).setup();
        // The count is taken before waiting, so the first new heartbeat sits at index before, and
        // that entry must carry the same id as before the stop.
        int before = server.getHeartbeats().size();
        waitUntil(() -> server.getHeartbeats().size() > before);
        assertEquals(id, server.getHeartbeats().get(before));

        GalvolinPlatform.requestLogout(event -> { });
        assertSilent(200);
        back.pause().stop(); // logged out, the app leaves and comes back: nothing to restart
        idle(1200);
        back.start();
        assertSilent(200);
    }

    /**
     * Idles for settle ms so that work already scheduled, such as the delayed stop transition,
     * runs first. It then counts heartbeats and idles 1300 ms more, and an unchanged count means
     * no heartbeat was sent in that window.
     */
    private void assertSilent(long settle) {
        idle(settle);
        int n = server.getHeartbeats().size();
        idle(1300);
        assertEquals(n, server.getHeartbeats().size());
    }
}
