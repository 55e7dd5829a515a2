/*
 * Holds one window focus flag, fixed at construction and read through hasFocus().
 */
package com.galvolin.event.exevent;

public class ActivityOnWindowFocusChangedEvent {

    private final boolean hasFocus;

    public ActivityOnWindowFocusChangedEvent(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public boolean hasFocus() {
        return hasFocus;
    }
}
