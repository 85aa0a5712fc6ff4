/*
 * While the session is logged in, calls DeviceUtils.sendLogs every 30 seconds and ignores any
 * failure. It then marks itself finished.
 */
package com.belronix.mobile.android.service;

import java.util.concurrent.atomic.AtomicBoolean;

class SendLogThread extends Thread {

    private AtomicBoolean finished = new AtomicBoolean(false);

    public SendLogThread() {

    }

    protected boolean isFinished() {
        return finished.get();
    }

    @Override
    public void run() {
        while (Session.isLoggedIn()) {
            try {
                DeviceUtils.sendLogs();
            } catch (Exception e) {
            }
            try {
                Thread.sleep(30 * 1000); // sleep 30 seconds
            } catch (Exception e) {
            }
        }
        DeviceUtils.writeLog("SendLogThread", "finish run");
        // Set only after the loop exits, so isFinished tells whether the thread has ended.
        finished.lazySet(true);
    }

}
