// Stand-in for an ad tracker module (com.gavegame.ads.track.<name>Tracker, loaded by config name "Log"); the real
// ad services are not available. It logs every event it gets.
package com.gavegame.ads.track;

import com.galvolin.engine.track.Tracker;
import com.galvolin.manager.TrackManager;
import com.galvolin.utils.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LogTracker implements Tracker {
    /** Names of the events received, in order (read by tests). */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, String> params;

    public LogTracker(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void trackEvent(TrackManager.TrackEvent trackEvent) {
        received.add(trackEvent.getEventName());
        Debug.i("LogTracker", "event " + trackEvent.getEventName() + " (tracker params " + params + ")");
    }
}
