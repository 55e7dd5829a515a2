/*
 * Fetches the device OAID from the com.bun.miitmdid library, reached only by reflection so the app
 * still runs when that library is absent. The static initEntry and the instance init do nothing
 * unless PackConfig.oaidConfig is 1 and the device runs Android 9 (API 28) or later, so
 * PackConfig.init must run first. init registers a listener whose OnSupport callback records
 * support in the static isSupportMobile and the ID in the singleton's oaid field.
 */
package com.galvolin.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.lang.reflect.Method;

/**
 * 通过移动安全联盟 SDK（反射调用）获取 OAID
 *
 */
public class IdentifierUtil implements com.galvolin.utils.NotProguard {
    /**
     * Stays null until OnSupport fires, so null means no answer has come yet rather than
     * unsupported.
     */
    public static Boolean isSupportMobile;
    /**
     * Filled asynchronously by OnSupport. It stays null if init returns early, the reflective call
     * fails, support is false, idSupplier is null or getOAID throws.
     */
    public  String oaid;
    public static void initEntry(Context ctx) {
        try {
            if(PackConfig.oaidConfig!=1){
                return;
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                return;
            }
            Log.e("support","initEntry  2222");
            Class c = Class.forName("com.bun.miitmdid.core.JLibrary");
            Method initEntryMethod = c.getDeclaredMethod("InitEntry", Context.class);
            // InitEntry is static, so the receiver passed to invoke is ignored; any reflective
            // failure, including a missing class, is only printed.
            initEntryMethod.invoke(c, ctx);
            Log.i("support","JLibrary initEntry init ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public  void  init(Context context){
        try {
            if(PackConfig.oaidConfig!=1){
                return;
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                return;
            }

            Class c = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method initSdkMethod = c.getDeclaredMethod("InitSdk", Context.class,boolean.class,IIdentifierListener.class);
            IIdentifierListener iIdentifierListener=new IIdentifierListener() {

                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    Log.i("support","isSupport "+isSupport);
                    isSupportMobile=isSupport;
                    if(!isSupport){
                        return;
                    }
                    if(idSupplier==null){

                        return;
                    }
                    try {
                        oaid=idSupplier.getOAID();
                        Log.i("oaidtestsupport","OnSupport  oaid" + oaid );
                    }catch (Exception e){
                        Log.e("support","OnSupport e="+ e.toString());
                    }

                }
            };
            // Only this call starts the lookup. oaid is not set when init returns, but whenever
            // the library calls OnSupport.
            initSdkMethod.invoke(c,context,true,iIdentifierListener);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private IdentifierUtil(){

    }
    private static IdentifierUtil identifierUtil;

    public static IdentifierUtil getInstance() {
        if (identifierUtil == null) {
            synchronized (IdentifierUtil.class) {
                if (identifierUtil == null) {
                    identifierUtil = new IdentifierUtil();
                }
            }

        }
        return identifierUtil;
    }



}
