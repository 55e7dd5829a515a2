/*
 * Acts as the static front door a host game calls for SDK start-up, Activity lifecycle forwarding,
 * login, payment, exit, identity and user-type checks, and event tracking. init loads the run
 * config from XML, initializes GalvolinController, then stores either this class or a reflectively
 * loaded proxy subclass in the shared `instance`. It then runs a version check whose outcome leads
 * to the privacy consent dialog and finally to PlatformInitCompleteCallback. Most static calls
 * either delegate to the managers built in createManager or dispatch events through the
 * controller's event manager, and they catch exceptions and only log them. Calls that touch
 * `instance` need init to have run first, and ServerConfig's init-success flag, set on the
 * version-check path, gates requestLogin.
 */
package com.galvolin.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.controller.UserSession;
import com.galvolin.engine.manager.impl.GaveGamePaymentManagerImpl;
import com.galvolin.engine.manager.impl.ToolBarManagerImpl;
import com.galvolin.engine.manager.impl.UserManagerImpl;
import com.galvolin.entity.Track;
import com.galvolin.event.CheckUserTypeEvent;
import com.galvolin.event.ExitEvent;
import com.galvolin.event.IdentityEvent;
import com.galvolin.event.exevent.ActivityBackPressedEvent;
import com.galvolin.event.exevent.ActivityConfigurationChangedEvent;
import com.galvolin.event.exevent.ActivityNewIntentEvent;
import com.galvolin.event.exevent.ActivityOnWindowFocusChangedEvent;
import com.galvolin.event.exevent.ActivityPauseEvent;
import com.galvolin.event.exevent.ActivityRequestPermissionsResultEvent;
import com.galvolin.event.exevent.ActivityRestartEvent;
import com.galvolin.event.exevent.ActivityResultEvent;
import com.galvolin.event.exevent.ActivityResumeEvent;
import com.galvolin.event.exevent.ActivityStartEvent;
import com.galvolin.event.exevent.ActivityStopEvent;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.event.handler.CheckUserTypeHandler;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.IdentityHandler;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.ExceptionManager;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.ShareManager;
import com.galvolin.manager.ToolBarManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.manager.UserManager;
import com.galvolin.network.AdultCheckRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.UserTypeRequest;
import com.galvolin.network.VersionCheckRequest;
import com.galvolin.service.DownloadService;
import com.galvolin.service.FloatingBadgeWindow;
import com.galvolin.ui.ExitDialog;
import com.galvolin.ui.IdentityAuthenticationActivity;
import com.galvolin.ui.PermissionSetActivity;
import com.galvolin.ui.PrivacyActivity;
import com.galvolin.ui.TouristsBindActivity;
import com.galvolin.ui.user.OnlineServiceActivity;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DeviceIdentity;
import com.galvolin.utils.NotProguard;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.ServerConfig;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * init builds subclasses from the sdkproxy package by reflection and casts them to this type, so
 * each proxy must extend this class and keep a public (GalvolinRunConfig,
 * PlatformInitCompleteCallback) constructor.
 */
public class GalvolinPlatform implements NotProguard {

    /**
     * Set only by init(GalvolinRunConfig, ...) and cleared by release. Static methods dereference
     * it without a null check, so a call before init or after release throws inside its try block
     * and is only logged.
     */
    protected static GalvolinPlatform instance;
    /**
     * Receives the init status from one of several places: the no-check branch of checkVersion,
     * the privacy consent flow, or the update dialog's cancel listener.
     */
    protected PlatformInitCompleteCallback callback;

    /**
     * The three managers are filled by createManager during construction, and subclasses may
     * override createManager to supply their own.
     */
    protected ToolBarManager toolbarManager;
    protected PaymentManager paymentManager;
    protected UserManager userManager;

    /**
     * The config argument is not kept. createManager reads
     * GalvolinController.getInstance().getContext(), so GalvolinController.init must already have
     * run, which both init overloads ensure.
     */
    protected GalvolinPlatform(GalvolinRunConfig config, PlatformInitCompleteCallback callback) {
        this.callback = callback;
        createManager();
    }

    /**
     * Registers the handler if one is given, then starts an asynchronous check with source "CP".
     * The result reaches the handler as a CheckUserTypeEvent through the event manager, not as a
     * return value.
     */
    public static void CheckUserType(Activity activity, CheckUserTypeHandler handler) {
        try {
            if (handler != null) {
                GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
            }
            GalvolinPlatform.instance.requestCheckUserType(activity, "CP", null);
        } catch (Exception e) {
            Debug.e(e);
        }

    }

    /**
     * Follows the same pattern as CheckUserType. checkAdult ignores its own arguments and runs
     * requestCheckAdult with "CP" and no extras, and the outcome arrives as an IdentityEvent.
     */
    public static void Identity(Activity activity, IdentityHandler handler) {
        try {
            if (handler != null) {
                GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
            }
            GalvolinPlatform.instance.checkAdult(activity, "CP", null);
        } catch (Exception e) {
            Debug.e(e);
        }

    }

    /**
     * Takes the text after the last '/' as the file name, so "a/b/game.apk" maps to "<external
     * storage>/Download/game.apk". It returns true when that file already exists, which makes the
     * update button install it instead of downloading it again. installAPK builds the same path,
     * so the two must stay in step.
     */
    private boolean checkDownloadFilePath(String url) {
        String appName = url.substring(url.lastIndexOf("/") + 1);//文件名
        String path = Environment.getExternalStorageDirectory() + "/Download/"+appName;//指定下载路径
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * doExit shows ExitDialog. Confirming dispatches ExitEvent(0) and clears the login flag;
     * cancelling dispatches ExitEvent(1).
     */
    public static void exit(final Activity activity, final ExitHandler handler) {
        try {
            if (handler != null) {
                GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
            }
            GalvolinPlatform.instance.doExit(activity);
        } catch (Exception e) {
            Debug.e("exit");
            Debug.e(e);
        }
    }

    /**
     * Returns null when the controller lookup throws, for example before GalvolinController is
     * initialized.
     */
    public static String getAppID() {
        String res = null;
        try {
            res = GalvolinController.getInstance().getAppId();
            Debug.i("GalvolinPlatform", "getAppID = " + res);
        } catch (Exception e) {
            Debug.e("getAppID");
            Debug.e(e);
        }
        return res;
    }

    /**
     * The log line sits after the catch, so a null result is logged as well.
     */
    public static String getChannel() {
        String res = null;
        try {
            res = GalvolinController.getInstance().getChannelId();
        } catch (Exception e) {
            Debug.e("getChannelID");
            Debug.e(e);
        }
        Debug.i("GalvolinPlatform", "getChannelID = " + res);
        return res;
    }

    public static String getChannelID() {
        // Alias kept alongside getChannel; both return the same value.
        return getChannel();
    }

    /**
     * Only logs when init has not run and still returns null, so callers must check the result.
     */
    public static GalvolinPlatform getInstance() {
        if (instance == null) {
            Debug.e("GalvolinPlatform", "GalvolinPlatform has not init");
        }
        return instance;
    }

    /**
     * The context must be an Activity, because the cast throws ClassCastException otherwise. Any
     * exception here, including one from reflective proxy creation in the inner init, marks init
     * as failed, reports INIT_FAILED to the callback and sends EVENTS_INIT_FAILED. The controller
     * is initialized before the first track event because reportTrackEvents reads app and device
     * fields from it.
     */
    public static void init(Context context, PlatformInitCompleteCallback callback) {
        try {
            GalvolinRunConfig runConfig = GalvolinRunConfig.initFromXML(context);
            GalvolinController.init(runConfig);
            reportTrackEvents(Track.EVENTS_INIT, null);
            Activity activity = (Activity) context;
            GalvolinController.getInstance().getActivityManager().setCurrentActivity(activity);
            init(runConfig, callback);
        } catch (Exception e) {
            Debug.e(e);
            //初始化失败
            Debug.e("GalvolinPlatform", "init failed ");
            ServerConfig.setInitSuccess(false);
            notifyPlatformInitComplete(callback, PlatformInitCompleteCallback.INIT_FAILED);
            reportTrackEvents(Track.EVENTS_INIT_FAILED, null);
        }
    }

    /**
     * Picks the implementation. A non-blank extraSDK other than "Galvolin" (any case), while
     * getDeviceOpenStatue is false, loads com.galvolin.engine.sdkproxy.<extraSDK>PlatformProxy;
     * for example, "Foo" loads FooPlatformProxy and marks the controller as third-platform. Any
     * other value uses this class. Reflection exceptions propagate to the caller.
     */
    public static void init(GalvolinRunConfig runConfig, PlatformInitCompleteCallback callback) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        String extraSDK = runConfig.getExtraAttribute("extraSDK");
        if (extraSDK != null && !extraSDK.trim().equals("") && !extraSDK.equalsIgnoreCase("Galvolin") && !GalvolinApplication.getDeviceOpenStatue) {
            GalvolinController.getInstance().setThirdPlatform(true);
            instance = (GalvolinPlatform) Class.forName("com.galvolin.engine.sdkproxy." + extraSDK + "PlatformProxy").getConstructor(GalvolinRunConfig.class, PlatformInitCompleteCallback.class).newInstance(runConfig, callback);
        } else {
            instance = new GalvolinPlatform(runConfig, callback);
        }
        // The open action is sent before the version check starts. The run config's context is
        // cast to Activity for the dialogs that may follow.
        GalvolinController.getInstance().sendOpenAction();
        instance.checkVersion(runConfig.enableCheckVersion(), (Activity) runConfig.getContext());
    }

    /**
     * Returns true only on the first call for this app's data. It reads FIRST with a default of
     * true, then writes false with a synchronous commit, so every later call returns false. Any
     * exception also yields false.
     */
    public static boolean isFirstStart(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE);
            Boolean isFirst = sharedPreferences.getBoolean("FIRST", true);
            if (isFirst) {
                sharedPreferences.edit().putBoolean("FIRST", false).commit();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Debug.w("PermissionHelper", "isFirstStart");
            Debug.w(e);
            return false;
        }
    }

    /**
     * Accepts a null callback and then does nothing.
     */
    protected static void notifyPlatformInitComplete(PlatformInitCompleteCallback callback, int errorCode) {
        if (callback != null) {
            callback.onPlatformInitComplete(errorCode);
        }
    }

    /**
     * Each lifecycle forwarder wraps its dispatch in try/catch, so a failing handler or an
     * uninitialized controller never throws back into the host Activity's callback.
     */
    public static void onActivityBackPressed() {
        Debug.i("onActivityBackPressed");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityBackPressedEvent());
        } catch (Exception e) {
            Debug.e("onActivityBackPressed throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityConfigurationChanged(Configuration newConfig) {
        Debug.i("onActivityConfigurationChanged");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityConfigurationChangedEvent(newConfig));
        } catch (Exception e) {
            Debug.e("onActivityConfigurationChanged throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityNewIntent(Intent intent) {
        Debug.i("onActivityNewIntent");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityNewIntentEvent(intent));
        } catch (Exception e) {
            Debug.e("onActivityNewIntent throw exception");
            Debug.e(e);
        }
    }

    /**
     * Hides the floating badge only for the built-in platform and only once login has succeeded,
     * posting the hide to the main thread. postLifeStats takes 3 here, 2 on resume, 1 on start and
     * 4 on stop.
     */
    public static void onActivityPause() {
        Debug.i("onActivityPause");
        try {
            Debug.i("onActivityPause", "pingt=" + GalvolinController.getInstance().isThirdPlatform());
            //悬浮窗
            if (!GalvolinController.getInstance().isThirdPlatform()) {
                if (GalvolinController.getInstance().isLoginSuccess()) {
                    GalvolinController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatingBadgeWindow.getInstance().hide();
                        }
                    });
                }
            }
            GalvolinController.getInstance().postLifeStats(3);
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityPauseEvent());
        } catch (Exception e) {
            Debug.e("onActivityPause throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityRestart() {
        Debug.i("onActivityRestart");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityRestartEvent());
        } catch (Exception e) {
            Debug.e("onActivityRestart throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.i("onActivityResult");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityResultEvent(requestCode, resultCode, data));
        } catch (Exception e) {
            Debug.e("onActivityResult throw exception");
            Debug.e(e);
        }
    }

    /**
     * Mirrors onActivityPause: the badge is shown again under the same two conditions before the
     * resume stat and event are sent.
     */
    public static void onActivityResume() {
        Debug.i("onActivityResume");
        try {
            if (!GalvolinController.getInstance().isThirdPlatform()) {
                if (GalvolinController.getInstance().isLoginSuccess()) {
                    GalvolinController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatingBadgeWindow.getInstance().show();
                        }
                    });
                }
            }
            GalvolinController.getInstance().postLifeStats(2);
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityResumeEvent());
        } catch (Exception e) {
            Debug.e("onActivityResume throw exception");
            Debug.e(e);
        }
    }

    /**
     * Unlike pause and resume, start and stop do not touch the floating badge.
     */
    public static void onActivityStart() {
        Debug.i("onActivityStart");
        try {
            GalvolinController.getInstance().postLifeStats(1);
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityStartEvent());
        } catch (Exception e) {
            Debug.e("onActivityStart throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityStop() {
        Debug.i("onActivityStop");
        try {
            GalvolinController.getInstance().postLifeStats(4);
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityStopEvent());
        } catch (Exception e) {
            Debug.e("onActivityStop throw exception");
            Debug.e(e);
        }
    }

    /**
     * Only logs; nothing is set up at attach time.
     */
    public static void onApplicationAttachBaseContext(Context base) {
        Debug.i("onApplicationAttachBaseContext");
    }

    /**
     * The context must be the Application, because it is cast for GalvolinController.preInit,
     * which runs before init.
     */
    public static void onApplicationCreate(Context context) {
        Debug.i("onApplicationCreate");
        GalvolinController.preInit((Application) context);
    }

    /**
     * Releases the controller without clearing `instance`; release() is the call that does that.
     */
    public static void onApplicationTerminate(Context context) {
        Debug.i("onApplicationTerminate");
        GalvolinController.release();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Debug.i("onRequestPermissionsResult");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityRequestPermissionsResultEvent(requestCode, permissions, grantResults));
        } catch (Exception e) {
            Debug.e("onRequestPermissionsResult throw exception");
            Debug.e(e);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        Debug.i("ActivityOnWindowFocusChanged");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityOnWindowFocusChangedEvent(hasFocus));
        } catch (Exception e) {
            Debug.e("ActivityOnWindowFocusChanged throw exception");
            Debug.e(e);
        }
    }

    /**
     * Has no try block, so a failure to start OnlineServiceActivity reaches the caller.
     */
    public static void openCustomerService(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, OnlineServiceActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Re-reads the run config from XML on each call. Only the exact string "true" for
     * openPermission opens PermissionSetActivity; any other value or absence shows a toast.
     */
    public static void permissionSet(Activity activity) {
        GalvolinRunConfig runConfig = GalvolinRunConfig.initFromXML(activity);
        String openPermission = runConfig.getExtraAttribute("openPermission");
        if (openPermission != null && openPermission.equals("true")) {
            Intent intent = new Intent(activity, PermissionSetActivity.class);
            activity.startActivity(intent);
        } else {
            GalvolinController.getInstance().showToast(GalvolinString.hide_permissions);
        }
    }

    /**
     * Goes straight to the toolbar manager of the current instance. A missing instance raises
     * NullPointerException, which is caught and logged.
     */
    public static void registerAccountEvent(Activity activity, AccountEventHandler handler) {
        try {
            Debug.i("registerAccountEvent");
            instance.toolbarManager.registerAccountEvent(activity, handler);
        } catch (Exception e) {
            Debug.e("registerAccountEvent");
            Debug.e(e);
        }
    }

    /**
     * Releases the toolbar manager before dropping the singleton. The floating badge is released
     * only when an instance existed, so a second call just logs.
     */
    public static void release() {
        Debug.i("GalvolinPlatform", "release");
        if (instance != null) {
            if (instance.toolbarManager != null) {
                instance.toolbarManager.release();
            }
            instance = null;
            //悬浮球释放
            FloatingBadgeWindow.getInstance().release();
        }
    }

    /**
     * Posts a pingback to the base URL plus "/api/pingback/event" with app, platform and channel
     * ids, device fields from the controller's SystemInfo, the SDK version and the client time in
     * milliseconds.
     */
    public static void reportTrackEvents(String eventName, HashMap eventData) {
        try {
            String trackUrl = NetworkUtil.getBaseUrl() + "/api/pingback/event";
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", GalvolinController.getInstance().getAppId());
            params.put("platform_id", GalvolinController.getInstance().getPlatformId());
            params.put("channel_id", GalvolinController.getInstance().getChannelId());
            params.put("event_name", eventName);
            params.put("udid", GalvolinController.getInstance().getSystemInfo().udid);
            params.put("brand", GalvolinController.getInstance().getSystemInfo().brand);
            params.put("model", GalvolinController.getInstance().getSystemInfo().model);
            params.put("os_version", GalvolinController.getInstance().getSystemInfo().os_version);
            params.put("os_name", GalvolinController.getInstance().getSystemInfo().os_name);
            params.put("mobile_operator", GalvolinController.getInstance().getSystemInfo().mobile_operator);
            params.put("app_version", GalvolinController.getInstance().getSystemInfo().app_version);
            params.put("app_versioncode", GalvolinController.getInstance().getSystemInfo().app_versioncode);
            params.put("sdk_version", PackConfig.sdkVersion);
            params.put("connection_type", GalvolinController.getInstance().getSystemInfo().connection_type);
            params.put("tdid", GalvolinController.getInstance().getSystemInfo().tdid);
            params.put("nudid", GalvolinController.getInstance().getSystemInfo().nudid);
            params.put("client_timestamp", "" + System.currentTimeMillis());

            // A null eventData is still reported, with event_data mapped to null; a non-null map
            // is sent as its JSON string.
            if (eventData == null) {
                params.put("event_data", null);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(eventData);
                    String log = jsonObject.toString();
                    params.put("event_data", log);
                } catch (Exception ex) {
                    // event data that cannot be serialized is not reported
                    return;
                }
            }

            GalvolinController.getInstance().getStatisticManager().sendTrackEvent(trackUrl, params, false);
        } catch (Exception e) {
            Debug.e("trackEvents");
            Debug.e(e);
        }
    }

    /**
     * While init has not succeeded, the call returns silently and the handler is never called.
     */
    public static void requestLogin(Activity activity, UserLoginHandler handler) {
        try {
            //初始化失败不弹出登录框
            if (ServerConfig.getInitSuccess() == false) {
                return;
            }
            instance.userManager.requestLogin(activity, handler);
        } catch (Exception e) {
            Debug.e("requestLogin");
            Debug.e(e);
        }
    }

    /**
     * showLeft and showY are stored on the controller after the login request has been started.
     */
    public static void requestLogin(Activity activity, Boolean showLeft, int showY, UserLoginHandler userLoginHandler) {
        try {
            //初始化失败不弹出登录框
            if (ServerConfig.getInitSuccess() == false) {
                return;
            }
            instance.userManager.requestLogin(activity, userLoginHandler);
            GalvolinController.getInstance().setShowLeft(showLeft);
            GalvolinController.getInstance().setShowY(showY);
        } catch (Exception e) {
            Debug.e("requestLogin");
            Debug.e(e);
        }
    }


    /**
     * The controller's heartbeat is stopped right after logout is requested. If the logout call
     * throws, the heartbeat keeps running.
     */
    public static void requestLogout(UserLogoutHandler handler) {
        try {
            instance.userManager.requestLogout(handler);
            GalvolinController.getInstance().heartBeat.stop();
        } catch (Exception e) {
            Debug.e("requestLogout");
            Debug.e(e);
        }
    }

    public static void requestPay(Activity activity, PaymentManager.PaymentRequest request, PaymentHandler handler) {
        try {
            instance.paymentManager.requestPay(activity, request, handler);
        } catch (Exception e) {
            Debug.e("requestPay");
            Debug.e(e);
        }
    }

    /**
     * Sizes the dialog as a square from the screen size. Landscape uses 0.35 × width, so 1920×1080
     * gives 672×672; portrait uses 0.38 × height, so 1080×1920 gives 729×729. From API 17 the real
     * metrics are used, which include system bars. Any other orientation leaves the size
     * unchanged.
     */
    private static void setDialogShape(Activity activity, AlertDialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int width;
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            height = dm.heightPixels;
            width = dm.widthPixels;
        } else {
            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();
        }
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = lp.height = (int) (0.35 * width);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = lp.height = (int) (0.38 * height);
        }
        window.setAttributes(lp);
        // Clears the window background so only the inflated layout's own background is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent);//背景透明
    }

    /**
     * Shows the privacy page on demand when ServerConfig.getPrivacyClose() is true; otherwise it
     * shows the hide_privacy toast. Unlike privacyAgreeContinue, this dialog can be cancelled and
     * has only one button, which just dismisses it.
     */
    public static void showPrivacy(final Activity activity) {
        if (ServerConfig.getPrivacyClose()) {
            final GalvolinController controller = GalvolinController.getInstance();
            controller.post2MainThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View view = activity.getLayoutInflater().inflate(TR.layout.gg_dialog_show_privacy_url, null);
                    WebView webView = view.findViewById(TR.id.gg_webview_dialog_show_privacy);
                    webView.getSettings().setJavaScriptEnabled(true);//支持js
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    webView.setWebChromeClient(new WebChromeClient());

                    // SSL errors cancel the page load instead of proceeding. A link tapped inside
                    // the page opens PrivacyActivity with that URL, and returning true keeps the
                    // dialog's WebView on the policy page.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                            handler.cancel();
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Intent intent = new Intent(activity, PrivacyActivity.class);
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                            return true;
                        }
                    });
                    webView.loadUrl(ServerConfig.getPrivacyUrl());

                    // The content view is set after show(), replacing whatever the builder would
                    // have laid out. setDialogShape then resizes the shown window.
                    final AlertDialog dialog = builder.setCancelable(true).create();
                    dialog.show();
                    dialog.setContentView(view);

                    Button button_agree = view.findViewById(TR.id.gg_button_show_privacy_agree);
                    button_agree.setText(TR.string.gg_show_privacy_agree_continue);
                    button_agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    setDialogShape(activity, dialog);
                }
            });
        } else {
            GalvolinController.getInstance().showToast(GalvolinString.hide_privacy);
        }
    }

    /**
     * Delegates to the user manager; a missing instance is caught and logged.
     */
    public static void updateGameUserInfo(UserManager.GameUserInfo gameUserInfo) {
        try {
            instance.userManager.updateGameUserInfo(gameUserInfo);
        } catch (Exception e) {
            Debug.e("updateGameUserInfo");
            Debug.e(e);
        }
    }

    /**
     * Overridable hook. This version ignores source and map and always checks with "CP" and no
     * extras.
     */
    protected void checkAdult(Activity activity, String source, Map<String, String> map) {
        requestCheckAdult(activity, "CP", null);
    }

    /**
     * With checking on, the request runs on a new thread. Failure opens a retry dialog, a newer
     * version opens the update dialog, and being current sets init success, runs the privacy flow
     * (which sends the callback) and reports EVENTS_INIT_SUCCESS. With checking off, success is
     * reported at once on the caller's thread, skipping the privacy dialog and requestNotify.
     */
    public void checkVersion(boolean checkVersion, final Activity activity) {
        if (checkVersion) {
            new Thread() {
                @Override
                public void run() {
                    new VersionCheckRequest() {
                        @Override
                        protected void onCheckFailed(int errorCode, String msg) {
                            Debug.e("onCheckVersionFailed : " + errorCode);
                            onCheckVersionFailure(errorCode, msg);
                            // Only the failure path sets DeviceIdentity initialized to true; the
                            // other two results set it to false.
                            DeviceIdentity.setInitialized(true);
                        }

                        @Override
                        protected void onNewVersion(JSONObject data) {
                            Debug.e("onNewVersion : " + data);
                            onNewVersionSuccess(data);
                            DeviceIdentity.setInitialized(false);
                        }

                        @Override
                        protected void onLatestVersion(JSONObject data) {
                            Debug.e("onLastestVersion : " + data);
                            Debug.e("onLastestVersion : " + ServerConfig.getPrivacyUrl());
                            // Init success is set before the privacy flow, so login is allowed
                            // even while the consent dialog is still open.
                            ServerConfig.setInitSuccess(true);
                            privacyAgreeContinue(activity);
                            reportTrackEvents(Track.EVENTS_INIT_SUCCESS, null);
                            DeviceIdentity.setInitialized(false);
                        }
                    }.connect();
                }
            }.start();
        } else {
            ServerConfig.setInitSuccess(true);
            notifyPlatformInitComplete(callback, PlatformInitCompleteCallback.SUCCESS);
            reportTrackEvents(Track.EVENTS_INIT_SUCCESS, null);
        }
    }

    /**
     * Overridable hook run from the constructor, so subclass fields are not yet initialized when
     * it runs. The toolbar manager takes the controller's context.
     */
    protected void createManager() {
        this.userManager = new UserManagerImpl();
        this.paymentManager = new GaveGamePaymentManagerImpl();
        this.toolbarManager = new ToolBarManagerImpl(GalvolinController.getInstance().getContext());
    }

    protected void doExit(final Activity activity) {
        new ExitDialog().exit(activity, new ExitDialog.ExitCallback() {
            @Override
            public void onExitConfirmed() {
                notifyExitSuccess();
            }

            @Override
            public void onExitCanceled() {
                notifyCancelExit();
            }
        });
    }

    /**
     * Reached from requestCheckAdult when the check fails with error code -212.
     */
    protected void doIdentity(Activity activity) {
        Intent intent = new Intent(activity, IdentityAuthenticationActivity.class);
        activity.startActivity(intent);
    }

    public ExceptionManager getExceptionManager() {
        return GalvolinController.getInstance().getExceptionManager();
    }

    public PaymentManager getPaymentManager() {
        return this.paymentManager;
    }

    public ShareManager getShareManager() {
        return GalvolinController.getInstance().getShareManager();
    }

    public ToolBarManager getToolbarManager() {
        return this.toolbarManager;
    }

    public TrackManager getTrackManager() {
        return GalvolinController.getInstance().getTrackManager();
    }

    public UserManager getUserManager() {
        return this.userManager;
    }

    /**
     * 安装APK
     */
    public void installAPK(String apkUrl) {

        // Uses the same file-name and Download-folder rule as checkDownloadFilePath.
        String appName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);//文件名
        String path = Environment.getExternalStorageDirectory() + "/Download/"+appName;//指定下载路径
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // On API 24 and later, a content URI from FileProvider with authority
        // "<package>.fileProvider" is used, plus a read grant; addFlags keeps that grant alongside
        // NEW_TASK. Earlier versions use a plain file URI. NEW_TASK is needed because the start
        // goes through the controller context, which may not be an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri photoUri = FileProvider.getUriForFile(GalvolinController.getInstance().getContext(), GalvolinController.getInstance().getContext().getApplicationInfo().packageName + ".fileProvider", file);
            intent.setDataAndType(photoUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        GalvolinController.getInstance().getContext().startActivity(intent);
    }

    protected void notifyCancelExit() {
        // 1 is the cancel code and 0 the confirm code that notifyExitSuccess sends.
        GalvolinController.getInstance().getEventManager().dispatchEvent(new ExitEvent(1));
    }

    protected void notifyExitSuccess() {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new ExitEvent(0));
        // Confirming exit also clears the login flag, so later pause and resume calls stop showing
        // or hiding the floating badge.
        GalvolinController.getInstance().setLoginSuccess(false);
    }

    /**
     * The first IdentityEvent argument is 2 for close, 1 for failure and 0 for success.
     */
    protected void notifyIdentityClose(int errorCode, String errorMsg) {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(2, errorCode, errorMsg));
    }

    protected void notifyIdentityFailed(int errorCode, String errorMsg) {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(1, errorCode, errorMsg));
    }

    protected void notifyIdentitySuccess(int year) {
        // The value passed as year is the age field read in requestCheckAdult's onSuccess.
        GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(0, year, null));
    }

    /**
     * An error code of -1 selects the network-error texts; any other code selects the generic
     * check-failed texts. The dialog cannot be dismissed except through its two buttons.
     */
    public void onCheckVersionFailure(int errorCode, String message) {
        final String title, content;
        if (errorCode == -1) {
            title = GalvolinString.update_check_title_net_error;
            content = GalvolinString.update_check_content_net_error;
        } else {
            title = GalvolinString.update_check_title_failed;
            content = GalvolinString.update_check_content_failed;
        }

        GalvolinController controller = GalvolinController.getInstance();
        controller.post2MainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(GalvolinController.getInstance().getActiveContext()).setCancelable(false).setTitle(title).setMessage(content)
                        .setPositiveButton(TR.string.gg_update_retry, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry runs checkVersion(true, ...) again with the controller
                                // context, which must be an Activity for the cast to succeed.
                                Activity activity = (Activity) GalvolinController.getInstance().getContext();
                                checkVersion(true, activity);
                            }
                        }).setNegativeButton(TR.string.gg_online_customer_service, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GalvolinController controller = GalvolinController.getInstance();
                        // The customer service button posts once more to the main thread before
                        // opening OnlineServiceActivity with the controller context.
                        controller.post2MainThread(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = (Activity) GalvolinController.getInstance().getContext();
                                openCustomerService(activity);
                            }
                        });
                    }
                }).create().show();
            }
        });
    }

    /**
     * Builds the update dialog, which cannot be dismissed by the user. Its update button does not
     * report init status; the cancel listener reports INIT_FAILED and sends EVENTS_INIT_FAILED.
     */
    protected void onNewVersionSuccess(final JSONObject data) {
        GalvolinController controller = GalvolinController.getInstance();
        controller.post2MainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(GalvolinController.getInstance().getContext()).setCancelable(false).setTitle(TR.string.gg_check_update).setMessage(TR.string.gg_new_version_update)
                        .setPositiveButton(TR.string.gg_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                JSONObject jsonObject = null;
                                try {
                                    // The download fields sit under the response's "data" object.
                                    jsonObject = data.getJSONObject("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // An APK already present in Download is installed directly.
                                // Otherwise DownloadService starts with the fields copied as
                                // strings, and optString supplies "" for any that are missing.
                                if (checkDownloadFilePath(jsonObject.optString("download_url"))) {
                                    installAPK(jsonObject.optString("download_url"));
                                } else {
                                    Context context = GalvolinController.getInstance().getContext();
                                    Intent intent = new Intent(context, DownloadService.class);
                                    intent.putExtra("download_url", jsonObject.optString("download_url"));
                                    intent.putExtra("size", jsonObject.optString("size"));
                                    intent.putExtra("version_name", jsonObject.optString("version_name"));
                                    intent.putExtra("version_code", jsonObject.optString("version_code"));
                                    intent.putExtra("description", jsonObject.optString("description"));
                                    context.startService(intent);
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ServerConfig.setInitSuccess(false);
                        notifyPlatformInitComplete(callback, PlatformInitCompleteCallback.INIT_FAILED);
                        reportTrackEvents(Track.EVENTS_INIT_FAILED, null);
                    }
                }).create().show();
            }
        });
    }

    /**
     * Shows the consent dialog only on the first start and when ServerConfig.getPrivacyClose() is
     * true. In every other case it requests notify 15 and reports SUCCESS at once. The dialog
     * cannot be cancelled, so init stays pending until the user taps one of its buttons.
     */
    protected void privacyAgreeContinue(final Activity activity) {
        //隐私是否开启
        if (UserSession.isFirstStart() && ServerConfig.getPrivacyClose()) {
            final GalvolinController controller = GalvolinController.getInstance();
            controller.post2MainThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View view = activity.getLayoutInflater().inflate(TR.layout.gg_dialog_privacy_url, null);
                    WebView webView = view.findViewById(TR.id.gg_webview_dialog_privacy);
                    webView.getSettings().setJavaScriptEnabled(true);//支持js
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    webView.setWebChromeClient(new WebChromeClient());

                    // Handles the WebView the same way as showPrivacy: SSL errors cancel the load
                    // and links open in PrivacyActivity.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                            handler.cancel();
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {//url请求前会调用
                            Intent intent = new Intent(activity, PrivacyActivity.class);
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                            return true;
                        }
                    });
                    webView.loadUrl(ServerConfig.getPrivacyUrl());

                    final AlertDialog dialog = builder.setCancelable(false).create();
                    dialog.show();
                    dialog.setContentView(view);

                    Button button_agree = view.findViewById(TR.id.gg_button_agree);
                    button_agree.setText(TR.string.gg_privacy_agree_continue);
                    button_agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Rechecks isFirstStart before marking it done, so a second tap after
                            // consent does nothing and SUCCESS is reported only once.
                            if (UserSession.isFirstStart()) {
                                UserSession.markFirstStartDone();
                                dialog.dismiss();
                                GalvolinController.getInstance().requestNotify(15);
                                notifyPlatformInitComplete(callback, PlatformInitCompleteCallback.SUCCESS);
                            }
                        }
                    });
                    Button button_refuse = view.findViewById(TR.id.gg_button_refuse);
                    button_refuse.setText(TR.string.gg_privacy_refuse_exit);
                    button_refuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Refusing consent ends the whole process immediately, so no init
                            // callback is sent.
                            System.exit(0);
                        }
                    });
                    setDialogShape(activity, dialog);
                }
            });
        } else {
            GalvolinController.getInstance().requestNotify(15);
            notifyPlatformInitComplete(callback, PlatformInitCompleteCallback.SUCCESS);
        }
    }

    /**
     * Handlers registered here, or by the static entry points, receive events dispatched by this
     * class through the same event manager.
     */
    public void registerEventHandler(EventHandler handler) {
        Debug.i("registerEventHandler");
        GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
    }

    /**
     * Maps the results to IdentityEvents. Error code -214 reports close, -212 opens
     * IdentityAuthenticationActivity without sending an event, and any other error reports
     * failure.
     */
    public void requestCheckAdult(final Activity activity, String source, Map<String, String> extras) {
        Debug.i("checkAdultRequest");
        new AdultCheckRequest(source, extras) {
            @Override
            protected void onFailure(int errorCode, JSONObject data, String info) {
                if (errorCode == -214) {
                    notifyIdentityClose(errorCode, info);
                } else if (errorCode == -212) {
                    doIdentity(activity);
                } else {
                    notifyIdentityFailed(errorCode, info);
                }
            }

            @Override
            protected void onSuccess(JSONObject data) {
                try {
                    // A response without an integer "age" lands in the catch below and is reported
                    // as failure with code 6.
                    int age = data.getInt("age");
                    notifyIdentitySuccess(age);
                } catch (JSONException e) {
                    Debug.e(e);
                    notifyIdentityFailed(6, "onAntiAddictioSuccess  JSONException");
                }
            }
        }.connect();
    }

    /**
     * Third-platform builds skip the request and dispatch CheckUserTypeEvent(2, -1). Otherwise the
     * response flags decide the result when the source is the "CP" passed by CheckUserType. With
     * needs_guest_bind 1, a guest account opens TouristsBindActivity with no event, and a
     * non-guest gets (0, 1). With needs_guest_bind 0 the result is (2, -1). Any other value
     * dispatches nothing.
     */
    public void requestCheckUserType(final Activity activity, String source, Map<String, String> extras) {
        if (!GalvolinController.getInstance().isThirdPlatform()) {
            new UserTypeRequest(source, extras) {
                @Override
                protected void onFailure(int errorCode, JSONObject data, String info) {
                    GalvolinController.getInstance().getEventManager().dispatchEvent(new CheckUserTypeEvent(1, errorCode, info));
                }

                @Override
                protected void onSuccess(JSONObject data) {
                    try {
                        int needs_guest_bind = data.getInt("needs_guest_bind");//是否需要游客绑定
                        int user_is_guest = data.getInt("user_is_guest");//是否是游客
                        if (needs_guest_bind == 1) {//需要游客绑定
                            if (user_is_guest == 1) {//是游客账号
                                Intent intent = new Intent(activity, TouristsBindActivity.class);
                                activity.startActivity(intent);

                            } else if (source == "CP") {
                                GalvolinController.getInstance().getEventManager().dispatchEvent(new CheckUserTypeEvent(0, 1, null));
                            }
                        } else if (needs_guest_bind == 0 && source == "CP") {
                            GalvolinController.getInstance().getEventManager().dispatchEvent(new CheckUserTypeEvent(2, -1, null));
                        }
                    } catch (JSONException e) {
                        if (source == "CP") {
                            GalvolinController.getInstance().getEventManager().dispatchEvent(new CheckUserTypeEvent(2, -1, null));
                        }
                        Debug.e(e);
                    }
                }
            }.connect();
        } else {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new CheckUserTypeEvent(2, -1, null));
        }
    }

    /**
     * The whole map is serialized to one JSON string and sent under the single key event_detail,
     * next to the separate event_detail argument.
     */
    public void sendActionInfo(String event_type, String event_detail, Map<String, String> map) {
        JSONObject jsonObject = new JSONObject(map);
        Map<String, String> data = new HashMap<>();
        data.put("event_detail", jsonObject.toString());
        GalvolinController.getInstance().getStatisticManager().sendAction(event_type, event_detail, data);
    }

    /**
     * Removes a handler from the same event manager that registerEventHandler and the static entry
     * points add to.
     */
    public void unRegisterEventHandler(EventHandler handler) {
        Debug.i("unRegisterEventHandler");
        GalvolinController.getInstance().getEventManager().unregisterEventHandler(handler);
    }

    /**
     * Status codes passed to onPlatformInitComplete. This class itself sends only SUCCESS and
     * INIT_FAILED.
     */
    public interface PlatformInitCompleteCallback extends NotProguard {
        /**
         * 网络请求失败
         */
        public static final int NETWORK_FAILED = -1;
        public static final int SUCCESS = 0;
        /**
         * 初始化失败
         */
        public static final int INIT_FAILED = -2;
        /**
         * 配置错误
         */
        public static final int WRONG_CONFIG = -3;

        /**
         * Called on whichever thread reports the status: the caller's thread when version checking
         * is off, the main thread after privacy consent or an update-dialog cancel, and the
         * version-check thread when no consent dialog is needed.
         */
        void onPlatformInitComplete(int statusCode);
    }
}
