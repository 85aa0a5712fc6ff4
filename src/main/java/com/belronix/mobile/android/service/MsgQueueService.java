/*
 * Holds a partial wake lock while the service exists and runs two low-priority worker threads: a
 * MsgProcessThread at pollingRate and a SendLogThread. onStartCommand reads updatePollingRate,
 * falls back to 60 below 10, and replaces only threads that are absent or finished. Static methods
 * share the thread fields with the service to interrupt the threads, report queue status and block
 * until both are idle.
 */
package com.belronix.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

public class MsgQueueService extends Service {
    public static int pollingRate = 60;
    /**
     * Volatile so getQueueStatus reads its latest value across threads.
     */
    protected volatile static int sentTotal = 0;
    public static MsgQueueService instance = null;

    private static MsgProcessThread messageThread = null;
    private static SendLogThread logThread = null;

    private PowerManager.WakeLock wakeLock = null;

    public MsgQueueService() {
        instance = this;
    }

    /**
     * Interrupts both threads and stops location updates without waiting; waitUntilIdle waits
     * until both threads are finished.
     */
    public static void stopAll() {
        interruptMessageThread();
        interruptLogThread();
        LocationHelper.stopUpdates();
    }

    public static void interruptMessageThread() {
        try {
            if (null != messageThread) {
                messageThread.interrupt();
            }
        } catch (Exception e) {
        }
    }

    public static void interruptLogThread() {
        try {
            if (null != logThread) {
                logThread.interrupt();
            }
        } catch (Exception e) {
        }
    }

    public static String getQueueStatus() {
        String error = null;
        String action = "start";
        // The action label shows which step failed. For example, an exception inside getQueueCount
        // yields error[counting message] followed by the message.
        int countWating = -1;
        int countSent = -1;
        try {
            action = "connecting database";
            MessageDbHelper dbHelper = new MessageDbHelper();
            action = "counting message";
            countWating = dbHelper.getQueueCount();
            action = "get total sent";
            countSent = sentTotal;
        } catch (Exception e) {
            error = e.getMessage();
        }
        String result;
        if (null == error) {
            // With a message thread present the result looks like
            // Waiting:3,Sent:12,interupted:false.
            result = "Waiting:" + countWating + ",Sent:" + countSent;
            if (null != messageThread) {
                result += ",interupted:" + messageThread.isInterrupted();
            }
        } else {
            result = "error[" + action + "]" + error;
        }
        return result;
    }

    public static void waitUntilIdle() {
        // Checks every 3 seconds with no timeout, so the caller stays blocked until each thread is
        // absent or reports isFinished.
        while ((!isLogIdle()) || (!isMessageIdle())) {
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
            }
        }
    }

    private static boolean isMessageIdle() {
        MsgProcessThread thread = messageThread;
        return null == thread || thread.isFinished();
    }

    private static boolean isLogIdle() {
        SendLogThread thread = logThread;
        return null == thread || thread.isFinished();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        DeviceUtils.writeLog("MsgQueueService", "MsgQueueService create ...[" + hashCode() + "]");
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "v6mobile::msgQueue");
        // Acquired without a timeout, so the CPU stays awake until onDestroy releases the lock.
        wakeLock.acquire();

        instance = this;
        DeviceUtils.writeLog("MsgQueueService", "MsgQueueService created ok");
    }

    @Override
    public void onDestroy() {
        DeviceUtils.writeLog("MsgQueueService", "exit");
        // Releases the lock taken in onCreate; the worker threads are not interrupted here,
        // stopAll does that.
        wakeLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DeviceUtils.writeLog("MsgQueueService", "start ...intent=" + intent);
        pollingRate = LoginTask.getInt("updatePollingRate", 60);
        // A configured rate of 5 becomes 60, while 10 or more is used as given.
        if (pollingRate < 10) {
            pollingRate = 60;
        }

        // a start while the threads still run (a repeated start request) keeps them
        if (isMessageIdle()) {
            messageThread = new MsgProcessThread(this, pollingRate);
            messageThread.setPriority(Thread.MIN_PRIORITY);
            messageThread.start();
        }

        if (isLogIdle()) {
            logThread = new SendLogThread();
            logThread.setPriority(Thread.MIN_PRIORITY);
            logThread.start();
        }

        DeviceUtils.writeLog("MsgQueueService", "started ok");
        return START_STICKY;
    }
}
