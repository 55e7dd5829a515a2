package com.galvolin.event;

/**
 * code 0 checked (value is the age), 1 failed, 2 check closed (value is the error code).
 */
public class IdentityEvent {

    private final int code;
    private final int value;
    private final String message;

    public IdentityEvent(int code, int value, String message) {
        this.code = code;
        this.value = value;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
