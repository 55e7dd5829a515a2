/*
 * Registers the account handler with the controller's event manager so that account events reach
 * it; subclasses supply the rest.
 */
package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.manager.ToolBarManager;

public abstract class AbstractToolBarManager implements ToolBarManager {

    @Override
    public void registerAccountEvent(Activity activity, AccountEventHandler handler) {
        GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
    }
}
