package com.galvolin.engine.manager;

import com.galvolin.engine.GalvolinRunConfig;

/**
 * GalvolinController inits and releases every field declared with a type that is one.
 */
public interface ManagerLifecycle {

    void init(GalvolinRunConfig runConfig);

    void release();
}
