// Stand-in for the channel SDK's (cn.gundam.sdk.shell) @Subscribe annotation; the real SDK is not available.
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a receiver method for an event number: 1 init ok, 2 init failed, 4 login ok (token),
 * 5 login failed, 7 order done, 8 pay left, 13 logout ok, 14 logout failed, 15 exit ok,
 * 16 exit cancelled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}
