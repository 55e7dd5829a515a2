/*
 * Payment base class. requestPay registers the caller's handler and the internal result handler on
 * the controller's event manager, records the activity and then hands the request to the
 * subclass's doPay. A PayActivity result dispatched as ActivityPayResultEvent goes through
 * payResultHandler to notifyActivityPayResult.
 */
package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.Handle;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.exevent.ActivityPayResultEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.manager.PaymentManager;

public abstract class AbstractPaymentManager implements PaymentManager {

    private Activity activityContext;

    /**
     * Registered with the first payment request, so PayActivity's result reaches the manager
     * that asked for it.
     */
    private final EventHandler payResultHandler = new EventHandler() {
        // The method is private; EventManagerImpl still calls it, because it makes annotated
        // methods accessible.
        @Handle(ActivityPayResultEvent.class)
        private void onPayResult(ActivityPayResultEvent event) {
            notifyActivityPayResult(event.getResultCode(), event.getOrderId(), event.getMessage());
        }
    };

    protected abstract void doPay(PaymentRequest request);

    public abstract void notifyActivityPayResult(int resultCode, String orderId, String message);

    /**
     * The activity of the last payment request.
     */
    protected Activity getActivityContext() {
        return activityContext;
    }

    @Override
    public void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler) {
        // Both handlers are registered before doPay, so an event dispatched during doPay already
        // reaches them.
        GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
        GalvolinController.getInstance().getEventManager().registerEventHandler(payResultHandler);
        // Overwritten on each request; subclasses read it through getActivityContext.
        activityContext = activity;
        doPay(request);
    }

    protected void notifyPayFailed() {
        // Sends a failure PaymentEvent with code 2 and no further data to every registered
        // handler.
        GalvolinController.getInstance().getEventManager().dispatchEvent(new PaymentEvent(2, null, null));
    }
}
