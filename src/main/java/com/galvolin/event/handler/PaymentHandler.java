/*
 * Handler interface whose one method is marked with Handle for PaymentEvent.
 */
package com.galvolin.event.handler;

import com.galvolin.event.PaymentEvent;
import com.galvolin.event.Handle;

public interface PaymentHandler extends EventHandler {

    @Handle(PaymentEvent.class)
    void onPayment(PaymentEvent event);
}
