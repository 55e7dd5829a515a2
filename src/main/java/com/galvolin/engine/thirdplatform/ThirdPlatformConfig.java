package com.galvolin.engine.thirdplatform;

import java.util.HashMap;
import java.util.Map;

/**
 * One &lt;thirdplatform name=".."&gt; entry of the run config with its &lt;param key value&gt; children.
 */
public class ThirdPlatformConfig {

    private final String name;
    private final Map<String, String> params = new HashMap<String, String>();

    public ThirdPlatformConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
