/*
 * Passes tracking events to reflection-loaded trackers and, for finished orders, polls the order
 * status on a delay queue so that a confirmed payment is reported as a PURCHASE event. init builds
 * the trackers from the run config and, only when at least one exists, creates the queue and a
 * worker thread that takes due tasks and sends a check request for each. A FINISH_ORDER event
 * queues a first check after 120 seconds, and each unpaid or failed check requeues with retry
 * counts 2 and 3 (300 and 600 seconds). After the third check nothing more is queued. release
 * interrupts the worker and waits up to five seconds.
 */
package com.galvolin.engine.track;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.CheckOrderRequest;
import com.galvolin.utils.Debug;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TrackManagerImpl implements TrackManager {

    public static final String TRACKER_LOG_TITLE = "TrackManager";
    private List<Tracker> trackerList = new ArrayList<>();
    /**
     * Stays null until init finds at least one tracker, and putOrderStatusCheckTask tests it for
     * that reason.
     */
    private DelayQueue<OrderCheckTask> delayQueue;
    private DelayQueueThread delayQueueThread;
    /**
     * Unit applied to every delay from getDelayTime, so 120 means 120 seconds.
     */
    public static final TimeUnit DEFAULT_DELAY_QUEUE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Maps a retry count of 1, 2 or 3 to 120, 300 or 600 seconds. Callers pass only these counts,
     * because the guards in the check callbacks stop requeuing once a task's count has reached 3.
     */
    private long getDelayTime(int retryCount){
        Long delayTime = null;
        switch (retryCount){
            case 1:
                delayTime = 120L; // 120
                break;
            case 2:
                delayTime = 300L; // 300
                break;
            case 3:
                delayTime = 600L; // 600
                break;
        }
        return delayTime;
    }

    /**
     * Does nothing when init created no queue, which happens when no tracker was configured, so no
     * order checks run in that case.
     */
    private void putOrderStatusCheckTask(String orderId, int retryCount, long delayTime){
        if(delayQueue != null){
            OrderCheckTask task = new OrderCheckTask(orderId, retryCount, delayTime, DEFAULT_DELAY_QUEUE_TIME_UNIT);
            delayQueue.put(task);
        }
    }

    private void requestOrderCheck(final OrderCheckTask orderCheckTask){
        new CheckOrderRequest(orderCheckTask.getOrderId(), null) {
            @Override
            protected void onCheckOrderSuccess(JSONObject jo) {
                String orderStatus = jo.optString("status");
                // Only the status strings "100" and "1000" count as a completed order. Any other
                // value, including a missing status (optString yields ""), takes the retry branch.
                if(orderStatus.equals("100") || orderStatus.equals("1000")){
                    // 订单完成
                    Debug.i("Order " + orderCheckTask.getOrderId() + " finished Payment .");
                    TrackManager.TrackEvent trackEvent = new TrackManager.TrackEvent("PURCHASE");
                    trackEvent
                            .setExtraParams("amount", jo.optString("amount"))
                            .setExtraParams("product_id", jo.optString("product_id"))
                            .setExtraParams("product_name", jo.optString("product_name"))
                            .setExtraParams("product_description", jo.optString("product_description"));
                    // This goes through this class's own trackEvent, so every tracker receives
                    // PURCHASE; the event name is not FINISH_ORDER, so no new check is queued.
                    trackEvent(trackEvent);
                } else {
                    // 订单未完成 下次检查
                    Debug.i("Order " + orderCheckTask.getOrderId() + " not finished .");
                    int retryCount = orderCheckTask.getRetryCount() + 1;
                    // The guard tests the old count. A task with count 1 is requeued as 2 with 300
                    // s and count 2 as 3 with 600 s, while count 3 is dropped, so one order is
                    // checked at most three times.
                    if(orderCheckTask.getRetryCount() < 3){
                        putOrderStatusCheckTask(orderCheckTask.getOrderId(), retryCount, getDelayTime(retryCount));
                    }
                }
            }

            @Override
            protected void onCheckOrderFailed(int code, String msg) {
                Debug.e("Order " + orderCheckTask.getOrderId() + " checked failed ");
                // The same retry rule as an unpaid status applies, so a failed request and an
                // unfinished order use the same three-check limit.
                int retryCount = orderCheckTask.getRetryCount() + 1;
                if(orderCheckTask.getRetryCount() < 3){
                    putOrderStatusCheckTask(orderCheckTask.getOrderId(), retryCount, getDelayTime(retryCount));
                }
            }

        }.connect();
    }

    @Override
    public void init(GalvolinRunConfig runConfig) {
        // initTracker throws on any bad entry, so init aborts before the queue and the worker
        // thread are created.
        for(TrackerConfig trackerConfig:runConfig.getTrackerList()){
            initTracker(trackerConfig);
        }

        if (trackerList.size() > 0) {
            delayQueue = new DelayQueue<>();
            delayQueueThread = new DelayQueueThread();
            delayQueueThread.start();
        }
    }

    /**
     * Worker that blocks in take until some task's delay has expired. An interrupt ends the loop
     * through InterruptedException, which is how shutdown stops it.
     */
    private class DelayQueueThread extends Thread{

        @Override
        public void run() {
            try {
                while (true){
                    OrderCheckTask orderCheckTask = delayQueue.take();
                    Debug.e("DelayQueue take Element , Order is " + orderCheckTask.getOrderId());
                    // Each check request is issued from this worker thread, one task at a time in
                    // expiry order.
                    requestOrderCheck(orderCheckTask);
                }
            } catch (InterruptedException e) {
                Debug.e(e);
            }
        }

        protected void shutdown() {
            interrupt();
            try {
                // Waits at most 5000 ms; the thread may still be running when this returns.
                join(5000);
            } catch (InterruptedException e) {
                Debug.w("StatisticManager","Interrupted Exception");
                Debug.w(e);
            }
        }

    }

    public void initTracker(TrackerConfig trackerConfig){
        try {
            // The class name is this fixed package prefix plus the config name plus "Tracker", and
            // the class must have a constructor taking a Map.
            Class<?> trackerClass = Class.forName("com.gavegame.ads.track."+trackerConfig.getName()+"Tracker");
            Constructor<?> trackerConstructor = trackerClass.getDeclaredConstructor(Map.class);
            Tracker tracker = (Tracker) trackerConstructor.newInstance(trackerConfig.getParams());
            trackerList.add(tracker);
        } catch (Exception e) {
            Debug.e(e);
            throw new RuntimeException("Cannot init this Tracker : " + trackerConfig.getName());
        }
    }

    @Override
    public void release() {
        if (delayQueueThread != null) {
            delayQueueThread.shutdown();
        }
    }

    @Override
    public void trackEvent(TrackManager.TrackEvent trackEvent) {
        String eventName = trackEvent.getEventName();

        // A FINISH_ORDER event must carry an "orderId" extra parameter, which becomes the first
        // check task with count 1. The event is still forwarded to the trackers below.
        if (eventName.equals("FINISH_ORDER")) {
            String orderId = trackEvent.getExtraParam("orderId");
            putOrderStatusCheckTask(orderId, 1, getDelayTime(1));
        }

        // Trackers receive every event in the order init created them.
        for (Tracker tracker : trackerList) {
            tracker.trackEvent(trackEvent);
        }
    }

}
