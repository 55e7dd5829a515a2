// Stand-in for the channel SDK's (cn.gundam.sdk.shell) exception; the real SDK is not available.
package cn.gundam.sdk.shell.exception;

/** Thrown when a call comes before a successful initSdk. */
public class AliNotInitException extends Exception {
}
