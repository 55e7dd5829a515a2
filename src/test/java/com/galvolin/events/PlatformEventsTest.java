/*
 * Tests how the platform delivers events to registered handlers, whose methods are picked by a
 * @Handle annotation naming an event class. dispatchRules checks several rules. A throwing handler
 * is logged without stopping the others, registering the same handler twice delivers once,
 * ExitHandler.onExit receives the exit dialog's result, and unregistering stops delivery.
 * activityCallbacksReachHandler checks that each forwarded activity callback becomes its own event
 * type and keeps its arguments. releaseDispatchesAndReleasesManagers checks what release and
 * application termination tear down. Every handler writes into the shared got list.
 */
package com.galvolin.events;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.controller.UserSession;
import com.galvolin.engine.manager.impl.ActivityManager;
import com.galvolin.event.ExitEvent;
import com.galvolin.event.Handle;
import com.galvolin.event.PlatformReleaseEvent;
import com.galvolin.event.exevent.*;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.ExitHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class PlatformEventsTest extends SdkTestBase {

    /**
     * Collects pause events as objects and exit results as "exit" plus the code, in the order they
     * are delivered.
     */
    final List<Object> got = new ArrayList<>();

    class Recorder implements ExitHandler {
        public void onExit(ExitEvent e) {
            got.add("exit" + e.getCode());
        }

        @Handle(ActivityPauseEvent.class)
        private void pause(ActivityPauseEvent e) {
            got.add(e);
        }
    }

    /**
     * Registered before Recorder, so the test shows that its exception does not keep Recorder from
     * getting the same pause.
     */
    class Thrower implements EventHandler {
        @Handle(ActivityPauseEvent.class)
        private void pause(ActivityPauseEvent e) {
            throw new IllegalStateException("boom");
        }
    }

    @Test
    public void dispatchRules() {
        initPlatform();
        Recorder r = new Recorder();
        GalvolinPlatform p = GalvolinPlatform.getInstance();
        p.registerEventHandler(new Thrower());
        p.registerEventHandler(r);
        p.registerEventHandler(r);
        GalvolinPlatform.onActivityPause();
        // One entry despite the double registration, and the EventManager log shows that Thrower's
        // exception was recorded.
        assertEquals(1, got.size());
        assertTrue(ShadowLog.getLogsForTag("EventManager").size() > 0);
        // interface-declared @Handle, once although registered twice
        GalvolinPlatform.exit(game, r);
        // The positive button gives "exit0". The second exit passes a null handler and gets
        // "exit1" from its negative button, which still reaches r because r is registered. Passing
        // r to the first exit does not add a second entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        GalvolinPlatform.exit(game, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals("exit0", got.get(1));
        assertEquals("exit1", got.get(2));
        p.unRegisterEventHandler(r);
        GalvolinPlatform.onActivityPause();
        // The size stays at 3: after unregistering, r gets no pause.
        assertEquals(3, got.size());
    }

    @Test
    public void activityCallbacksReachHandler() {
        initPlatform();
        Intent intent = new Intent("x");
        Configuration conf = new Configuration();
        String[] perms = {"p"};
        int[] grants = {0};
        GalvolinPlatform.getInstance().registerEventHandler(new EventHandler() {
            // Annotated with Object.class, so it receives every event type the platform
            // dispatches.
            @Handle(Object.class)
            void any(Object e) {
                got.add(e);
            }
        });
        GalvolinPlatform.onActivityPause();
        GalvolinPlatform.onActivityResume();
        GalvolinPlatform.onActivityStart();
        GalvolinPlatform.onActivityStop();
        GalvolinPlatform.onActivityRestart();
        GalvolinPlatform.onActivityResult(7, Activity.RESULT_OK, intent);
        GalvolinPlatform.onActivityNewIntent(intent);
        GalvolinPlatform.onActivityConfigurationChanged(conf);
        GalvolinPlatform.onActivityBackPressed();
        GalvolinPlatform.onRequestPermissionsResult(9, perms, grants);
        GalvolinPlatform.onWindowFocusChanged(true);
        Class<?>[] types = {ActivityPauseEvent.class, ActivityResumeEvent.class, ActivityStartEvent.class,
                ActivityStopEvent.class, ActivityRestartEvent.class, ActivityResultEvent.class,
                ActivityNewIntentEvent.class, ActivityConfigurationChangedEvent.class, ActivityBackPressedEvent.class,
                ActivityRequestPermissionsResultEvent.class, ActivityOnWindowFocusChangedEvent.class};
        assertEquals(types.length, got.size());
        // Entries arrive in call order, and assertSame on the class requires the exact type, not a
        // subclass.
        for (int i = 0; i < types.length; i++) assertSame(types[i], got.get(i).getClass());
        ActivityResultEvent res = (ActivityResultEvent) got.get(5);
        assertEquals(7, res.getRequestCode());
        assertEquals(Activity.RESULT_OK, res.getResultCode());
        // The event holds the same Intent instance that was passed in.
        assertSame(intent, res.getData());
        assertSame(intent, ((ActivityNewIntentEvent) got.get(6)).getIntent());
        assertSame(conf, ((ActivityConfigurationChangedEvent) got.get(7)).getConfiguration());
        ActivityRequestPermissionsResultEvent pr = (ActivityRequestPermissionsResultEvent) got.get(9);
        assertEquals(9, pr.getRequestCode());
        assertSame(perms, pr.getPermissions());
        assertSame(grants, pr.getGrantResults());
        assertTrue(((ActivityOnWindowFocusChangedEvent) got.get(10)).hasFocus());
    }

    @Test
    public void releaseDispatchesAndReleasesManagers() {
        initPlatform();
        // Waits for init's events request and then 300 ms, so init's work is done before release.
        waitUntil(() -> !server.received("/api/usercenter/events").isEmpty());
        idle(300);
        GalvolinController c = GalvolinController.getInstance();
        UserSession session = c.getUserSession();
        ActivityManager activities = c.getActivityManager();
        c.getEventManager().registerEventHandler(new EventHandler() {
            @Handle(PlatformReleaseEvent.class)
            private void released(PlatformReleaseEvent e) {
                // Reads the session from the controller while the event is being delivered, so
                // delivery has to happen before the controller and session are gone.
                got.add(GalvolinController.getInstance().getUserSession().getHistoryUserNames());
            }
        });
        GalvolinPlatform.release();
        // release clears the platform instance, and onApplicationTerminate then clears the
        // controller. The release event has been delivered exactly once by the end of both calls.
        assertNull(GalvolinPlatform.getInstance());
        GalvolinPlatform.onApplicationTerminate(RuntimeEnvironment.getApplication());
        assertEquals(1, got.size());
        assertNull(GalvolinController.getInstance());
        Activity before = activities.getActiveActivity();
        Robolectric.buildActivity(Activity.class).setup();
        // The activity manager no longer tracks new activities after termination.
        assertSame(before, activities.getActiveActivity());
        try {
            // The released session throws NullPointerException when used.
            session.getHistoryUserNames();
            fail("session still open");
        } catch (NullPointerException expected) {
        }
    }
}
