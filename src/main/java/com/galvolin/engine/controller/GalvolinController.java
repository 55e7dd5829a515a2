/*
 * Central singleton that holds the run configuration, the manager objects, a network client, a
 * main-thread handler and small UI helpers (progress dialog, toast) used across the engine.
 * preInit must run first because it stores the application context that init later reads to attach
 * crash-report data and start and bind StatService. init builds the instance, then reflectively
 * calls init on every field whose declared type implements ManagerLifecycle. release dispatches a
 * PlatformReleaseEvent, releases those managers the same way and clears the instance. Login
 * notifications hand the user to UserSession and may start the heartbeat; requestBadge and
 * requestNotify fetch server data and drive the floating badge window and NotifyActivity.
 */
package com.galvolin.engine.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolin.HeartBeat.HeartBeatManager;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.EventManager;
import com.galvolin.engine.manager.ManagerLifecycle;
import com.galvolin.engine.manager.impl.ActivityManager;
import com.galvolin.engine.manager.impl.EventManagerImpl;
import com.galvolin.engine.manager.impl.ExceptionManagerImpl;
import com.galvolin.engine.manager.impl.ShareManagerImpl;
import com.galvolin.engine.pingback.StatisticManager;
import com.galvolin.engine.thirdplatform.ThirdPlatformManager;
import com.galvolin.engine.track.TrackManagerImpl;
import com.galvolin.entity.Order;
import com.galvolin.event.PlatformReleaseEvent;
import com.galvolin.manager.ExceptionManager;
import com.galvolin.manager.ShareManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.BadgeRequest;
import com.galvolin.network.BaseRequest;
import com.galvolin.network.EventsRequest;
import com.galvolin.network.NetworkClient;
import com.galvolin.network.NetworkClientFactory;
import com.galvolin.service.FloatingBadgeWindow;
import com.galvolin.service.StatService;
import com.galvolin.ui.NotifyActivity;
import com.galvolin.ui.user.BadgeCache;
import com.galvolin.ui.user.BadgeItem;
import com.galvolin.utils.BuglyHelper;
import com.galvolin.utils.ContextInitializer;
import com.galvolin.utils.ContextInitializerHelper;
import com.galvolin.utils.Debug;
import com.galvolin.utils.IdentifierUtil;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.ServerConfig;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.VerifyUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组件管理、事件分发
 */
public final class GalvolinController {

    /**
     * Static, so the debug flag from the most recent init call is visible without an instance.
     */
    public static boolean debugEnabled;
    private static GalvolinController instance;
    //engine 自身使用的application
    private static Context appContext;
    /**
     * Built in init from the config context and shared statically; initBuglyUserData reads it, so
     * it must be assigned before that call.
     */
    private static SystemInfo systemInfo;

    public HeartBeatManager heartBeat;
    /**
     * Null until setShowLeft is called, so callers can tell an unset value apart from false.
     */
    private Boolean showLeft = null;
    private String captcha = "";
    private int showY;
    /**
     * Set by requestBadge to the number of badge messages left after filtering.
     */
    private int updateBadgeViewCount;
    /**
     * Holds the filtered badge message array from the last successful badge request.
     */
    private JSONArray requestBadgeInfo;
    /**
     * When true, requestBadge sends no request.
     */
    protected boolean thirdPlatform = false;
    protected boolean loginSuccess = false;

    /**
     * Static binder to StatService; null until the connection callback fires and again after a
     * disconnect, which postLifeStats checks.
     */
    protected static StatService.StatBinder statService;
    /**
     * Shared static connection passed to bindService in init; its callbacks fill in and clear
     * statService.
     */
    private static ServiceConnection statServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes StatService returns its StatBinder from onBind.
            statService = (StatService.StatBinder) service;
            Debug.d("StatService", "onStatServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder makes postLifeStats return false instead of calling a dead
            // service.
            statService = null;
            Debug.d("StatService", "onStatServiceDisconnected");
        }
    };

    private String appId;
    private String appKey;
    private String channelId;
    private String platformId;
    private int screenOrientation;
    private Map<String, String> extraAttributeMap;
    private String appLanguage;

    /**
     * Orders keyed by their order id; a new order with the same id replaces the cached one.
     */
    private Map<String, Order> orderCache;
    /**
     * Bound to the main looper so post2MainThread works from any thread; dialog and toast work
     * runs through it.
     */
    private Handler mainHandler;
    /**
     * 基本组件
     */
    private NetworkClient client;

    /**
     * 进度条
     */
    private Dialog progressDialog;
    private Toast toast;
    private TextView progressText;
    private float density;

    /*
     * 进度框状态：0 未显示，1 正在显示，2 已显示，3 正在关闭
     */
    private int progressState = 0;
    /**
     * Set when closeProgressDialog is called while the dialog is still being shown (state 1);
     * onShow then dismisses it at once.
     */
    private boolean pendingDismiss;

    //UserSession 处理登录、注册
    private UserSession userSession;
    private ShareManager shareManager;
    private ExceptionManager exceptionManager;
    private ThirdPlatformManager thirdPlatformManager;
    private ActivityManager activityManager;
    private StatisticManager statisticManager;
    private EventManager eventManager;
    private TrackManager trackManager;

    /**
     * Copies config values into fields and creates the managers; their init calls happen
     * afterwards in initManagers, once instance is assigned.
     */
    private GalvolinController(GalvolinRunConfig config) {
        debugEnabled = config.isDebug();
        this.appId = config.getAppId();
        this.appKey = config.getAppKey();
        this.channelId = config.getChannelId();
        this.platformId = config.getPlatformId();
        this.screenOrientation = config.getScreenOrientation();
        this.extraAttributeMap = config.getExtraAttributeMap();
        // Uses the config locale when given, otherwise the device's current configuration locale,
        // e.g. "zh" or "en".
        appLanguage = config.getLocale() == null ? config.getContext().getResources().getConfiguration().locale.getLanguage() : config.getLocale().getLanguage();
        // Pixel density used by dp2px; it is read once here, so later density changes are not
        // picked up.
        density = config.getContext().getResources().getDisplayMetrics().density;
        orderCache = new HashMap<String, Order>();
        mainHandler = new Handler(Looper.getMainLooper());
        client = NetworkClientFactory.create();
        //新的manager初始化
        userSession = new UserSession();
        shareManager = new ShareManagerImpl();
        exceptionManager = new ExceptionManagerImpl();
        thirdPlatformManager = new ThirdPlatformManager();
        activityManager = new ActivityManager();
        statisticManager = new StatisticManager();
        eventManager = new EventManagerImpl();
        trackManager = new TrackManagerImpl();
    }

    /**
     * Mirrors initManagers: walks the declared fields and calls release on each one whose declared
     * type implements ManagerLifecycle. A field that is null or whose release throws is logged and
     * skipped, so the remaining managers are still released.
     */
    private void releaseManagers() {
        for (Field field : GalvolinController.class.getDeclaredFields()) {
            field.setAccessible(true);
            try {
                // asSubclass throws ClassCastException when the field type does not implement
                // ManagerLifecycle (including primitive and String fields), which is how
                // non-manager fields are skipped.
                field.getType().asSubclass(ManagerLifecycle.class);
            } catch (ClassCastException e) {
                continue;
            }
            // field.get(instance) works for static fields too, so a static field of a manager type
            // would also be included.
            try {
                ((ManagerLifecycle) field.get(instance)).release();
            } catch (Exception e) {
                Debug.w("Release Manager Failed : " + field.getName());
                Debug.w(e);
            }
        }
    }

    /**
     * Attaches SDK version and systemInfo values to crash reports; any failure, such as systemInfo
     * still being null, is silently ignored.
     */
    protected static void initBuglyUserData(Context context) {
        try {
            BuglyHelper.putUserData(context, "sdkVersion", PackConfig.sdkVersion);
            BuglyHelper.putUserData(context, "connectType", systemInfo.connection_type);
            BuglyHelper.putUserData(context, "screenResolution", systemInfo.screen_resolution);
            BuglyHelper.putUserData(context, "osVersion", systemInfo.os_version);
        } catch (Exception e) {
        }
    }


    /**
     * Calls init(config) on each field whose declared type implements ManagerLifecycle, using the
     * already assigned instance. The order follows getDeclaredFields, which the reflection API
     * does not guarantee, and a failing manager is logged without stopping the rest.
     */
    private void initManagers(GalvolinRunConfig config) {
        for (Field field : GalvolinController.class.getDeclaredFields()) {
            field.setAccessible(true);
            try {
                field.getType().asSubclass(ManagerLifecycle.class);
            } catch (ClassCastException e) {
                continue;
            }
            try {
                ((ManagerLifecycle) field.get(instance)).init(config);
            } catch (Exception e) {
                Debug.w("Init Manager Failed : " + field.getName());
                Debug.w(e);
            }
        }
    }

    /**
     * Runs on the main thread; marks the dialog as closing (state 3), and the dismiss listener
     * later resets the state to 0.
     */
    private void dismissProgressDialog() {
        post2MainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    progressState = 3;
                    // With no dialog there is nothing to dismiss, so the state goes straight back
                    // to 0.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    else
                        progressState = 0;
                } catch (Exception e) {
                    Debug.w("Dismiss ProgressDialog throw Exception  ");
                    Debug.w(e);
                }
            }
        });
    }

    /**
     * Builds a non-cancelable transparent dialog for the given context and wires the listeners
     * that move progressState between its values.
     */
    private void createProgressDialog(Context context) {
        progressDialog = new Dialog(context, TR.style.tivic_transparent_dialog);
        progressDialog.setContentView(TR.layout.gg_progress_dialog);
        progressText = progressDialog.findViewById(TR.id.gg_progress_dialog_text);
        progressDialog.setCancelable(false);
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // A close request that arrived while showing was in progress is carried out here,
                // once the dialog is actually on screen.
                if (pendingDismiss) {
                    pendingDismiss = false;
                    dismissProgressDialog();
                } else {
                    progressState = 2;
                }
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dropping the dialog reference makes the next showProgressDialog create a fresh
                // dialog, possibly for a different activity.
                progressState = 0;
                progressDialog = null;
            }
        });
    }

    /**
     * Posts the actual show as a separate main-thread task; the state stays 1 until onShow sets it
     * to 2.
     */
    private void showProgressDialogOnMain() {
        post2MainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the dialog was discarded in the meantime, the state returns to 0 so later
                    // show calls are not blocked.
                    progressState = 1;
                    if (progressDialog != null)
                        progressDialog.show();
                    else
                        progressState = 0;
                } catch (Exception e) {
                    Debug.w("Show ProgressDialog throw Exception : ");
                    Debug.w(e);
                    // A failed show resets the state to 0 so a later show attempt is not ignored.
                    progressState = 0;
                }
            }
        });
    }

    public static Context getApplicationContext() {
        return appContext;
    }

    /**
     * 获取 GalvolinController 单例
     * @return GalvolinController 实例
     */
    public static GalvolinController getInstance() {
        // Only logs when init has not run or release has cleared the instance; callers still
        // receive null and must check.
        if (instance == null) {
            Debug.e("GalvolinController", "Cannot get GaveGameController instance.");
        }
        return instance;
    }


    /**
     * 初始化init（config）
     * @param config  GalvolinRunConfig配置
     */
    public static void init(GalvolinRunConfig config) {
        // The instance is assigned before initManagers because that method reads manager fields
        // through instance.
        instance = new GalvolinController(config);
        instance.initManagers(config);
        // systemInfo is created after the managers are initialized, so manager init code cannot
        // rely on getSystemInfo.
        systemInfo = new SystemInfo(config.getContext());
        initBuglyUserData(appContext);
        // startService keeps StatService running on its own, while bindService with
        // BIND_AUTO_CREATE delivers the binder through statServiceConnection.
        if (EngineSettings.serviceEnabled) {
            appContext.startService(new Intent(appContext, StatService.class));
            appContext.bindService(new Intent(appContext, StatService.class), statServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The heartbeat is created with the context returned by ActivityManager, so the activity
        // manager must already be initialized.
        instance.heartBeat = new HeartBeatManager(GalvolinController.getInstance().getContext());
    }

    /**
     * 保存应用上下文并初始化基础组件
     * @param context 应用程序上下文
     */
    public static void preInit(final Application context) {
        // Stored before anything else because init, the toast and the helper initializers all read
        // appContext.
        GalvolinController.appContext = context;
        PackConfig.init(context);
        IdentifierUtil.initEntry(appContext);
        ContextInitializerHelper.init(GalvolinController.appContext);
        BuglyHelper.init(GalvolinController.appContext);
        ContextInitializer.init(GalvolinController.appContext);
        // Parses the run configuration from XML here only to take its host address into
        // EngineSettings.
        EngineSettings.hostAddress = GalvolinRunConfig.initFromXML(GalvolinController.appContext).getHostAddress();

    }

    /**
     * 分发释放事件并释放所有manager
     */
    public static void release() {
        // A second call, or a call before init, does nothing.
        if (instance != null) {
            // The release event is dispatched before the managers are released, so listeners can
            // still use them.
            instance.eventManager.dispatchEvent(new PlatformReleaseEvent());
            // Runs while instance is still set, because releaseManagers reads fields through it.
            instance.releaseManagers();
            instance = null;
        }
    }

    public static void setApplicationContext(Context context) {
        appContext = context;
    }

    public void closeProgressDialog() {
        // State 3 (closing) has no case, so a close request during closing does nothing.
        switch (progressState) {
            case 0:
                break;
            // The dialog is not on screen yet, so the dismiss is deferred to the onShow listener.
            case 1:
                pendingDismiss = true;
                break;
            case 2:
                dismissProgressDialog();
                break;
        }
    }

    /**
     * Truncates toward zero; e.g. density 2.75 and 10 dp gives 27.5, returned as 27.
     */
    public int dp2px(int dipValue) {
        return (int) (dipValue * density);
    }

    /**
     * Prefers the active activity and falls back to the ActivityManager's context when no activity
     * is active.
     */
    public Context getActiveContext() {
        Context ctx = getActivityManager().getActiveActivity();
        return ctx == null ? getContext() : ctx;

    }

    public ActivityManager getActivityManager() {
        return activityManager;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getCaptcha() {
        return captcha;
    }

    public String getChannelId() {
        return channelId;
    }

    public NetworkClient getClient() {
        return client;
    }

    /**
     * 返回 Activity
     * @return Activity
     */
    public Context getContext() {
        return getActivityManager().getContext();
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public ExceptionManager getExceptionManager() {
        return exceptionManager;
    }

    /**
     * Throws NullPointerException if the config supplied no extra attribute map.
     */
    public String getExtraAttribute(String key) {
        return this.extraAttributeMap.get(key);
    }

    public Map<String, String> getExtraAttributeMap() {
        return this.extraAttributeMap;
    }

    /**
     * Returns null for an unknown id.
     */
    public Order getOrderFromCache(String id) {
        return orderCache == null ? null : orderCache.get(id);
    }

    public String getPlatformId() {
        return platformId;
    }

    public JSONArray getRequestBadgeInfo() {
        return requestBadgeInfo;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public ShareManager getShareManager() {
        return shareManager;
    }

    public Boolean getShowLeft() {
        return showLeft;
    }

    public int getShowY() {
        return showY;
    }

    public StatisticManager getStatisticManager() {
        return statisticManager;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public ThirdPlatformManager getThirdPlatformManager() {
        return thirdPlatformManager;
    }

    public TrackManager getTrackManager() {
        return trackManager;
    }

    public int getUpdateBadgeViewCount() {
        return updateBadgeViewCount;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    @SuppressLint("NewApi")
    public boolean isActivityDestroyed(Activity activity) {
        // Activity.isDestroyed exists only from API 17, so older versions fall back to
        // isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        } else {
            return activity.isFinishing();
        }
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public boolean isThirdPlatform() {
        return thirdPlatform;
    }

    public void notifyGuestLoginSuccess(String userId, String phone, String token) {
        userSession.handleLoginSuccess(userId, token, phone, null, null);
        // The heartbeat starts only when ServerConfig.getHeartbeatClose() returns true; the same
        // check is used after normal and token logins.
        if (ServerConfig.getHeartbeatClose()) {
            sendHeart(userId);
        }
    }

    public void notifyNormalLoginSuccess(String mobileOrEmpty, String usernameOrEmpty, String password, String userId, String displayName, String loginToken) {
        userSession.handleLoginSuccess(userId, displayName, loginToken, null, null);
        // The mobile is recorded when it is non-empty; otherwise the user name is used.
        userSession.recordHistoryUserName(VerifyUtil.notEmpty(mobileOrEmpty) ? mobileOrEmpty : usernameOrEmpty);
        if (ServerConfig.getHeartbeatClose()) {
            sendHeart(userId);
        }

    }

    public void notifyRegisterSuccess(String userId, String displayName, String token) {
        // Registration only updates the session and never starts a heartbeat.
        userSession.notifyRegister(userId, displayName, token);
    }

    /**
     * token 登录成功
     * @param userId 用户id
     * @param displayName 显示名
     * @param loginToken token
     * @param tpName 第三方平台名
     * @param tpUserId 第三方用户id
     */
    public void notifyTokenLoginSuccess(String userId, String displayName, String loginToken, String tpName, String tpUserId) {
        userSession.handleLoginSuccess(userId, displayName, loginToken, tpName, tpUserId);
        if (ServerConfig.getHeartbeatClose()) {
            sendHeart(userId);
        }
    }

    public void post2MainThread(Runnable r) {
        mainHandler.post(r);
    }

    public void post2MainThreadDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    /**
     * Returns false while StatService is not bound.
     */
    public boolean postLifeStats(int action) {
        return statService == null ? false : statService.postLifecycleEvent(action);
    }

    /**
     * HashMap.put returns the order previously cached under the same id, or null.
     */
    public Order putOrderToCache(Order order) {
        return orderCache == null ? null : orderCache.put(order.getOrderId(), order);
    }

    /**
     * Sends a badge request only for a logged-in user outside third-platform mode. On success,
     * expired messages and messages already in the user's BadgeCache are dropped, the result and
     * its count are stored, and the floating badge window is shown on the main thread.
     */
    public void requestBadge() {
        if (!instance.thirdPlatform && instance.getUserSession().getActiveUser() != null) {
            new BadgeRequest() {

                @Override
                protected void onFailure(int code, String errorMessage) {
                }

                // JSONArray.remove exists only from API 19, hence the KITKAT requirement on this
                // callback.
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                protected void onSuccess(JSONObject object) throws JSONException {
                    Debug.e("GetBadgeInformationV1Request", "data" + object.getString("data"));
                    // The user may have logged out, or the controller been released, while the request ran.
                    if (GalvolinController.getInstance() == null || GalvolinController.getInstance().getUserSession().getActiveUser() == null) {
                        return;
                    }
                    if (GalvolinController.getInstance().getUserSession().getActiveUser() != null) {
                        this.addParam("user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
                        this.addParam("token", GalvolinController.getInstance().getUserSession().getActiveUser().getToken());
                    }

                    //删除过期消息
                    BadgeCache cache = new BadgeCache(GalvolinController.getInstance().getActiveContext());

                    Map<String, Object> map = cache.getItems(GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
                    //过滤以前查看过的消息
                    JSONArray array = object.getJSONArray("data");
                    // Expire times are in seconds and compared with the current epoch seconds;
                    // e.g. msg_expire_at 100 with now at 150 removes the message.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String msg_id = item.getString("msg_id");
                        long time = item.getLong("msg_expire_at");
                        // 每条消息最多移除一次
                        boolean removed = false;
                        if (time < (System.currentTimeMillis() / 1000)) {
                            array.remove(i);
                            // Stepping i back keeps the element that shifted into slot i from
                            // being skipped; e.g. removing A from [A, B] at i=0 makes the next
                            // pass read B at index 0.
                            i--;
                            removed = true;
                        }
                        // Each pass also removes cached items whose expire time has passed, and
                        // drops the current message if its msg_id matches a cached, previously
                        // seen item.
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (entry.getValue() != null) {
                                BadgeItem oldItem = (BadgeItem) entry.getValue();
                                if (Long.parseLong(oldItem.getExpireAt()) < (System.currentTimeMillis() / 1000)) {//判断是否已经过去，去掉过去的通知
                                    cache.remove(oldItem.getExpireAt());
                                }
                                if (!removed && msg_id.equals(oldItem.getMsgId())) {
                                    array.remove(i);
                                    i--;
                                    removed = true;
                                }
                            }
                        }
                    }
                    // The filtered array and its length are what the floating badge window uses
                    // for display.
                    GalvolinController.getInstance().setRequestBadgeInfo(array);
                    GalvolinController.getInstance().setUpdateBadgeViewCount(array.length());
                    // The window is shown on the main thread because this callback may run
                    // elsewhere.
                    GalvolinController.getInstance().post2MainThread(new Runnable() {

                        @Override
                        public void run() {
                            FloatingBadgeWindow.getInstance().show();
                        }
                    });
                }
            }.connect();
        }

    }

    /**
     * 关闭当前 Activity
     */
    public void requestExitContext() {
        Context ctx = getContext();
        if (ctx != null && ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            activity.finish();
        }

    }

    /**
     * 进入到提示页面
     */
    public void requestNotifyActivity(String json) {
        Debug.i("requestNotifyActivity");
        Intent intent = new Intent(instance.getContext(), NotifyActivity.class);
        intent.putExtra("data", json);
        instance.getContext().startActivity(intent);
    }

    public void requestNotify(int action) {
        Debug.i("requestNotify");
        // Asks the server for events tied to the given action; a non-empty data array opens
        // NotifyActivity with the array passed as a JSON string.
        BaseRequest request = new EventsRequest(action) {
            @Override
            protected void onFailure(int code, String errorMessage) {
                Debug.w(code + " " + errorMessage);
            }


            @Override
            protected void onSuccess(JSONObject object) {

                Debug.d("events" + object.toString());

                try {
                    // An empty array opens nothing; a missing or malformed data field is logged.
                    if (object.getJSONArray("data").length() > 0) {
                        requestNotifyActivity(object.getJSONArray("data").toString());
                    }
                } catch (JSONException e) {
                    Debug.w(e);
                }


            }
        };
        try {
            request.connect();
        } catch (Exception ex) {
            Debug.e(ex);
        }
    }

    /**
     * 开启心跳
     */
    public void sendHeart(String user_id) {
        // The id has the form appId:channelId:userId, e.g. a1:c2:u3, built from GalvolinPlatform
        // values rather than this object's fields.
        String id = GalvolinPlatform.getAppID() + ":" + GalvolinPlatform.getChannelID() + ":" + user_id;
        instance.heartBeat.start(id);
    }

    /**
     * Sends statistic action 2 immediately and tracks the OPEN event two seconds later.
     */
    public void sendOpenAction() {
        statisticManager.sendAction(2, null);
        // The delayed task checks the instance again because release may run during the 2000 ms
        // wait.
        GalvolinController.getInstance().post2MainThreadDelayed(new Runnable() {

            @Override
            public void run() {
                if (GalvolinController.getInstance() != null)
                    GalvolinController.getInstance().getTrackManager().trackEvent(
                            new TrackManager.TrackEvent("OPEN"));
            }
        }, 2000);

    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public synchronized void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public void setRequestBadgeInfo(JSONArray requestBadgeInfo) {
        this.requestBadgeInfo = requestBadgeInfo;
    }

    public void setShowLeft(Boolean showLeft) {
        this.showLeft = showLeft;
    }

    public void setShowY(int showY) {
        this.showY = showY;
    }

    public void setThirdPlatform(boolean thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }

    public void setUpdateBadgeViewCount(int updateBadgeViewCount) {
        this.updateBadgeViewCount = updateBadgeViewCount;
    }

    public void showProgressDialog(final Context context, String message) {
        // Only states 1 and 2 block a new show; states 0 and 3 let it proceed.
        if (progressState == 2 || progressState == 1)
            return;
        if (!VerifyUtil.notEmpty(message))
            message = GalvolinString.network_loading_loading;
        final String label = message;
        // State 1 is set on the calling thread before posting, so a second call made before the
        // posted task runs returns early.
        pendingDismiss = false;
        progressState = 1;
        post2MainThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that already exists is reused even though it was created for an earlier
                // context.
                if (null == progressDialog)
                    createProgressDialog(context);
                progressText.setText(label);
                // The show itself is posted again, so it runs in a later main-loop turn than the
                // text update.
                showProgressDialogOnMain();
            }
        });
    }

    public void showProgressDialog(String message) {
        try {
            // Picks the current activity, then the active activity, then getContext(); a
            // non-Activity result makes the cast throw, which is caught and logged below.
            Activity context = (Activity) (activityManager.getCurrentActivity() == null ? (activityManager
                    .getActiveActivity() == null ? getContext() : activityManager
                    .getActiveActivity()) : activityManager.getCurrentActivity());
            // Skips destroyed activities because a dialog needs a live activity window.
            if (context != null && !isActivityDestroyed(context))
                showProgressDialog(context, message);
        } catch (Exception ex) {
            Debug.w("showProgressDialog error");
            Debug.w(ex);
        }
    }

    public void showToast(final String message) {
        post2MainThread(new Runnable() {
            @Override
            public void run() {
                // A single Toast built with the application context is reused, so a new message
                // replaces the text of the one on screen rather than queueing another toast.
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                // The duration is set again on each call so every message shows for the short
                // length.
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(message);
                toast.show();
            }
        });
    }


}
