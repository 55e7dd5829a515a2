package com.galvolin.engine.thirdplatform;

/**
 * A third platform the client has, loaded by ThirdPlatformManager from the run config.
 */
public interface ThirdPlatform {

    String getName();
}
