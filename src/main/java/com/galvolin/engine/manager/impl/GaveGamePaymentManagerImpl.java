package com.galvolin.engine.manager.impl;

import android.content.Context;
import android.content.Intent;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.entity.Order;
import com.galvolin.event.PaymentEvent;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.CreateOrderRequest;
import com.galvolin.ui.pay.PayActivity;

import org.json.JSONObject;

/**
 * The SDK's own payment: the order is created on the server and paid on PayActivity's page.
 */
public class GaveGamePaymentManagerImpl extends AbstractPaymentManager {

    @Override
    protected void doPay(final PaymentRequest request) {
        new CreateOrderRequest("galvolin", request) {
            @Override
            protected void onCreateOrderSuccess(String orderId, JSONObject extraJo) {
                toGaveGamePaymentActivity(request, orderId);
            }

            @Override
            protected void onCreateOrderFailed(int code, String reason) {
                notifyPayFailed();
            }
        }.connect();
    }

    /**
     * Also called by CreateOrderRequest on a fresh instance, which has no activity of its own:
     * the active context opens the page then.
     */
    public void toGaveGamePaymentActivity(PaymentRequest request, String orderId) {
        GalvolinController controller = GalvolinController.getInstance();
        controller.putOrderToCache(new Order(request, orderId));
        Context context = getActivityContext() == null ? controller.getActiveContext() : getActivityContext();
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("userId", controller.getUserSession().getActiveUser().getUserId());
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    /**
     * PayActivity's 0 (paid) gives PaymentEvent 0 and the FINISH_ORDER track, 5 (closed) gives 1,
     * anything else 2.
     */
    @Override
    public void notifyActivityPayResult(int resultCode, String orderId, String message) {
        GalvolinController controller = GalvolinController.getInstance();
        int code = resultCode == 0 ? 0 : resultCode == 5 ? 1 : 2;
        controller.getEventManager().dispatchEvent(new PaymentEvent(code, controller.getOrderFromCache(orderId), message));
        if (resultCode == 0) {
            controller.getTrackManager().trackEvent(
                    new TrackManager.TrackEvent("FINISH_ORDER").setExtraParams("orderId", orderId));
        }
    }
}
