/*
 * Checks the runtime permissions in EngineSettings.requiredPermissions, requests any that are
 * denied, and reports the outcome through the static mCheckListener. checkAccess fills
 * needGrantPermissions and starts the system request. The host Activity must then pass the answer
 * to onRequestPermissionsResult. The overlay and install-settings helpers both use ALERT_CODE.
 */
package com.galvolin.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.galvolin.engine.controller.EngineSettings;
import com.galvolin.utils.Debug;
import com.galvolin.utils.NotProguard;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.O)
public class PermissionHelper implements NotProguard {

    /**
     * Shared static list that checkDangerousPermissions rebuilds and requestDangerousPermissions
     * reads afterwards, so the check must come first.
     */
    protected static ArrayList<String> needGrantPermissions = new ArrayList<>();
    static final int GRANT_CODE = 1000;   //请求权限code
    static final int ALERT_CODE = 1001;//请求弹窗 code
    static final int STATUS_CHECK_NEED_MANUAL = 0;//当前需人工检测
    static final int STATUS_CHECK_PASS = 1;//当前已通过检测
    static final int STATUS_CHECK_NEED_GRANT = 2;//当前需权限申请
    public static PermissionCheckListener mCheckListener;

    public static void checkAccess(Context context) {
        // From API 23 (M) permissions are granted at runtime, so only then are they checked; on
        // older releases the listener is told success directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int status = checkDangerousPermissions(context);
            Debug.i("Permission", "checkDangerousPermissions = " + status);
            if (status == STATUS_CHECK_NEED_GRANT || status == STATUS_CHECK_NEED_MANUAL) {
                // The outcome arrives later through onRequestPermissionsResult, so no listener
                // call is made here.
                requestDangerousPermissions(GRANT_CODE, context);
                return;
            } else if (mCheckListener == null) {
                return;
            }
        }
        mCheckListener.onCheckSuccess();
    }

    @SuppressLint("NewApi")
    private static int checkDangerousPermissions(Context context) {
        // Clearing first drops permissions granted since the last check; for example, with two of
        // three required permissions denied, the list holds those two and NEED_GRANT is returned.
        needGrantPermissions.clear();
        for (int i = 0; i < EngineSettings.requiredPermissions.length; i++) {
            String perm = EngineSettings.requiredPermissions[i];
            if (context.checkSelfPermission(perm) == PackageManager.PERMISSION_DENIED) {
                needGrantPermissions.add(perm);
            }
        }
        if (needGrantPermissions != null && needGrantPermissions.size() > 0) {
            return STATUS_CHECK_NEED_GRANT;
        } else {
            return STATUS_CHECK_PASS;
        }
    }

    /**
     * Only grantResults decides the outcome; requestCode and permissions are not read. With
     * results GRANTED, DENIED the flag turns false at the second entry and stays false.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Context context) {
        // All results must be granted; an empty grantResults array (an interrupted or cancelled
        // request) reports failure.
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            int grant = grantResults[i];
            granted = granted && grant == PackageManager.PERMISSION_GRANTED;
        }
        if (mCheckListener != null) {
            if (granted) {
                mCheckListener.onCheckSuccess();
            } else {
                mCheckListener.onCheckFailed();
            }
        }
    }

    /**
     * The context must be an Activity, because it is cast to one to request the names collected by
     * the last check.
     */
    @SuppressLint("NewApi")
    private static void requestDangerousPermissions(int code, Context context) {
        ((Activity) context).requestPermissions(needGrantPermissions.toArray(new String[needGrantPermissions.size()]), code);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestExtraPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Opens the overlay settings page only when drawing over other apps is not yet
                // allowed; any exception is logged, not thrown.
                if (context instanceof Activity && !Settings.canDrawOverlays(context)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    ((Activity) context).startActivityForResult(intent, ALERT_CODE);
                }
            } catch (Exception e) {
                Debug.w("PermissionHelper", "requestExtraPermissions");
                Debug.w(e);
            }
        }
    }

    /**
     * From API 26 (O), opens the unknown-sources settings page when install requests are not
     * allowed; the context must be an Activity.
     */
    public static void setInstallPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                toInstallPermissionSettingIntent(context);
            }
        }
    }

    private static void toInstallPermissionSettingIntent(Context context) {
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        ((Activity) context).startActivityForResult(intent, ALERT_CODE);
    }
}
