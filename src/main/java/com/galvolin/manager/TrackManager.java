/*
 * Declares trackEvent on top of ManagerLifecycle and nests TrackEvent, a named event with string
 * extras. GaveGamePaymentManagerImpl sends FINISH_ORDER with an orderId extra after a paid result.
 */
package com.galvolin.manager;

import com.galvolin.engine.manager.ManagerLifecycle;

import java.util.HashMap;
import java.util.Map;

public interface TrackManager extends ManagerLifecycle {

    void trackEvent(TrackEvent trackEvent);

    class TrackEvent {

        private final String eventName;
        /**
         * The reference is final but the contents change: calling setExtraParams with an existing
         * key replaces its value.
         */
        private final Map<String, String> extraParams = new HashMap<String, String>();

        public TrackEvent(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

        public String getExtraParam(String key) {
            // Returns null for a key that was never set.
            return extraParams.get(key);
        }

        /**
         * Returns this event so calls can be chained.
         */
        public TrackEvent setExtraParams(String key, String value) {
            extraParams.put(key, value);
            return this;
        }
    }
}
