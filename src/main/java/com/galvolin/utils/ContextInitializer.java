/*
 * Copies string resources into GalvolinString's public static fields by reflection. Any field read
 * before this runs is still null.
 */
package com.galvolin.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Fills GalvolinString from the string resources named "tivic_" + field name.
 */
public class ContextInitializer {

    public static void init(Context context) {
        String pkg = context.getPackageName();
        for (Field field : GalvolinString.class.getFields()) {
            int id = context.getResources().getIdentifier("tivic_" + field.getName(), "string", pkg);
            // getIdentifier gives 0 for a missing resource, so the field keeps its current value.
            if (id == 0) {
                continue;
            }
            try {
                field.set(null, context.getString(id));
            } catch (IllegalAccessException e) {
                Debug.w(e);
            }
        }
    }
}
