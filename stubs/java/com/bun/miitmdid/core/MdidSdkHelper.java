// Stand-in for the device-identifier SDK's entry (com.bun.miitmdid.core.MdidSdkHelper); the real SDK is not available.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    /**
     * Answers the listener at once: supported, with this device's OAID (made once and kept in the
     * app's preferences), or not supported when JLibrary.InitEntry has not run. Returns 0 on
     * success, 1 otherwise.
     */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (!JLibrary.loaded) {
            listener.OnSupport(false, null);
            return 1;
        }
        SharedPreferences prefs = context.getSharedPreferences("mdid_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("oaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", id).commit();
        }
        final String oaid = id;
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
