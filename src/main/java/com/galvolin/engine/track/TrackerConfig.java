package com.galvolin.engine.track;

import java.util.HashMap;
import java.util.Map;

/**
 * One &lt;tracker name=".."&gt; entry of the run config with its &lt;param key value&gt; children.
 */
public class TrackerConfig {

    private final String name;
    private final Map<String, String> params = new HashMap<String, String>();

    public TrackerConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
