/*
 * Handler interface whose one method is marked with Handle for AccountEvent.
 */
package com.galvolin.event.handler;

import com.galvolin.event.AccountEvent;
import com.galvolin.event.Handle;

public interface AccountEventHandler extends EventHandler {

    @Handle(AccountEvent.class)
    void onAccountEvent(AccountEvent event);
}
