/*
 * Checks that the open action sent during init, a track event and an action-info report each reach
 * the server with their fields. The init action is read right away; the other two are sent
 * asynchronously, so the test polls until the server has recorded both before it compares their
 * parameters.
 */
package com.galvolin.game;

import static org.junit.Assert.assertEquals;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.GalvolinPlatform;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;

public class StatisticsTest extends SdkTestBase {

    /** Job 22: the open action at init, reportTrackEvents and sendActionInfo reach the server with their fields. */
    @Test
    public void statisticsReachServer() {
        initPlatform();
        Map<String, String> open = server.lastParams("/api/pingback/action");
        assertEquals("2", open.get("action"));
        assertEquals("1001", open.get("app_id"));
        HashMap<String, String> data = new HashMap<>();
        data.put("level", "3");
        GalvolinPlatform.reportTrackEvents("LEVEL_UP", data);
        GalvolinPlatform.getInstance().sendActionInfo("click", "shop", Collections.singletonMap("item", "sword"));
        // The event endpoint may record more than one report, so this picks the first whose
        // event_name is LEVEL_UP and yields null until it arrives; as a Supplier it is re-read on
        // each poll of waitUntil.
        Supplier<Map<String, String>> sent = () -> server.received("/api/pingback/event").stream()
                .filter(p -> "LEVEL_UP".equals(p.get("event_name"))).findFirst().orElse(null);
        waitUntil(() -> sent.get() != null && server.lastParams("/api/pingback/actioninfo") != null);
        Map<String, String> event = sent.get();
        // The map given to reportTrackEvents arrives as a JSON object string, so the single entry
        // level=3 becomes {"level":"3"}.
        assertEquals("{\"level\":\"3\"}", event.get("event_data"));
        assertEquals("1", event.get("platform_id"));
        assertEquals("3.2.0", event.get("sdk_version"));
        // The udid sent is the one the controller's system info holds after init.
        assertEquals(GalvolinController.getInstance().getSystemInfo().udid, event.get("udid"));
        Map<String, String> info = server.lastParams("/api/pingback/actioninfo");
        assertEquals("click", info.get("action_type"));
        assertEquals("shop", info.get("action_detail"));
        assertEquals("{\"item\":\"sword\"}", info.get("event_detail"));
    }
}
