package com.galvolin.event;

/**
 * code 0 checked, not a guest (value 1); 1 check failed (value is the error code); 2 no guest
 * bind needed (value -1).
 */
public class CheckUserTypeEvent {

    private final int code;
    private final int value;
    private final String message;

    public CheckUserTypeEvent(int code, int value, String message) {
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
