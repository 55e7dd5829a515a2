package com.galvolin.entity;

import com.galvolin.manager.PaymentManager;

/**
 * A created order: the game's payment request under the server's order id.
 */
public class Order {

    private final PaymentManager.PaymentRequest paymentRequest;
    private final String orderId;

    public Order(PaymentManager.PaymentRequest paymentRequest, String orderId) {
        this.paymentRequest = paymentRequest;
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
