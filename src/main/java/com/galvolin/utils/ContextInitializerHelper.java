package com.galvolin.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * Fills every field of TR's nested classes with the id of the resource of that name, the nested
 * class's simple name being the resource type (0 when the app has no such resource).
 */
public class ContextInitializerHelper {

    public static void init(Context context) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        for (Class<?> type : TR.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                try {
                    field.setInt(null, res.getIdentifier(field.getName(), type.getSimpleName(), pkg));
                } catch (IllegalAccessException e) {
                    Debug.w(e);
                }
            }
        }
    }
}
