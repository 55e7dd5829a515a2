package com.galvolin.engine.log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/value fields of a log record. Serializable so it can travel in a Bundle and be stored.
 */
public class LogEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    protected HashMap<String, String> values = new HashMap<String, String>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
