// Stand-in for the channel SDK's (cn.gundam.sdk.shell) order result; the real SDK is not available.
package cn.gundam.sdk.shell.open;

/** What events 7 and 8 carry; the receivers do not read it. */
public class OrderInfo {
}
