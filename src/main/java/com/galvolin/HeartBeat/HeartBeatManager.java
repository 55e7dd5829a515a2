package com.galvolin.HeartBeat;

import android.content.Context;

import com.galvolin.engine.controller.EngineSettings;
import com.galvolin.utils.Debug;
import com.galvolin.utils.ServerConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends the session id as a UDP datagram to EngineSettings.hostAddress ("host:port") every
 * ServerConfig.getHeartbeatTime() seconds while started.
 */
public class HeartBeatManager {
    protected static final int DEFAULT_HEARTBEAT_TIME = 60;

    protected HeartbeatScheduler scheduler;

    public HeartBeatManager(Context context) {
    }

    /**
     * A stopped HeartbeatScheduler cannot start again, so every start stops the running one and
     * builds a fresh one. The first datagram goes out at once.
     */
    public synchronized void start(final String id) {
        stop();
        int seconds = ServerConfig.getHeartbeatTime() > 0 ? ServerConfig.getHeartbeatTime() : DEFAULT_HEARTBEAT_TIME;
        scheduler = new HeartbeatScheduler();
        scheduler.setListener(new HeartbeatScheduler.TickListener() {
            @Override
            public void onTick() {
                send(id);
            }
        });
        scheduler.start(0, seconds * 1000L);
        Debug.d("UDPSocket", "heartbeat started, every " + seconds + " s");
    }

    public synchronized void stop() {
        if (scheduler != null) {
            scheduler.stop();
            scheduler = null;
            Debug.d("UDPSocket", "heartbeat stopped");
        }
    }

    /**
     * Runs on the scheduler's timer thread. A failed send is logged and the next tick tries again.
     */
    protected void send(String id) {
        DatagramSocket socket = null;
        try {
            String address = EngineSettings.hostAddress;
            int colon = address.lastIndexOf(':');
            byte[] data = id.getBytes("UTF-8");
            socket = new DatagramSocket();
            socket.send(new DatagramPacket(data, data.length,
                InetAddress.getByName(address.substring(0, colon)), Integer.parseInt(address.substring(colon + 1))));
        } catch (Exception e) {
            Debug.w("UDPSocket", "heartbeat send failed");
            Debug.w(e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
