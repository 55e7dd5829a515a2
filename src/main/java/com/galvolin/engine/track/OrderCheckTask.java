/*
 * Holds an order id and a retry count, with a due time on the System.nanoTime clock. getDelay
 * counts down to that due time, and compareTo orders tasks by their remaining delay, so the task
 * due soonest sorts first.
 */
package com.galvolin.engine.track;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * An order status check that TrackManagerImpl's DelayQueue hands out once its delay has passed.
 */
public class OrderCheckTask implements Delayed {

    private final String orderId;
    private final int retryCount;
    private final long dueNanos;

    public OrderCheckTask(String orderId, int retryCount, long delay, TimeUnit unit) {
        this.orderId = orderId;
        this.retryCount = retryCount;
        // Fixed at construction: a delay of 5 SECONDS puts the due time 5,000,000,000 ns after
        // now.
        this.dueNanos = System.nanoTime() + unit.toNanos(delay);
    }

    public String getOrderId() {
        return orderId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Goes negative once the task is due, which is when a DelayQueue releases it.
        return unit.convert(dueNanos - System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        return Long.compare(getDelay(TimeUnit.NANOSECONDS), other.getDelay(TimeUnit.NANOSECONDS));
    }
}
