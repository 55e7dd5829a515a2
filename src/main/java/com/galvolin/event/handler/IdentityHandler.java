/*
 * Handler interface whose one method is marked with Handle for IdentityEvent.
 */
package com.galvolin.event.handler;

import com.galvolin.event.IdentityEvent;
import com.galvolin.event.Handle;

public interface IdentityHandler extends EventHandler {

    @Handle(IdentityEvent.class)
    void onIdentity(IdentityEvent event);
}
