/*
 * Runs a repeating TimerTask that forwards each tick to an optional listener, which is read on the
 * timer's thread at every tick and may be replaced at any time.
 */
package com.galvolin.HeartBeat;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatScheduler {
    private TimerTask task;
    private Timer timer = new Timer();
    private TickListener listener;

    /**
     * Cancelling the Timer is permanent, so calling start again on the same instance makes
     * Timer.schedule throw IllegalStateException.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
    }

    public void start(long delay, long period) {
        task = new TimerTask() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onTick();
                }
            }
        };

        timer.schedule(task, delay, period);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public interface TickListener {
        void onTick();
    }
}
