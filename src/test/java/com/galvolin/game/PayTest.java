/*
 * Tests requestPay. pay() builds a fixed product request, passes payments::add as the callback,
 * waits for an activity to be started and opens it as PayActivity. The tests check the order id
 * and user id extras, and that the loaded page contains the js2java.payResult bridge. They also
 * check how payResult and closeDialog finish the page and what PaymentEvent the game gets.
 * LogTracker.received holds the names that were tracked, and it is cleared after login so only the
 * payment's entries count.
 */
package com.galvolin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.event.PaymentEvent;
import com.galvolin.manager.PaymentManager;
import com.galvolin.ui.pay.PayActivity;
import com.galvolin.utils.TR;
import com.gavegame.ads.track.LogTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PayTest extends SdkTestBase {

    /**
     * Filled by the requestPay callback in the order the events are delivered.
     */
    private final List<PaymentEvent> payments = new ArrayList<>();

    /** Job 11: order created, PayActivity shows its page, the page's paid result reaches the game and is tracked. */
    @Test
    public void payThroughPayPage() {
        String userId = initAndLogin("payer", "secret12").getUser().getUserId();
        LogTracker.received.clear();
        PayActivity page = pay();
        String orderId = server.lastOrderId();
        assertEquals(orderId, page.getIntent().getStringExtra("orderId"));
        assertEquals(userId, page.getIntent().getStringExtra("userId"));
        WebView web = page.findViewById(TR.id.gg_webview_payment);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("js2java.payResult"));
        // The server marks the order paid before the page reports the result.
        server.markPaid(orderId);
        page.payResult("{\"ret\":0,\"orderId\":\"" + orderId + "\"}"); // the page's js2java call
        // A ret of 0 finishes the page and gives the game code 0 with the same order id.
        assertTrue(page.isFinishing());
        assertEquals(0, payments.get(0).getCode());
        assertEquals(orderId, payments.get(0).getOrder().getOrderId());
        waitUntil(() -> LogTracker.received.contains("FINISH_ORDER"));
    }

    /** Job 11, paytype "2": the order request opens the page itself; a page off the server reports nothing;
     *  closing tells the game unpaid, untracked. */
    @Test
    public void closedPageIsUnpaid() {
        initAndLogin("payer", "secret12");
        server.setPaytype("2");
        LogTracker.received.clear();
        PayActivity page = pay();
        WebView web = page.findViewById(TR.id.gg_webview_payment);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // Navigating to a URL off the server. After that, payResult neither finishes the page nor
        // reports a payment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/pay");
        page.payResult("{\"ret\":0,\"orderId\":\"" + server.lastOrderId() + "\"}");
        assertFalse(page.isFinishing());
        assertTrue(payments.isEmpty());
        // Closing the page finishes it and gives the game code 1.
        page.closeDialog();
        assertTrue(page.isFinishing());
        assertEquals(1, payments.get(0).getCode());
        // Allows time for a late FINISH_ORDER before checking that none was tracked.
        idle(200);
        assertFalse(LogTracker.received.contains("FINISH_ORDER"));
    }

    /** An order answer without extra_data still opens the pay page. */
    @Test
    public void orderWithoutExtraDataOpensPage() {
        initAndLogin("payer", "secret12");
        // With a null paytype, the test passes as long as pay() can open the pay page.
        server.setPaytype(null);
        pay();
    }

    private PayActivity pay() {
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId("gems_100");
        request.setProductName("100 gems");
        request.setAmount(6f);
        request.setCount(1);
        GalvolinPlatform.requestPay(game, request, payments::add);
        // Polls until requestPay has started an activity, which startNext then opens as
        // PayActivity.
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return startNext(PayActivity.class);
    }
}
