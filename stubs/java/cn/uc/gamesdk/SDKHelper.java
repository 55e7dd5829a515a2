// Stand-in for the channel SDK's process helper (cn.uc.gamesdk.SDKHelper); the real SDK is not available.
package cn.uc.gamesdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class SDKHelper {
    /**
     * True when called in the app's main process (the process named after the package), the one
     * where the platform is set up; false in the SDK's own side processes.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }
}
