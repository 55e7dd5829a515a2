/*
 * Robolectric tests that drive the SDK end to end against the base class's test server. They check
 * what reaches the channel SDK, the request parameters and the ad tracker. The first test sets the
 * extraSDK attribute and walks one session through init, login, role update, identity check, two
 * payments, logout and exit. The second turns on the OAID meta-data flag and checks the id sent
 * with requests. The third pays through the order page and follows the tracker events. events
 * collects callbacks from the game-facing handlers, and last picks out the newest one of a type.
 */
package com.galvolin.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.webkit.WebView;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinApplication;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.sdkproxy.UCPlatformProxy;
import com.galvolin.engine.track.OrderCheckTask;
import com.galvolin.event.ExitEvent;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.UserManager;
import com.galvolin.ui.SplashActivity;
import com.galvolin.ui.pay.PayActivity;
import com.galvolin.utils.IdentifierUtil;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.TR;
import com.gavegame.ads.track.LogTracker;

import cn.uc.gamesdk.UCGameSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class ChannelStandInTest extends SdkTestBase {

    /**
     * Holds payment, identity, logout and exit callbacks, apart from loginEvents, which the base
     * class fills.
     */
    private final List<Object> events = new ArrayList<>();

    /** Job 26: with extraSDK UC every platform call runs through the channel SDK's stand-in. */
    @Test
    public void channelProxyRunsThroughChannelSdk() throws Exception {
        GalvolinApplication.getDeviceOpenStatue = false; // a splash earlier in this JVM may have set it
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The config is read from the app's XML, and extraSDK is set before the controller is
        // built from it, so init picks the channel proxy.
        GalvolinRunConfig config = GalvolinRunConfig.initFromXML(game);
        config.getExtraAttributeMap().put("extraSDK", "UC");
        GalvolinController.init(config);
        // The test calls the config overload of init itself rather than initPlatform, so the
        // edited config is the one used; it sets the current activity first.
        GalvolinController.getInstance().getActivityManager().setCurrentActivity(game);
        List<Integer> status = new ArrayList<>();
        GalvolinPlatform.init(config, status::add);
        waitUntil(() -> !status.isEmpty());
        assertEquals(GalvolinPlatform.PlatformInitCompleteCallback.SUCCESS, (int) status.get(0));
        assertTrue(GalvolinPlatform.getInstance() instanceof UCPlatformProxy);

        // No login screen is opened; the test only waits for the handler to be called through the
        // channel path.
        GalvolinPlatform.requestLogin(game, loginRecorder());
        waitUntil(() -> !loginEvents.isEmpty());
        UserLoginEvent login = (UserLoginEvent) loginEvents.get(0);
        // The channel token comes from the last third-party login request the server saw. Its
        // second dot-separated part must equal the user's third-platform id; for example, "a.b.c"
        // gives "b".
        Map<String, String> tp = server.lastParams("/api/usercenter/logintp");
        String token = tp.get("access_token");
        assertEquals("uc_v2", tp.get("tp_name"));
        assertEquals(0, login.getCode());
        assertEquals(token.split("\\.")[1], login.getUser().getThirdPlatformUserId());

        UserManager.GameUserInfo role = new UserManager.GameUserInfo();
        role.setGameUserId("r1");
        role.setGameUserLevel("3");
        role.setGameRoleCreateAt("1500000000123");
        GalvolinPlatform.updateGameUserInfo(role);
        // The role creation time is given in milliseconds and reaches the channel SDK in seconds,
        // so 1500000000123 becomes 1500000000 with the trailing 123 dropped.
        assertEquals(1500000000L, UCGameSdk.defaultSdk().getLastRoleData().get("roleCTime"));

        GalvolinPlatform.Identity(game, events::add);
        waitUntil(() -> server.lastParams("/api/adult/check") != null);
        // The identity check must send the same channel token as tp_token.
        assertEquals(token, server.lastParams("/api/adult/check").get("tp_token"));

        PaymentManager.PaymentRequest pay = new PaymentManager.PaymentRequest();
        pay.setProductId("p1");
        pay.setAmount(6);
        pay.setGameUserId("r1");
        // One handler serves both payments, so their results land in events in call order.
        PaymentHandler payments = events::add;
        GalvolinPlatform.requestPay(game, pay, payments);
        waitUntil(() -> events.stream().anyMatch(e -> e instanceof PaymentEvent));
        // With the channel order not yet paid, the first payment reports code 1; once
        // setPaidForTest(true) is on, the second reports 0.
        assertEquals(1, this.<PaymentEvent>last(PaymentEvent.class).getCode());
        UCGameSdk.setPaidForTest(true); // the channel's order done (event 7)
        GalvolinPlatform.requestPay(game, pay, payments);
        waitUntil(() -> events.stream().filter(e -> e instanceof PaymentEvent).count() == 2);
        // The flag is switched back before the assertion, so a failure does not leave the channel
        // SDK marked as paid.
        UCGameSdk.setPaidForTest(false);
        assertEquals(0, this.<PaymentEvent>last(PaymentEvent.class).getCode());

        GalvolinPlatform.requestLogout(events::add);
        waitUntil(() -> events.stream().anyMatch(e -> e instanceof UserLogoutEvent));
        assertEquals(0, this.<UserLogoutEvent>last(UserLogoutEvent.class).getCode());

        GalvolinPlatform.exit(game, events::add);
        // exit shows a confirmation dialog, and the positive button is what leads to ExitEvent
        // code 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> events.stream().anyMatch(e -> e instanceof ExitEvent));
        assertEquals(0, this.<ExitEvent>last(ExitEvent.class).getCode());
    }

    /** Issue 9: with the OAID switch on, requests carry the identifier SDK's id. */
    @Test
    public void oaidSwitchPutsIdOnRequests() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag goes into the package meta-data before onApplicationCreate, so it is in place
        // when startup runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
            .applicationInfo.metaData.putInt("GG_OAID_CONGIF", 1);
        GalvolinPlatform.onApplicationCreate(app);
        Robolectric.buildActivity(SplashActivity.class).create();
        try {
            initPlatform();
            // The id that the identifier SDK saved in its preferences must match the oaid
            // parameter of the version request.
            String oaid = app.getSharedPreferences("mdid_stand_in", 0).getString("oaid", null);
            assertNotNull(oaid);
            assertEquals(oaid, server.lastParams("/api/sdk/version").get("oaid"));
        } finally {
            // The finally block clears the static oaid and the flag even when an assertion fails,
            // so later tests run with OAID off.
            IdentifierUtil.getInstance().oaid = null;
            PackConfig.oaidConfig = 0;
        }
    }

    /** Issue 9: a paid order page reports FINISH_ORDER to the configured tracker. */
    @Test
    public void finishedOrderReachesTracker() {
        initAndLogin("buyer", "secret1");
        PaymentManager.PaymentRequest pay = new PaymentManager.PaymentRequest();
        pay.setProductId("p1");
        pay.setAmount(6);
        GalvolinPlatform.requestPay(game, pay, events::add);
        // PayActivity is started only after the server holds an order id and the controller has
        // cached that same order.
        waitUntil(() -> server.lastOrderId() != null
            && GalvolinController.getInstance().getOrderFromCache(server.lastOrderId()) != null);
        PayActivity page = startNext(PayActivity.class);
        // the page reports once it is shown from the server
        WebView web = page.findViewById(TR.id.gg_webview_payment);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // LogTracker.received is static and outlives single tests, so counting starts from its
        // current size.
        int before = LogTracker.received.size();
        // The page callback with ret 0 for this order should produce FINISH_ORDER and a
        // PaymentEvent with code 0.
        page.payResult("{\"ret\":0,\"orderId\":\"" + server.lastOrderId() + "\"}");
        waitUntil(() -> LogTracker.received.size() > before);
        assertEquals("FINISH_ORDER", LogTracker.received.get(before));
        assertEquals(0, this.<PaymentEvent>last(PaymentEvent.class).getCode());
        // The first status check comes due once the server has the order paid: PURCHASE follows.
        DelayQueue<OrderCheckTask> checks = ReflectionHelpers.getField(GalvolinController.getInstance().getTrackManager(), "delayQueue");
        OrderCheckTask queued = checks.iterator().next();
        // The queued check is removed before markPaid, so it cannot run against an unpaid order. A
        // new check for the same id is put only after the server records the payment.
        checks.clear();
        assertEquals(server.lastOrderId(), queued.getOrderId());
        server.markPaid(server.lastOrderId());
        checks.put(new OrderCheckTask(queued.getOrderId(), 1, 0, TimeUnit.SECONDS));
        waitUntil(() -> LogTracker.received.contains("PURCHASE"));
    }

    @SuppressWarnings("unchecked")
    private <T> T last(Class<T> type) {
        Object found = null;
        for (Object e : events) if (type.isInstance(e)) found = e;
        return (T) found;
    }
}
