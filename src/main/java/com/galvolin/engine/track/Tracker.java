package com.galvolin.engine.track;

import com.galvolin.manager.TrackManager;

/**
 * An ad tracker from a module the game ships, loaded by TrackManagerImpl from the run config.
 */
public interface Tracker {

    void trackEvent(TrackManager.TrackEvent trackEvent);
}
