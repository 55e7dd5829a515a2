/*
 * Declares login with the calling activity and a login handler, logout with only a logout handler,
 * and updateGameUserInfo. updateGameUserInfo takes GameUserInfo, a mutable bean of string fields
 * describing the game's role, which the game fills before the call.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;

public interface UserManager {

    void requestLogin(Activity activity, UserLoginHandler handler);

    /**
     * Takes no activity, unlike login; in UserManagerImpl logout only asks the controller's user
     * session to log out.
     */
    void requestLogout(UserLogoutHandler handler);

    void updateGameUserInfo(GameUserInfo gameUserInfo);

    /**
     * The game's role, set by the game.
     */
    class GameUserInfo {

        /**
         * All six fields are Strings that stay null until their setters run, and the setters store
         * values unchecked.
         */
        private String gameUserId;
        private String gameUserName;
        private String gameUserLevel;
        /**
         * Kept as text, so both the 13-digit millisecond form and shorter second counts fit
         * without being parsed here.
         */
        private String gameRoleCreateAt;
        private String gameServerId;
        private String gameServerName;

        public String getGameUserId() {
            return gameUserId;
        }

        public void setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
        }

        public String getGameUserName() {
            return gameUserName;
        }

        public void setGameUserName(String gameUserName) {
            this.gameUserName = gameUserName;
        }

        public String getGameUserLevel() {
            return gameUserLevel;
        }

        public void setGameUserLevel(String gameUserLevel) {
            this.gameUserLevel = gameUserLevel;
        }

        /**
         * Creation time in seconds, or in milliseconds (13 digits).
         */
        public String getGameRoleCreateAt() {
            return gameRoleCreateAt;
        }

        public void setGameRoleCreateAt(String gameRoleCreateAt) {
            this.gameRoleCreateAt = gameRoleCreateAt;
        }

        public String getGameServerId() {
            return gameServerId;
        }

        public void setGameServerId(String gameServerId) {
            this.gameServerId = gameServerId;
        }

        public String getGameServerName() {
            return gameServerName;
        }

        public void setGameServerName(String gameServerName) {
            this.gameServerName = gameServerName;
        }
    }
}
