// Stand-in for the channel SDK's (cn.gundam.sdk.shell) parameter map; the real SDK is not available.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

/** Named parameters of an SDK call (put / get). */
public class SDKParams extends HashMap<String, Object> {
}
