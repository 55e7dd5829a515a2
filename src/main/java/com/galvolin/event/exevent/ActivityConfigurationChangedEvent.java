/*
 * Wraps the Android Configuration passed in, keeping the same reference, for handlers of this
 * event class.
 */
package com.galvolin.event.exevent;

import android.content.res.Configuration;

public class ActivityConfigurationChangedEvent {

    private final Configuration configuration;

    public ActivityConfigurationChangedEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
