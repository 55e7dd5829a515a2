// Stand-in for the channel SDK's (cn.gundam.sdk.shell) game parameters; the real SDK is not available.
package cn.gundam.sdk.shell.open;

/** The game's settings handed to initSdk as "gameParams". */
public class ParamInfo {
    private int gameId;
    private int serverId;
    private boolean enablePayHistory;
    private boolean enableUserChange;
    private UCOrientation orientation;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setEnablePayHistory(boolean enablePayHistory) {
        this.enablePayHistory = enablePayHistory;
    }

    public void setEnableUserChange(boolean enableUserChange) {
        this.enableUserChange = enableUserChange;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        return "gameId=" + gameId + " serverId=" + serverId + " payHistory=" + enablePayHistory
            + " userChange=" + enableUserChange + " orientation=" + orientation;
    }
}
