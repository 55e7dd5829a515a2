/*
 * Records app lifecycle events and a periodic heartbeat for statistics on a dedicated log thread.
 * onCreate starts the thread and queues message 0. That message opens the log store, reports a
 * stored event from an earlier run as an "onDestory" event, clears it, sends onCreate and
 * onResume, and starts the heartbeat timer. The timer has the log thread write a heartbeat to the
 * store every five minutes. Clients bound through StatBinder post further lifecycle events as
 * message 1, which the log thread sends to the statistics manager.
 */
package com.galvolin.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.log.LogEntry;
import com.galvolin.engine.log.LogEvent;
import com.galvolin.engine.log.LogStorage;
import com.galvolin.entity.User;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class StatService extends Service {
    /**
     * Indexed by the status passed to postLifecycleEvent, from 0 to 5.
     */
    public static final String[] LIFECYCLE_NAMES = new String[]{
        "onCreate",
        "onStart",
        "onResume",
        "onPause",
        "onStop",
        "onDestory",
    };

    protected Timer timer;
    protected TimerTask heartbeatTask;

    protected StatLogThread logThread;
    protected Handler logHandler;
    protected LogStorage logStore;

    /**
     * 1000 × 60 × 5 = 300000 ms, five minutes.
     */
    protected long heartbeatInterval = 1000 * 60 * 5;

    protected Object lock = new Object();

    /**
     * Only the first call creates the timer and returns true; later calls return false and
     * schedule nothing. The first heartbeat fires at once with delay 0. The timer thread only
     * captures the time and posts the write, so the store is used from the log thread alone. With
     * no active user, the event's user_id is "", and message 0 later skips such events.
     */
    public boolean startHeartbeat() {
        if (this.timer == null) {
            this.timer = new Timer();

            this.heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    Debug.d("StatService", "task excute , thread = " + Thread.currentThread().getId());
                    final long timestamp = System.currentTimeMillis();
                    StatService.this.logHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogEvent event = new LogEvent("hearbeat", timestamp);
                            User user = GalvolinController.getInstance().getUserSession().getActiveUser();
                            event.put("user_id", user == null ? "" : user.getUserId());
                            StatService.this.logStore.write(event);
                            Debug.d("StatService",
                                "task excute , thread = " + Thread.currentThread().getId()
                                    + " , blog.write");
                        }
                    });

                }
            };

            this.timer.schedule(heartbeatTask, 0, this.heartbeatInterval);

            return true;
        }

        return false;
    }

    public class StatBinder extends Binder {

        public StatBinder() {

        }

        public boolean postLifecycleEvent(int status) {
            return StatService.this.postLifecycleEvent(status);
        }
    }

    /**
     * status must be 0 to 5, or the array lookup throws. Returns false and queues nothing once the
     * handler is gone or when no user is active. Otherwise the event goes into the message bundle
     * under "item" as message 1.
     */
    protected boolean postLifecycleEvent(int status) {
        Debug.d("StatService", "LogThread postStats status = " + LIFECYCLE_NAMES[status]);
        if (this.logHandler != null) {
            User user = GalvolinController.getInstance().getUserSession().getActiveUser();
            if (user == null) {
                return false;
            }

            LogEntry event = new LogEvent(LIFECYCLE_NAMES[status]);
            event.put("user_id", user.getUserId());
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", event);
            Message msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            this.logHandler.sendMessage(msg);

            return true;
        }

        return false;
    }

    protected final IBinder binder = new StatBinder();

    public StatService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.d("StatService", "onBind");

        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.logThread = new StatLogThread("LOG_THREAD");
        this.logThread.start();
        // getLooper waits until the started thread has its looper, so start() must come first. The
        // thread itself is the callback that handles messages.
        this.logHandler = new Handler(this.logThread.getLooper(), this.logThread);

        if (this.logHandler != null) {
            Message msg = new Message();
            msg.what = 0;
            this.logHandler.sendMessage(msg);
        }

        Debug.i("StatService", "onCreate");
    }

    @Override
    public void onDestroy() {
        Debug.i("StatService", "onDestroy");

        // Runs on the log thread once the message it is handling is done, so the store is not
        // closed under a write, and before any queued one: a service destroyed before its setup
        // has no timer and no store yet. The timer is cancelled first so no more heartbeats are
        // posted. quit() drops messages still queued, so pending lifecycle events are not sent.
        this.logHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (timer != null) timer.cancel();
                logHandler.getLooper().quit();
                if (logStore != null) logStore.close();
                logHandler = null;
            }
        });

        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onLowMemory() {
        Debug.d("StatService", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.d("StatService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        Debug.d("StatService", "onTrimMemory");
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Debug.d("StatService", "onUnbind");
        return super.onUnbind(intent);
    }

    protected class StatLogThread extends HandlerThread implements Handler.Callback {

        public StatLogThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Creating the store here builds it on the log thread. The only events written
                    // to the store here are heartbeats, so an event with a non-empty user_id is
                    // one left from an earlier run. Its timestamp is sent as that run's
                    // "onDestory" event, and the store is then cleared.
                    StatService.this.logStore = new LogStorage(StatService.this);
                    LogEvent event = StatService.this.logStore.read();

                    if (event != null && event.get("user_id") != null && !event.get("user_id").equals("")) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("timestamp", "" + event.getTimestamp());
                        params.put("user_id", event.get("user_id"));
                        GalvolinController.getInstance().getStatisticManager()
                            .sendEvent("lifecycle", LIFECYCLE_NAMES[5], params);
                        Debug.d(
                            "StatService",
                            "LogThread handleMessage msg = x" + event.getId()
                                + "," + event.getContent());

                        StatService.this.logStore.clear();
                    }

                    // 启动时标记OnCreate、OnResume事件
                    StatService.this.postLifecycleEvent(0);
                    StatService.this.postLifecycleEvent(2);
                    StatService.this.startHeartbeat();
                    break;
                }
                case 1: {
                    Bundle bundle = msg.getData();
                    // Holds the event built by postLifecycleEvent; its type is the lifecycle name
                    // that is sent.
                    LogEvent event = (LogEvent) bundle.getSerializable("item");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("timestamp", "" + event.getTimestamp());
                    params.put("user_id", event.get("user_id"));
                    Debug.d("StatService",
                        "LogThread handleMessage msg = 1 , type " + event.getType());
                    GalvolinController.getInstance().getStatisticManager()
                        .sendEvent("lifecycle", event.getType(), params);
                    break;
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }

    }
}
