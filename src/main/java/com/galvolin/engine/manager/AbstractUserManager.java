/*
 * User base class. Each request registers its handler with the controller's event manager before
 * calling the subclass hook, so events the hook dispatches reach it. The activity of the latest
 * login is kept for subclasses. Role updates are sent as a statistics event.
 */
package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractUserManager implements UserManager {

    private Activity activityContext;

    protected abstract void doLogin();

    protected abstract void doLogout();

    protected abstract void doSwitchUser();

    /**
     * The activity of the last login request.
     */
    protected Activity getActivityContext() {
        return activityContext;
    }

    @Override
    public void requestLogin(Activity activity, UserLoginHandler handler) {
        // Registering before doLogin means a login event dispatched synchronously still reaches
        // the handler.
        GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
        activityContext = activity;
        doLogin();
    }

    @Override
    public void requestLogout(UserLogoutHandler handler) {
        GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
        doLogout();
    }

    /**
     * Reports the role as the event role/update.
     */
    @Override
    public void updateGameUserInfo(GameUserInfo gameUserInfo) {
        Map<String, String> params = new HashMap<String, String>();
        User user = GalvolinController.getInstance().getUserSession().getActiveUser();
        // An empty user_id is sent when no user is active.
        params.put("user_id", user == null ? "" : user.getUserId());
        params.put("game_user_id", gameUserInfo.getGameUserId());
        params.put("game_user_name", gameUserInfo.getGameUserName());
        params.put("game_user_level", gameUserInfo.getGameUserLevel());
        params.put("game_role_create_at", gameUserInfo.getGameRoleCreateAt());
        params.put("server_id", gameUserInfo.getGameServerId());
        params.put("server_name", gameUserInfo.getGameServerName());
        // Sent through the statistics manager with category "role" and action "update", carrying
        // the seven fields above.
        GalvolinController.getInstance().getStatisticManager().sendEvent("role", "update", params);
    }
}
