// Stand-in for the channel SDK's (cn.gundam.sdk.shell) screen orientation; the real SDK is not available.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE, PORTRAIT
}
