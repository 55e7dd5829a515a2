/*
 * Gathers device and app facts once, in the constructor, into public fields; a default is kept
 * whenever its source is unavailable.
 */
package com.galvolin.engine.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galvolin.utils.Debug;
import com.galvolin.utils.DeviceIdentity;
import com.galvolin.utils.PackConfig;

import java.util.Locale;

/**
 * Device and app facts sent with every request.
 */
public class SystemInfo {

    public String udid;
    public String nudid;
    public String imei;
    public String tdid;
    public String brand = Build.BRAND;
    public String model = Build.MODEL;
    public String os_version = Build.VERSION.RELEASE;
    public String os_name = "android";
    public String os_lang = Locale.getDefault().getLanguage();
    /**
     * Kept when there is no telephony service or the SIM operator name is null or empty.
     */
    public String mobile_operator = "unknown";
    public String app_version;
    public String app_versioncode;
    /**
     * Kept when there is no connectivity service or no active network; otherwise it holds the
     * network's type name.
     */
    public String connection_type = "NO_NETWORK";
    public String screen_resolution;

    public SystemInfo(Context context) {
        // Both DeviceIdentity init calls must come first, because the next lines copy its static
        // fields.
        DeviceIdentity.initNudid(context);
        DeviceIdentity.initDeviceIds(context);
        udid = DeviceIdentity.udid;
        nudid = DeviceIdentity.nudid;
        imei = DeviceIdentity.imei;
        tdid = PackConfig.TD_TDID;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app_version = pi.versionName;
            // String concatenation turns the int versionCode into text, so 42 becomes "42".
            app_versioncode = "" + pi.versionCode;
        } catch (Exception e) {
            Debug.w(e);
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getSimOperatorName() != null && !tm.getSimOperatorName().equals("")) {
            mobile_operator = tm.getSimOperatorName();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni != null) {
            connection_type = ni.getTypeName();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width by height in pixels from the current display metrics, for example 1080x1920.
        screen_resolution = dm.widthPixels + "x" + dm.heightPixels;
    }
}
