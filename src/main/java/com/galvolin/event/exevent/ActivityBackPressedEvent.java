/*
 * Has no fields; handlers match this event by its class alone.
 */
package com.galvolin.event.exevent;

public class ActivityBackPressedEvent {
}
