/*
 * Handler interface whose one method is marked with Handle to take CheckUserTypeEvent.
 */
package com.galvolin.event.handler;

import com.galvolin.event.CheckUserTypeEvent;
import com.galvolin.event.Handle;

public interface CheckUserTypeHandler extends EventHandler {

    @Handle(CheckUserTypeEvent.class)
    void onCheckUserType(CheckUserTypeEvent event);
}
