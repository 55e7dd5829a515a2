// Stand-in for the channel SDK's (cn.gundam.sdk.shell) exception; the real SDK is not available.
package cn.gundam.sdk.shell.exception;

/** Thrown when a call that needs an Activity gets none. */
public class AliLackActivityException extends Exception {
}
