/*
 * Immutable pair of the user before a switch and the user after it, both fixed at construction.
 */
package com.galvolin.event;

import com.galvolin.entity.User;

public class SwitchUserEvent {

    private final User oldUser;
    private final User newUser;

    public SwitchUserEvent(User oldUser, User newUser) {
        this.oldUser = oldUser;
        this.newUser = newUser;
    }

    /**
     * null on the first login.
     */
    public User getOldUser() {
        return oldUser;
    }

    public User getNewUser() {
        return newUser;
    }
}
