/*
 * Registers and unregisters handlers and dispatches events to them; EventManagerImpl matches
 * events by Handle annotations.
 */
package com.galvolin.engine.manager;

import com.galvolin.event.handler.EventHandler;

public interface EventManager {

    void registerEventHandler(EventHandler handler);

    void unregisterEventHandler(EventHandler handler);

    void dispatchEvent(Object event);
}
