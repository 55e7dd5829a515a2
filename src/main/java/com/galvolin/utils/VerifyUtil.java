package com.galvolin.utils;

/**
 * Input checks: each check returns null for valid input, else the message to show.
 */
public class VerifyUtil {

    public static boolean notEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** A user name: 4 to 20 letters, digits or underscores. */
    public static String checkAccount(String account) {
        if (!notEmpty(account)) return GalvolinString.username_blank;
        return account.matches("[A-Za-z0-9_]{4,20}") ? null : GalvolinString.username_format_incorrect;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static String checkCode(String mobile) {
        if (!notEmpty(mobile)) return GalvolinString.mobile_blank;
        return mobile.matches("1[0-9]{10}") ? null : GalvolinString.mobile_format_incorrect;
    }
}
