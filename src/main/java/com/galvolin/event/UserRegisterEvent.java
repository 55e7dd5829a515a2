/*
 * Carries the registered user, fixed at construction; it has no status code.
 */
package com.galvolin.event;

import com.galvolin.entity.User;

public class UserRegisterEvent {

    private final User user;

    public UserRegisterEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
