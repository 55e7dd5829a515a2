/*
 * Gathers device identifiers into shared static fields and turns them into a signed, encoded
 * request for a customer service page. initNudid settles nudid from a hidden file on external
 * storage, from the app's preferences or from a fresh random UUID, depending on the storage
 * permission. initDeviceIds reads the Android ID, the telephony ids and the serial number and
 * folds them into the udid digest. buildCustomerServiceUrl calls both in that order, then collects
 * app, network and device details into a map that encodeSignedParams signs, wraps and
 * Base64-encodes for a query string. All state lives in public static fields, so every caller
 * shares one set of values.
 */
package com.galvolin.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.EngineSettings;
import com.galvolin.engine.controller.GalvolinController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdentity {

    /**
     * udid starts as the literal "default", and initDeviceIds skips all telephony reads once that
     * literal has been replaced.
     */
    public static String udid = "default";
    /**
     * nudid, imei, meid and imsi start empty rather than null, so they concatenate and serialize
     * as empty strings until they are filled.
     */
    public static String nudid = "";
    public static String imei = "";
    public static String meid = "";
    public static String imsi = "";
    /**
     * androidId and serialNumber start null, and StringBuilder appends null as the text null, so a
     * digest taken before they are read differs from one taken after.
     */
    public static String androidId;
    public static String serialNumber;

    /**
     * Starts false and changes only through setInitialized.
     */
    private static boolean initialized = false;

    public static void setInitialized(boolean flag) {
        initialized = flag;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    protected static String generateUuid() {
        // Each call returns a new random version 4 UUID string of 36 characters with hyphens, and
        // logs it.
        String uuid = UUID.randomUUID().toString();
        Debug.i("Permission", "uuid = " + uuid);
        return uuid;
    }

    protected static String generateUdid() {
        // Concatenates imei, androidId and serialNumber in that order before digesting, so
        // changing the order or any one value yields a different udid. For example, with imei
        // empty, androidId abc and serialNumber null, the input is abcnull.
        StringBuilder origin = new StringBuilder();
        origin.append(imei);
        origin.append(androidId);
        origin.append(serialNumber);
        Debug.i("SystemInfo", "generateUDID: ");
        Debug.i("SystemInfo", "imei: " + imei);
        Debug.i("SystemInfo", "android_id: " + androidId);
        Debug.i("SystemInfo", "device_serial: " + serialNumber);
        Debug.i("SystemInfo", "origin: " + origin.toString());
        return DigestUtil.digest(origin.toString());
    }

    protected static String getUuidFilePath() {
        // Builds the path under the external storage root and creates that directory if it is
        // missing; the leading dot hides the file from default listings.
        String dirName = "" + Environment.getExternalStorageDirectory();
        File dir = new File(dirName);
        if (!dir.exists()) dir.mkdir();
        return dirName + "/._gavegameUUID";
    }

    private static void saveUuidToPreferences(Context context, String uuid) {
        SharedPreferences sp =
                context.getSharedPreferences("gavegameUUID", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("gavegameUUID", uuid);
        // commit writes synchronously, so a read right after this call sees the new value.
        ed.commit();
    }

    private static void saveNudidToFile(String uuid) {
        // Writes the id in the platform's default charset; a failure is only printed, and the id
        // stays in memory.
        try (FileOutputStream fout = new FileOutputStream(getUuidFilePath())) {
            fout.write(uuid.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readUuidFromPreferences(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("gavegameUUID", Context.MODE_PRIVATE);
        // Returns null when the key was never stored, which initNudid uses to decide whether to
        // fall back.
        return sp.getString("gavegameUUID", null);
    }

    private static String readNudidFromFile() {
        String ret = null;
        try {
            Debug.d("Permission", "getSaveExternalStage  dirName = " + getUuidFilePath());
            try (FileInputStream fin = new FileInputStream(getUuidFilePath());
                 InputStreamReader in = new InputStreamReader(fin, "UTF-8")) {
                // The buffer is sized from the bytes available in the stream and filled by a
                // single read; a 36-byte ASCII UUID yields 36 chars.
                char[] buffer = new char[fin.available()];
                in.read(buffer);
                ret = new String(buffer);
            }
        } catch (IOException e) {
            ret = null;
            e.printStackTrace();
        }
        Debug.i("Permission", "getSaveExternalStage  result = " + ret);
        return ret;
    }

    public static boolean hasStoragePermission(Context context) {
        // perm starts at 0, which equals PERMISSION_GRANTED, so below API 23 (M) no runtime check
        // runs and the method returns true, for example on API 22.
        int perm = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            perm = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // EngineSettings.requiredPermissions must hold at least two entries or this log line throws.
        Debug.i("Permission",
                "perm=" + perm + "++Permission=" + EngineSettings.requiredPermissions[1]);
        Debug.i("Permission", "Permission=" + EngineSettings.requiredPermissions[1]);
        return (perm == PackageManager.PERMISSION_GRANTED);
    }

    public static void initNudid(Context context) {
        try {
            // With storage access the file is preferred. Otherwise the preferences copy is
            // mirrored back into the file, and only when both are empty is a new UUID created and
            // saved to both places, so the id survives as long as either copy does.
            if (DeviceIdentity.hasStoragePermission(context)) {
                if (readNudidFromFile() != null) {
                    nudid = readNudidFromFile();
                    Debug.i("Permission",
                            "getToExternalStorage  nudid = " + nudid);
                } else if (readUuidFromPreferences(context) != null) {
                    nudid = readUuidFromPreferences(context);
                    Debug.i("Permission",
                            "getToInternalStorage  nudid = " + nudid);
                    saveNudidToFile(nudid);
                } else {
                    nudid = generateUuid();
                    saveNudidToFile(nudid);
                    saveUuidToPreferences(context, nudid);
                }
            } else {
                if (readUuidFromPreferences(context) != null) {
                    Debug.i("Permission",
                            "getToInternalStorage  onCheckFailed nudid = "
                                    + nudid);
                    nudid = readUuidFromPreferences(context);
                } else {
                    nudid = generateUuid();
                    Debug.i("Permission",
                            "  onCheckFailed generateUUID  nudid= " + nudid);
                    saveUuidToPreferences(context, nudid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean initDeviceIds(Context context) {
        // The Android ID is refreshed on every call, even when the early return below skips the
        // rest.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            if (udid != "default") {
                return true;
            }

            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId(); // 获取IMEI
            imsi = telephonyManager.getSubscriberId(); // 获取IMSI

            // On API 26 (O) and up, meid takes the IMEI for GSM phones and the MEID otherwise, and
            // the serial comes from getSerial. Older versions copy imei into meid and read the
            // SERIAL field, and before Gingerbread they use a fixed marker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    meid = telephonyManager.getImei();
                } else {
                    meid = telephonyManager.getMeid();
                }
                serialNumber = Build.getSerial();

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                meid = imei;
                serialNumber = Build.SERIAL;
            } else {
                meid = imei;
                serialNumber = "NO_SERIAL";
            }
            // The digest takes the serial number, so it comes after it.
            udid = generateUdid();
        } catch (SecurityException e) {
            // When telephony access is denied, imei and imsi are blanked and udid is still derived
            // from whatever androidId and serialNumber hold, so the call returns true.
            imei = "";
            imsi = "";
            udid = generateUdid();
            Debug.e(e);
        } catch (Exception e) {
            // Any other failure leaves udid unchanged and returns false.
            Debug.e(e);
            return false;
        }
        return true;
    }

    public static String buildCustomerServiceUrl(Context context) {
        GalvolinRunConfig cfg = GalvolinRunConfig.initFromXML(context);

        // nudid is settled before the device ids, and both before the map is filled, because the
        // map below reads udid and nudid from the shared fields.
        DeviceIdentity.initNudid(context);
        DeviceIdentity.initDeviceIds(context);

        String packageName = context.getPackageName();
        PackageInfo pkgInfo;
        String url = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", cfg.getAppId());
            params.put("channel_id", cfg.getChannelId());
            params.put("package_name", packageName);

            // A null telephony service or carrier name leaves mobile_operator out of the map
            // rather than failing the whole URL; an empty name is sent as unknown.
            try {
                TelephonyManager tm =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String carrier = tm.getSimOperatorName();
                params.put("mobile_operator", carrier.equals("") ? "unknown" : carrier);
            } catch (NullPointerException e) {
                Debug.w("OpenOnlineServiceUnit TelephonyManager NullPointerException");
            }

            try {
                ConnectivityManager connectManager =
                        (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
                // With no active network the field is sent as NO_NETWORK instead of being left
                // out.
                String connection =
                        (networkInfo == null) ? "NO_NETWORK" : networkInfo.getTypeName();
                params.put("connection_type", connection);
            } catch (NullPointerException e) {
                Debug.w(" OpenOnlineServiceUnit networkInfo NullPointerException ");
            }

            params.put("app_version", pkgInfo.versionName);
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("sdk_version", PackConfig.sdkVersion);
            params.put("udid", udid);
            params.put("nudid", nudid);
            params.put("oaid", IdentifierUtil.getInstance().oaid);
            // Whole seconds since the epoch, truncated: 12999 ms gives "12".
            params.put("timestamp", "" + System.currentTimeMillis() / 1000);

            String encodedParams = encodeSignedParams(params, cfg.getAppKey());

            // The query carries the encoded payload under the single key a. It is URL-encoded
            // again here because Base64 text can hold +, / and line breaks, and a trailing & stays
            // on the end.
            StringBuilder sb = new StringBuilder();
            sb.append("a");
            sb.append("=");
            sb.append(URLEncoder.encode(encodedParams, "UTF-8"));
            sb.append("&");
            // Debug configs point at the test host over http, all others at the service host over
            // https.
            if (cfg.isDebug()) {
                url = Uri.parse(
                        "http://test." + EngineSettings.domain + "/api/help/contect?"
                                + sb.toString()) + "";
            } else {
                url = Uri.parse(
                        "https://service." + EngineSettings.domain + "/api/help/contect?"
                                + sb.toString()) + "";
            }
            Debug.e("openCustomerService", "openCustomerService" + url);
        } catch (PackageManager.NameNotFoundException e) {
            Debug.w(e);
        } catch (UnsupportedEncodingException e) {
            Debug.w(e);
            e.printStackTrace();
        }
        // Returns null when the package info is missing or UTF-8 encoding fails.
        return url;
    }
    
    /**
     * Adds testing=1 to the caller's own map when either testing flag is on, so that key is also
     * covered by the signature.
     */
    public static String encodeSignedParams(Map<String, String> params, String appKey)
    {
        String baseStr = null;

        if (EngineSettings.testing || GalvolinController.debugEnabled) {
            params.put("testing", "1");
        }
        try
        {
            JSONObject requestBase = new JSONObject(params);
            Debug.d("params : " + requestBase.toString());
            // The JSON text is URL-encoded first, and that exact string is both signed with the
            // app key appended and placed under data, so the sign matches data as sent.
            String a = URLEncoder.encode(requestBase.toString(), "UTF-8");
            String signMd5 = EncryptUtil.encryptString(a + appKey);
            JSONObject json = new JSONObject();
            try
            {
                json.put("sign", signMd5);
                json.put("data", a);
            }
            catch (JSONException e)
            {
                // A put failure is only logged, and the envelope is still passed on and returned
                // without that key.
                Debug.w(e);
            }
            byte[] aes =
                    EncryptUtil.nativeAES(json.toString());
            // Base64.DEFAULT wraps long output and ends with a newline, which the caller's URL
            // encoding then escapes.
            byte[] baseSrc = Base64.encode(aes, Base64.DEFAULT);

            baseStr = new String(baseSrc, "UTF-8");

            return baseStr;
        }
        catch (UnsupportedEncodingException e)
        {
            Debug.w(e);
        }
        // Stays null only if UTF-8 is reported as unsupported.
        return baseStr;
    }
}
