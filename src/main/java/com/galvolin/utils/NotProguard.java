package com.galvolin.utils;

/**
 * Marker for classes whose names must survive obfuscation (looked up by reflection or called by games).
 */
public interface NotProguard {
}
