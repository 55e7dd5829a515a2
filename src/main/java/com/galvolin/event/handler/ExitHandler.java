/*
 * Handler interface whose one method is marked for ExitEvent.
 */
package com.galvolin.event.handler;

import com.galvolin.event.ExitEvent;
import com.galvolin.event.Handle;

public interface ExitHandler extends EventHandler {

    @Handle(ExitEvent.class)
    void onExit(ExitEvent event);
}
