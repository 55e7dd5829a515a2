// Stand-in for the device-identifier SDK's loader (com.bun.miitmdid.core.JLibrary); the real SDK is not available.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static boolean loaded;

    /** Must run (in the application) before MdidSdkHelper.InitSdk can supply ids. */
    public static void InitEntry(Context context) {
        loaded = true;
    }
}
