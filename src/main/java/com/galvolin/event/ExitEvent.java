/*
 * Carries one exit result code, fixed at construction, to exit handlers.
 */
package com.galvolin.event;

/**
 * code 0 exit confirmed, 1 cancelled.
 */
public class ExitEvent {

    private final int code;

    public ExitEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
