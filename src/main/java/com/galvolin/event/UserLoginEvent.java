package com.galvolin.event;

import com.galvolin.entity.User;

/**
 * code 0 logged in; 1 closed by the user, 2 server verification failed, 3 SDK login failed (user
 * null).
 */
public class UserLoginEvent {

    private final int code;
    private final User user;
    private final String message;

    public UserLoginEvent(int code, User user) {
        this(code, user, null);
    }

    public UserLoginEvent(int code, User user, String message) {
        this.code = code;
        this.user = user;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public User getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }
}
