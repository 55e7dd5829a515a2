/*
 * An immutable logout result for UserLogoutHandler: a status code and the user it concerns.
 */
package com.galvolin.event;

import com.galvolin.entity.User;

/**
 * code 0 logged out, 1 failed (user null).
 */
public class UserLogoutEvent {

    private final int code;
    private final User user;

    public UserLogoutEvent(int code, User user) {
        this.code = code;
        this.user = user;
    }

    public int getCode() {
        return code;
    }

    public User getUser() {
        return user;
    }
}
