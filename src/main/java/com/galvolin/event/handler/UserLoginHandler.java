/*
 * Handler interface whose one method is marked with Handle for UserLoginEvent.
 */
package com.galvolin.event.handler;

import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.Handle;

public interface UserLoginHandler extends EventHandler {

    @Handle(UserLoginEvent.class)
    void onUserLogin(UserLoginEvent event);
}
