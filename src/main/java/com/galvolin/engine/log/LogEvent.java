/*
 * Adds an id, a type and a creation time to LogEntry's fields; the time defaults to the moment of
 * construction.
 */
package com.galvolin.engine.log;

import org.json.JSONObject;

import java.util.UUID;

/**
 * A typed, time-stamped log record with its own id.
 */
public class LogEvent extends LogEntry {
    private static final long serialVersionUID = 1L;

    /**
     * A fresh random UUID for each new event; because the class is Serializable, a deserialized
     * event keeps its stored id.
     */
    protected final String id = UUID.randomUUID().toString();
    protected final String type;
    protected final long timestamp;

    public LogEvent(String type) {
        this(type, System.currentTimeMillis());
    }

    public LogEvent(String type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The fields as JSON text.
     */
    public String getContent() {
        // Only the key/value fields are included, not the id, type or timestamp, for example
        // {"k":"v"}.
        return new JSONObject(values).toString();
    }
}
