/*
 * Exercises StatService, which sends "lifecycle" events to the pingback event endpoint and keeps
 * the latest LogEvent in LogStorage. The first test binds a service instance, logs in and checks
 * the create, resume, pause and resume events for that user. It then checks that the stored event
 * carries the user's id, and that a second service start reports that stored event once as
 * "onDestory" with its stored timestamp. The second test checks that a stored event with no user
 * id is not reported. names() is the filter both tests use on the server's received events.
 */
package com.galvolin.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.log.LogEvent;
import com.galvolin.engine.log.LogStorage;
import com.galvolin.service.StatService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class StatServiceTest extends SdkTestBase {

    private static final String EVENTS = "/api/pingback/event";

    /** Job 22: the bound stat service reports the user's lifecycle and the heartbeat a killed session left. */
    @Test
    public void lifecycleAndLeftHeartbeatReachServer() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is cleared so that an event left by an earlier test cannot be reported when the
        // service starts.
        new LogStorage(app).clear();
        ServiceController<StatService> first = Robolectric.buildService(StatService.class);
        // Robolectric answers bind requests for StatService's component with this instance's
        // binder, so the platform's bind reaches first rather than a new service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StatService.class),
            first.get().onBind(null));
        String userId = initAndLogin("stat", "secret1").getUser().getUserId();

        // Created only after login, so its events carry the user id that names() matches on.
        first.create();
        waitUntil(() -> names(userId).size() == 2);
        assertTrue(names(userId).containsAll(List.of("onCreate", "onResume")));
        // the game's pause and resume, forwarded as GameActivity does
        GalvolinPlatform.onActivityPause();
        GalvolinPlatform.onActivityResume();
        waitUntil(() -> names(userId).size() == 4);
        // Sorted before comparing, so only which four names arrived counts, not the order the
        // server received them in.
        assertEquals(List.of("onCreate", "onPause", "onResume", "onResume"),
            names(userId).stream().sorted().collect(Collectors.toList()));
        // Waits until the service has written an event to storage.
        waitUntil(() -> new LogStorage(app).read() != null);
        LogEvent left = new LogStorage(app).read();
        assertEquals(userId, left.get("user_id"));
        first.destroy();

        // A second instance starts while storage still holds left.
        Robolectric.buildService(StatService.class).create();
        // Seven is the four earlier events plus three sent by this start, and exactly one of them
        // must be "onDestory".
        waitUntil(() -> names(userId).size() == 7);
        List<Map<String, String>> gone = server.received(EVENTS).stream()
            .filter(p -> "onDestory".equals(p.get("event_name"))).collect(Collectors.toList());
        assertEquals(1, gone.size());
        // The reported timestamp is the stored event's timestamp as a string, not the time of the
        // new start.
        assertEquals(String.valueOf(left.getTimestamp()), gone.get(0).get("timestamp"));
    }

    /** A heartbeat written while nobody is logged in is not reported at the next start. */
    @Test
    public void heartbeatWithoutUserIsNotReported() {
        Application app = RuntimeEnvironment.getApplication();
        new LogStorage(app).clear();
        initPlatform();
        ServiceController<StatService> first = Robolectric.buildService(StatService.class).create();
        waitUntil(() -> new LogStorage(app).read() != null);
        // With nobody logged in, the stored event's user_id is empty.
        assertEquals("", new LogStorage(app).read().get("user_id"));
        first.destroy();
        Robolectric.buildService(StatService.class).create();
        // Gives the second start 1000 ms to send any report before checking that none arrived.
        idle(1000);
        assertTrue(server.received(EVENTS).stream().noneMatch(p -> "lifecycle".equals(p.get("event_category"))));
        // destroyed before its log thread has set up the timer and the store
        Robolectric.buildService(StatService.class).create().destroy();
    }

    /**
     * Returns the event names of "lifecycle" events for this user id, in the order the server
     * received them. Events of other categories or users are skipped.
     */
    private List<String> names(String userId) {
        return server.received(EVENTS).stream()
            .filter(p -> "lifecycle".equals(p.get("event_category")) && userId.equals(p.get("user_id")))
            .map(p -> p.get("event_name")).collect(Collectors.toList());
    }
}
