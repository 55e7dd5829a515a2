/*
 * Calls static methods of the crash-report SDK's CrashReport class by name, so the app runs
 * without that SDK present. invoke does the lookup and call only when PackConfig.buglyConfig is 1,
 * and logs and swallows any failure.
 */
package com.galvolin.utils;

import android.content.Context;

/**
 * Reaches the crash-report SDK by reflection, so the SDK stays optional; calls do nothing unless
 * PackConfig.buglyConfig is 1.
 */
public class BuglyHelper {

    private static final String CRASH_REPORT = "com.tencent.bugly.crashreport.CrashReport";

    private static void invoke(String method, Class<?>[] types, Object... args) {
        if (PackConfig.buglyConfig != 1) {
            return;
        }
        try {
            // The null target works because the methods are static; the types array must match the
            // declared parameters exactly, or getMethod throws.
            Class.forName(CRASH_REPORT).getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            Debug.w("BuglyHelper", method + " not done: " + e);
        }
    }

    public static void init(Context context) {
        invoke("initCrashReport", new Class<?>[]{Context.class}, context);
    }

    public static void putUserData(Context context, String key, String value) {
        invoke("putUserData", new Class<?>[]{Context.class, String.class, String.class}, context, key, value);
    }

    public static void setUserId(String userId) {
        invoke("setUserId", new Class<?>[]{String.class}, userId);
    }
}
