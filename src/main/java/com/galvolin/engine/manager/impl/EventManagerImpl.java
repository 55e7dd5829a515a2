package com.galvolin.engine.manager.impl;

import com.galvolin.engine.manager.EventManager;
import com.galvolin.event.Handle;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.utils.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Calls, on every registered handler, the methods marked with Handle whose event class the event
 * is an instance of: its own (private ones too), its superclasses' and those its interfaces
 * declare. Handlers may register or unregister while an event is being dispatched.
 */
public class EventManagerImpl implements EventManager {

    private final Set<EventHandler> handlers = new CopyOnWriteArraySet<EventHandler>();

    @Override
    public void registerEventHandler(EventHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    @Override
    public void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    @Override
    public void dispatchEvent(Object event) {
        for (EventHandler handler : handlers) {
            for (Method method : handleMethods(handler.getClass())) {
                if (!method.getAnnotation(Handle.class).value().isInstance(event)) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(handler, event);
                } catch (InvocationTargetException e) {
                    Debug.w("EventManager", "Handler " + method + " throws");
                    Debug.w(e.getCause());
                } catch (Exception e) {
                    Debug.w("EventManager", "Cannot call " + method);
                    Debug.w(e);
                }
            }
        }
    }

    /**
     * One method per signature, so an annotated override and the interface method it implements
     * are called once.
     */
    private static List<Method> handleMethods(Class<?> type) {
        Map<String, Method> methods = new LinkedHashMap<String, Method>();
        List<Class<?>> types = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            types.add(c);
        }
        for (int i = 0; i < types.size(); i++) {
            for (Class<?> itf : types.get(i).getInterfaces()) {
                if (!types.contains(itf)) {
                    types.add(itf);
                }
            }
        }
        for (Class<?> c : types) {
            for (Method m : c.getDeclaredMethods()) {
                String key = m.getName() + Arrays.toString(m.getParameterTypes());
                if (!m.isBridge() && m.isAnnotationPresent(Handle.class) && !methods.containsKey(key)) {
                    methods.put(key, m);
                }
            }
        }
        return new ArrayList<Method>(methods.values());
    }
}
