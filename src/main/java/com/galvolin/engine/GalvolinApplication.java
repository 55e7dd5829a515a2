/*
 * Application subclass that hands creation, base-context attachment and termination to
 * GalvolinPlatform, and holds two static Boolean flags that are shared across the whole process.
 */
package com.galvolin.engine;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.SDKHelper;

import com.galvolin.utils.NotProguard;

public class GalvolinApplication extends Application implements NotProguard {
    public static Boolean getDeviceOpenStatue = false;
    public static Boolean forceGaveGameLogin = false;

    public static Boolean getForceGaveGameLogin() {
        return forceGaveGameLogin;
    }

    public static void setForceGaveGameLogin(Boolean forceGaveGameLogin) {
        GalvolinApplication.forceGaveGameLogin = forceGaveGameLogin;
    }

    @Override
    public void onCreate() {
        // GalvolinPlatform.onApplicationCreate runs only when SDKHelper.isBackground returns true,
        // and it runs before super.onCreate; otherwise only the log and super.onCreate run.
        if (!SDKHelper.isBackground(this)) {
            Log.e("testApplication", "Application crash");
            super.onCreate();
        } else {
            GalvolinPlatform.onApplicationCreate(this);
            super.onCreate();
        }
    }

    @Override
    public void onTerminate() {
        GalvolinPlatform.onApplicationTerminate(this);
        super.onTerminate();
    }

    /**
     * Android calls this before onCreate, so the platform's attach hook runs first, once super has
     * set the base context.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        GalvolinPlatform.onApplicationAttachBaseContext(this);
    }
}
