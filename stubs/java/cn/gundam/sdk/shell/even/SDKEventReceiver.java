// Stand-in for the channel SDK's (cn.gundam.sdk.shell) event receiver base; the real SDK is not available.
package cn.gundam.sdk.shell.even;

/**
 * Base of the objects registered with UCGameSdk.registerSDKEventReceiver. Their private methods
 * marked @Subscribe(event = n) receive the SDK's outcomes.
 */
public abstract class SDKEventReceiver {
}
