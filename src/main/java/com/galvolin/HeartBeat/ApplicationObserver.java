/*
 * Lifecycle observer that pauses the controller's heartbeat when the observed lifecycle reaches
 * ON_STOP. On ON_START it asks the controller to resume the heartbeat. Both handlers read the
 * controller singleton directly and do nothing when it is absent.
 */
package com.galvolin.HeartBeat;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.ServerConfig;

public class ApplicationObserver implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onBackground() {
        Debug.d("UDPSocket", "onBackground!");
        // Each level is checked separately because either the controller or its heartBeat may be
        // null, so stop is reached only when both exist.
        if (GalvolinController.getInstance() != null) {
            if (GalvolinController.getInstance().heartBeat != null) {
                GalvolinController.getInstance().heartBeat.stop();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onForeground() {
        Debug.d("UDPSocket", "onForeground!");
        // Restarts only while ServerConfig.getHeartbeatClose() returns true and a user is logged
        // in, using the active user's id.
        if (GalvolinController.getInstance() != null && ServerConfig.getHeartbeatClose() && GalvolinController.getInstance().getUserSession().getActiveUser() != null) {
            GalvolinController.getInstance().sendHeart(GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
        }
    }
}
