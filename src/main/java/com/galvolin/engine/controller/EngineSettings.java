package com.galvolin.engine.controller;

import android.Manifest;

public class EngineSettings {

    public static boolean serviceEnabled = true;
    /** host:port of the heartbeat receiver, set by GalvolinController.preInit from the run config. */
    public static String hostAddress;
    /** Server domain (host[:port]) from the run config; set by GalvolinRunConfig.initFromXML. */
    public static String domain;
    public static boolean testing;
    /** Dangerous permissions the SDK asks for at start; index 1 is the storage one. */
    public static String[] requiredPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
