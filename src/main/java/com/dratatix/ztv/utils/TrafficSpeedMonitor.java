package com.dratatix.ztv.utils;

import android.net.TrafficStats;

/**
 * Every 2 s, reports the growth in received bytes to the listener as "NKB/s". It stops on
 * interrupt or on any error.
 */
public class TrafficSpeedMonitor implements Runnable {

    private final int uid;
    private long lastRxBytes;
    private SpeedListener listener;
    private int stopped = 0;

    public interface SpeedListener {
        void onSpeedChanged(String speedInfo);
    }

    public TrafficSpeedMonitor(SpeedListener listener) {
        this.listener = listener;
        // uid is always -1, so device-wide totals are always read.
        this.uid = -1;
        if (uid != -1) {
            lastRxBytes = TrafficStats.getUidRxBytes(uid);
        } else {
            lastRxBytes = TrafficStats.getTotalRxBytes();
        }
    }

    private int computeSpeedKb() {
        long curRxBytes;
        if (uid != -1) {
            curRxBytes = TrafficStats.getUidRxBytes(uid);
        } else {
            curRxBytes = TrafficStats.getTotalRxBytes();
        }
        long bytes = curRxBytes - lastRxBytes;
        lastRxBytes = curRxBytes;
        // The cast applies before the divisions. For example, 2,097,152 bytes over the 2 s window
        // gives 1024.
        return (int) bytes / 2 / 1024; // 每2秒的增量，换算成 kb/s
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    /**
     * When an object implementing interface <code>Runnable</code> is used
     * to create a thread, starting the thread causes the object's
     * <code>run</code> method to be called in that separately executing
     * thread.
     * <p>
     * The general contract of the method <code>run</code> is that it may
     * take any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        int speed;
        while (stopped == 0) {
            try {
                // After an interrupt, one more reading is still sent before the loop ends.
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                stopped = 1;
            }
            try {
                // Raw readings of 10 KB/s or less are shown as 0.
                speed = computeSpeedKb() - 5; // 减去固定偏差
                if (speed <= 5) {
                    speed = 0;
                }
                String str = String.valueOf(speed) + "KB/s";
                if (listener != null) {
                    listener.onSpeedChanged(str);
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopped = 1;
            }
        }
    }
}
