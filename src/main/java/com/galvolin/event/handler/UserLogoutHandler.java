/*
 * Handler interface whose one method is marked with Handle for UserLogoutEvent.
 */
package com.galvolin.event.handler;

import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.Handle;

public interface UserLogoutHandler extends EventHandler {

    @Handle(UserLogoutEvent.class)
    void onUserLogout(UserLogoutEvent event);
}
