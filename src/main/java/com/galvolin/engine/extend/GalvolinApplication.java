/*
 * Forwards the application's attach, create and terminate steps to GalvolinPlatform's static hooks
 * and holds a static forceGaveGameLogin flag.
 */
package com.galvolin.engine.extend;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.SDKHelper;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.utils.NotProguard;

/**
 * Forwards the application lifecycle to GalvolinPlatform.
 */
public class GalvolinApplication extends Application implements NotProguard {

	/**
	 * Starts false and is only read and written through the static accessors below.
	 */
	public static Boolean forceGaveGameLogin = false;

	public static Boolean getForceGaveGameLogin() {
		return forceGaveGameLogin;
	}

	public static void setForceGaveGameLogin(Boolean forceLogin) {
		forceGaveGameLogin = forceLogin;
	}

	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext, so the base context is already attached when the
		// platform hook runs.
		GalvolinPlatform.onApplicationAttachBaseContext(this);
	}

	@Override
	public void onCreate() {
		// GalvolinPlatform.onApplicationCreate runs only when SDKHelper.isBackground returns true;
		// otherwise only an error is logged and super.onCreate runs.
		boolean isFromCallback = SDKHelper.isBackground(this);
		if (!isFromCallback) {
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
}
