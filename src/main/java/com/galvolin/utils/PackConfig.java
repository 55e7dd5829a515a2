/*
 * Copies integer and string flags from the application's manifest meta-data into public static
 * fields read across the SDK; for example, IdentifierUtil requires oaidConfig to be 1. init must
 * run before those readers, and until it does every field holds Java defaults (0 or null). The
 * version constants are fixed at compile time and init leaves them alone.
 */
package com.galvolin.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackConfig implements com.galvolin.utils.NotProguard {

    public static int buglyConfig; //bugly上报配置
    public static int oaidConfig; //1:采集oaid
    public static int SCENE_TAG_SDK_INIT; //SDK init接口sceneTag值
    public static int SCENE_TAG_SDK_LOGIN; //SDK login接口sceneTag值
    public static int SCENE_TAG_SDK_PAYMENT; //SDK payment接口sceneTag值
    public static int SCENE_TAG_SDK_USERCENTER; //SDK userCenter接口sceneTag值
    public static int SCENE_TAG_SDK_EXIT; //SDK exit接口sceneTag值
    public static int SCENE_TAG_SDK_GAME; //其他游戏接口sceneTag值

    public static int tdConfig;
    public static String TD_TDID;
    public static String TD_CHANNEL;

    public static final String sdkVersion = "3.2.0";
    public static final String buildVersionName = sdkVersion;

    public static final int buildSerial = 3;
    public static final int buildVersion = 0;

    public static void init(Application application) {
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt yields 0 for a missing key or a non-integer value, so an absent flag
            // reads as 0; for oaidConfig that keeps OAID collection off.
            buglyConfig = appInfo.metaData.getInt("GG_BUGLY_CONGIF");
            oaidConfig = appInfo.metaData.getInt("GG_OAID_CONGIF");
            tdConfig = appInfo.metaData.getInt("GG_TD_CONGIF");
            TD_TDID = appInfo.metaData.getString("GG_TD_TDID");
            // The channel is stored as an integer in meta-data and turned into text here; a
            // missing key gives "0", not null.
            TD_CHANNEL = "" + appInfo.metaData.getInt("GG_TD_CHANNEL");
            SCENE_TAG_SDK_INIT = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_INIT");
            SCENE_TAG_SDK_LOGIN = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_LOGIN");
            SCENE_TAG_SDK_PAYMENT = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_PAYMENT");
            SCENE_TAG_SDK_USERCENTER = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_USERCENTER");
            SCENE_TAG_SDK_EXIT = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_EXIT");
            SCENE_TAG_SDK_GAME = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_GAME");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PackConfig","Package Name Not Found Exception");
        }

    }

}
