/*
 * Exercises the network request classes against the test server. Each test builds an anonymous
 * request whose callbacks format their outcome as a string, then connects it and compares that
 * string. Every callback goes through put, which asserts it runs on the main looper's thread and
 * appends to got; call polls until got has an entry and removes the oldest, so results are used up
 * one at a time in order. A GetDeviceOpenStatusRequest's result is already in got when its
 * constructor returns, so it is read without call.
 */
package com.galvolin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.manager.PaymentManager;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Requests against the stand-in server: codec, the base request's branches and the request families. */
public class NetworkRequestTest extends SdkTestBase {

    /**
     * Callback outcomes in arrival order; each call or direct remove takes the oldest.
     */
    private final List<String> got = new ArrayList<>();

    /** Connects and returns what the callback recorded, checking it ran on the main thread. */
    private String call(BaseRequest request) {
        request.connect();
        waitUntil(() -> !got.isEmpty());
        return got.remove(0);
    }

    private void put(String s) {
        assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
        got.add(s);
    }

    /**
     * Returns the logout outcome as "ok" or as "code message".
     */
    private String logout(String userId, String token) {
        return call(new LogoutRequest(userId, token) {
            protected void onLogoutSuccess() { put("ok"); }
            protected void onLogoutFailed(int code, String msg) { put(code + " " + msg); }
        });
    }

    /**
     * Wraps a plain GalvolinRequest so that its result code and data msg can be compared with
     * those of a bare BaseRequest on the same path.
     */
    private BaseRequest raw(String path) {
        GalvolinRequest r = new GalvolinRequest();
        r.setRequestAddress(NetworkUtil.getBaseUrl() + path);
        r.setResponse(result -> put(result.getCode() + " " + result.getData().optString("msg")));
        return r;
    }

    /**
     * A bare BaseRequest that records the raw body on success.
     */
    private BaseRequest page(String path) {
        return new BaseRequest(NetworkUtil.getBaseUrl() + path) {
            protected void onSuccess(String body) { put(body); }
            protected void onError(int code, String msg) { put(code + " " + msg); }
        };
    }

    @Test
    public void codecCarriesParamsIntactAndBadSignIsRefused() {
        initPlatform();
        // The user id and token contain spaces, &, =, +, /, %, non-ASCII letters and quotes, and
        // the server records them unchanged, so the parameter codec round-trips them; the unknown
        // session still gets -106.
        assertEquals("-106 login expired", logout("u 1&a=中文+/%", "t\"{}"));
        assertEquals("u 1&a=中文+/%", server.lastParams("/api/usercenter/logout").get("user_id"));
        assertEquals("t\"{}", server.lastParams("/api/usercenter/logout").get("login_token"));
        assertEquals(GalvolinController.getInstance().getAppId(), server.lastParams("/api/usercenter/logout").get("app_id"));
        // Once the server holds a different key for the app, the client's signature no longer
        // matches, giving -102.
        server.addApp(GalvolinController.getInstance().getAppId(), "another-key");
        assertEquals("-102 bad sign", logout("1", "t"));
    }

    @Test
    public void baseRequestFailureBranches() {
        initPlatform();
        // The same privacy page gives code 4 through GalvolinRequest but its body through a bare
        // BaseRequest, while the pay select path with no parameters gives code 5.
        assertEquals("4 " + GalvolinString.network_error_handling, call(raw("/privacy/privacy")));
        assertTrue(call(page("/privacy/privacy")).contains("Privacy policy"));
        assertEquals("5 " + GalvolinString.network_not_available, call(page("/mobile/pay/select")));
        // With the server stopped, every family reports the network as unavailable, but the codes
        // differ: 5 for the base and device-status requests, -1 for the version check.
        server.stop();
        assertEquals("5 " + GalvolinString.network_not_available, call(raw("/api/usercenter/event_report")));
        assertEquals("-1 " + GalvolinString.network_not_available, call(version()));
        new GetDeviceOpenStatusRequest(game) {
            protected void onGetDeviceOpenStatusRequestSuccess(JSONObject data) { put("ok " + data); }
            protected void onGetDeviceOpenStatusRequestFailed(int code, String msg) { put(code + " " + msg); }
        };
        assertEquals("5 " + GalvolinString.network_not_available, got.remove(0));
    }

    private VersionCheckRequest version() {
        return new VersionCheckRequest() {
            protected void onLatestVersion(JSONObject answer) { put("latest " + answer.optJSONObject("data").optInt("new_version")); }
            protected void onNewVersion(JSONObject a) {
                JSONObject d = a.optJSONObject("data");
                put("new " + d.optInt("version_code") + " " + d.optString("version_name") + " " + d.optString("download_url") + " " + d.optLong("size"));
            }
            protected void onCheckFailed(int code, String msg) { put(code + " " + msg); }
        };
    }

    @Test
    public void versionCheckOffersNewerVersionAndAppliesOnlineSettings() {
        initPlatform();
        // With no version offered, the answer reaches onLatestVersion with new_version 0.
        assertEquals("latest 0", call(version()));
        // Integer.MAX_VALUE as the version code is newer than any installed version, so
        // onNewVersion receives the offered fields.
        server.offerVersion(Integer.MAX_VALUE, "9.9", "http://x.test/a.apk", 1234, "new");
        server.setHeartbeat(true, 30);
        assertEquals("new " + Integer.MAX_VALUE + " 9.9 http://x.test/a.apk 1234", call(version()));
        // The same version answer also carries the heartbeat settings, which end up stored in
        // ServerConfig.
        assertTrue(ServerConfig.getHeartbeatClose());
        assertEquals(30, ServerConfig.getHeartbeatTime());
        server.setDeviceOpenStatus("0");
        new GetDeviceOpenStatusRequest(game) {
            protected void onGetDeviceOpenStatusRequestSuccess(JSONObject data) { put(data.optString("deviceOpenStatus")); }
            protected void onGetDeviceOpenStatusRequestFailed(int code, String msg) { put(code + " " + msg); }
        };
        assertEquals("0", got.remove(0));
    }

    @Test
    public void orderCheckPayPageAndLogout() {
        User user = initAndLogin("netuser", "secret1").getUser();
        PaymentManager.PaymentRequest req = new PaymentManager.PaymentRequest();
        req.setProductId("gem10");
        req.setProductName("Gems");
        req.setProductDescription("10 gems");
        req.setAmount(6);
        call(new CreateOrderRequest("alipay", req) {
            protected void onCreateOrderSuccess(String orderId, JSONObject extra) { put(orderId); }
            protected void onCreateOrderFailed(int code, String reason) { put(code + " " + reason); }
        });
        String orderId = server.lastOrderId();
        // The check reports the status, the amount 6 set above as 6.00, and the product id, name
        // and description; the status goes from 0 to 100 once the server marks the order paid.
        assertEquals("0 6.00 gem10 Gems 10 gems", checkOrder(orderId));
        server.markPaid(orderId);
        assertEquals("100 6.00 gem10 Gems 10 gems", checkOrder(orderId));
        assertEquals("-107 order not found", checkOrder("nope"));

        assertTrue(paySelect(user.getUserId(), orderId).contains("Gems 6.00"));
        // User id "0" gets code 5 instead of the pay page.
        assertEquals("5 " + GalvolinString.network_not_available, paySelect("0", orderId));

        assertEquals("ok", logout(user.getUserId(), user.getToken()));
        // Logging out a second time with the same token gets -106, because the session has already
        // ended.
        assertEquals("-106 login expired", logout(user.getUserId(), user.getToken()));
    }

    private String checkOrder(String orderId) {
        return call(new CheckOrderRequest(orderId, null) {
            protected void onCheckOrderSuccess(JSONObject d) {
                put(d.optString("status") + " " + d.optString("amount") + " " + d.optString("product_id") + " "
                        + d.optString("product_name") + " " + d.optString("product_description"));
            }
            protected void onCheckOrderFailed(int code, String msg) { put(code + " " + msg); }
        });
    }

    private String paySelect(String userId, String orderId) {
        return call(new PaymentSelectRequest(userId, orderId) {
            protected void onSelectSuccess(String html) { put(html); }
            protected void onSelectFailed(int code, String msg) { put(code + " " + msg); }
        });
    }

    @Test
    public void noticesReportsAndCaptcha() {
        initAndLogin("noticeuser", "secret1");
        server.addNotice(3, 42, "Hello", "Maintenance", true, false);
        // EventsRequest(3) returns notice 42, which was added under 3; the callback prints just
        // its id when exactly one notice comes back, and the whole answer otherwise.
        assertEquals("[42]", call(new EventsRequest(3) {
            protected void onSuccess(JSONObject a) { put(a.optJSONArray("data").length() == 1 ? "[" + a.optJSONArray("data").optJSONObject(0).optInt("id") + "]" : a.toString()); }
            protected void onFailure(int code, String msg) { put(code + " " + msg); }
        }));
        assertEquals("42", call(new EventReporter(42) {
            protected void onReportResult(JSONObject d) { put(d.optString("event_id")); }
            protected void onReportFailed(int code, String msg) { put(code + " " + msg); }
        }));
        // The server's list of reported events holds only 42.
        assertEquals("[42]", server.getReportedEvents().toString());

        String challenge = server.captchaFor(GalvolinController.getInstance().getSystemInfo().udid);
        assertEquals("ok", captcha(challenge));
        // A captcha works only once: reusing it gives -109, with the message both in the data's
        // msg and as the failure message.
        assertEquals("-109 wrong captcha wrong captcha", captcha(challenge));
    }

    private String captcha(String data) {
        return call(new CaptchaRequest(data) {
            protected void onCaptchaSuccess(JSONObject d) { put("ok"); }
            protected void onCaptchaFailed(int code, JSONObject d, String msg) { put(code + " " + d.optString("msg") + " " + msg); }
        });
    }
}
