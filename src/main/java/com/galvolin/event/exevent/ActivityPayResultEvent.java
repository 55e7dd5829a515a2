/*
 * Carries PayActivity's raw result code, order id and message. notifyActivityPayResult takes the
 * same three values and maps them to PaymentEvent codes: 0 stays 0, 5 becomes 1, and any other
 * value, e.g. 3, becomes 2.
 */
package com.galvolin.event.exevent;

/**
 * PayActivity's result: 0 paid, 5 closed, anything else failed.
 */
public class ActivityPayResultEvent {

    private final int resultCode;
    private final String orderId;
    private final String message;

    public ActivityPayResultEvent(int resultCode, String orderId, String message) {
        this.resultCode = resultCode;
        this.orderId = orderId;
        this.message = message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMessage() {
        return message;
    }
}
