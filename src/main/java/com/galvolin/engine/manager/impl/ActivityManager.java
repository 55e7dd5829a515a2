/*
 * Tracks two activities. The current activity is set explicitly by callers. The active one is
 * updated by lifecycle callbacks registered on the Application in init, which therefore see every
 * activity of the process, not just the game's. release must follow init to detach those
 * callbacks.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.ManagerLifecycle;

/**
 * The current activity is the one the game handed to init; the active one is the last resumed
 * activity of the application, until it is destroyed.
 */
public class ActivityManager implements ManagerLifecycle {

    private Context context;
    private Application application;
    private Activity currentActivity;
    private Activity activeActivity;

    /**
     * Only resume and destroy events matter; the other callbacks are empty.
     */
    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The last resumed activity wins, even if an earlier one is still running.
            activeActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Destroying an older activity leaves a newer active one in place; only the active one
            // is cleared.
            if (activity == activeActivity) {
                activeActivity = null;
            }
        }
    };

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getActiveActivity() {
        return activeActivity;
    }

    /**
     * The run config's context.
     */
    public Context getContext() {
        return context;
    }

    @Override
    public void init(GalvolinRunConfig runConfig) {
        context = runConfig.getContext();
        // The cast assumes the run config's context belongs to an Application; otherwise it throws
        // ClassCastException.
        application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void release() {
        // A null application means init never ran, so there is nothing to unregister.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
    }
}
