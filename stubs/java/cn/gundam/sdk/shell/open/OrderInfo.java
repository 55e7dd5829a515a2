// Stand-in for the channel SDK's (cn.gundam.sdk.shell) order result; the real SDK is not available.
package cn.gundam.sdk.shell.open;

/** What events 7 and 8 carry about the order that pay was given. */
public class OrderInfo {
    private final String orderId;
    private final String orderAmount;

    public OrderInfo(String orderId, String orderAmount) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }
}
