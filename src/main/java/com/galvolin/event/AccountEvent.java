package com.galvolin.event;

/**
 * From the floating ball's menu: code 2 asks the game to switch the account.
 */
public class AccountEvent {

    private final int code;

    public AccountEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
