/*
 * An immutable payment result for PaymentHandler: a code, the order it concerns and a message.
 */
package com.galvolin.event;

import com.galvolin.entity.Order;

/**
 * code 0 paid, 1 payment left unpaid (closed), 2 failed.
 */
public class PaymentEvent {

    private final int code;
    private final Order order;
    private final String message;

    public PaymentEvent(int code, Order order, String message) {
        this.code = code;
        // GaveGamePaymentManagerImpl passes the order it looks up in the controller's cache by the
        // id PayActivity reported.
        this.order = order;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public Order getOrder() {
        return order;
    }

    public String getMessage() {
        return message;
    }
}
