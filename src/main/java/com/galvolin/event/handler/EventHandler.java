package com.galvolin.event.handler;

/**
 * What the event manager takes: its methods marked with Handle receive the events.
 */
public interface EventHandler {
}
