/*
 * String constants for the initialization track events: start, success and failure.
 */
package com.galvolin.entity;

/**
 * Event names reported through GalvolinPlatform.reportTrackEvents.
 */
public final class Track {

    public static final String EVENTS_INIT = "INIT";
    public static final String EVENTS_INIT_SUCCESS = "INIT_SUCCESS";
    public static final String EVENTS_INIT_FAILED = "INIT_FAILED";
}
