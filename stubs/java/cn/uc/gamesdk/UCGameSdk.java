// Stand-in for the channel SDK's entry point (cn.uc.gamesdk.UCGameSdk, a sign-in and billing SDK that is not
// available here). No UI except the exit question; outcomes go to the registered receivers on the main thread.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final String TAG = "UCGameSdkStandIn";
    private static final UCGameSdk instance = new UCGameSdk();
    private static boolean paidForTest;

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private boolean initialized;
    private String sid;
    private SDKParams lastRoleData;

    public static UCGameSdk defaultSdk() {
        return instance;
    }

    /** Test hook: with true, pay answers "order done" (7) instead of "pay left" (8). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Init succeeds (1) with an Activity and game parameters holding a game id, else fails (2). */
    public void initSdk(Activity activity, SDKParams params) {
        Object game = params == null ? null : params.get("gameParams");
        Log.i(TAG, "initSdk " + params);
        initialized = activity != null && game instanceof ParamInfo && ((ParamInfo) game).getGameId() > 0;
        if (initialized) {
            post(1, null);
        } else {
            post(2, "gameParams without a game id");
        }
    }

    /**
     * Signs in the device's channel account and answers 4 with a session token
     * "uc.&lt;accountId&gt;.&lt;session&gt;", which the server stand-in verifies for tp_name uc_v2.
     */
    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialized) {
            throw new AliNotInitException();
        }
        SharedPreferences prefs = activity.getSharedPreferences("uc_stand_in", Activity.MODE_PRIVATE);
        String accountId = prefs.getString("account_id", null);
        if (accountId == null) {
            accountId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            prefs.edit().putString("account_id", accountId).commit();
        }
        sid = "uc." + accountId + "." + UUID.randomUUID().toString().replace("-", "");
        post(4, sid);
    }

    /** Ends the session (13), or fails (14) when nobody is signed in. */
    public void logout(Activity activity, SDKParams params) {
        if (sid == null) {
            post(14, null);
        } else {
            sid = null;
            post(13, null);
        }
    }

    /** Asks the player: confirming answers 15, anything else 16. */
    public void exit(Activity activity, SDKParams params) {
        final boolean[] answered = {false};
        new AlertDialog.Builder(activity)
            .setMessage("Exit the game?")
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answered[0] = true;
                    post(15, null);
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!answered[0]) {
                        post(16, null);
                    }
                }
            })
            .show();
    }

    /** Needs a signed-in session and the order's cpOrderId, amount and sign; answers 8 unless a test set paid. */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialized || sid == null) {
            throw new AliNotInitException();
        }
        if (params.get("cpOrderId") == null || params.get("amount") == null || params.get("sign") == null) {
            throw new IllegalArgumentException("pay needs cpOrderId, amount and sign: " + params);
        }
        Log.i(TAG, "pay " + params);
        post(paidForTest ? 7 : 8, new OrderInfo());
    }

    public void submitRoleData(Activity activity, SDKParams params) {
        Log.i(TAG, "submitRoleData " + params);
        lastRoleData = params;
    }

    /** Test hook: the parameters of the last submitRoleData call. */
    public SDKParams getLastRoleData() {
        return lastRoleData;
    }

    /**
     * Calls, on the main thread, each registered receiver's methods marked with the event number,
     * passing arg to those that take a parameter.
     */
    private void post(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    for (Method m : receiver.getClass().getDeclaredMethods()) {
                        Subscribe s = m.getAnnotation(Subscribe.class);
                        if (s == null || s.event() != event) {
                            continue;
                        }
                        try {
                            m.setAccessible(true);
                            if (m.getParameterTypes().length == 0) {
                                m.invoke(receiver);
                            } else {
                                m.invoke(receiver, arg);
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "event " + event + " to " + m, e);
                        }
                    }
                }
            }
        });
    }
}
