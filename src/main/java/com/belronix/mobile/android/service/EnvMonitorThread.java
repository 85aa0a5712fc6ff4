/*
 * Runs a background loop that calls EnvMonitorService.loadDevices on each pass while monitoring is
 * switched on, then sleeps for the configured interval. setMonitoring and stopRunning change the
 * volatile flags and then interrupt the sleep, so the change takes effect right away rather than
 * after the interval. When running turns false, the loop logs, asks the owning service to stop
 * itself, and the thread ends.
 */
package com.belronix.mobile.android.service;

import com.belronix.mobile.android.util.CommonUtils;

class EnvMonitorThread extends Thread {
    private EnvMonitorService service;
    private int logIntervalMs = 0;
    private volatile boolean running = true;
    private volatile boolean monitoring = false;
    private Object stateLock = new Object();

    public EnvMonitorThread(EnvMonitorService es, int pollingRate) {
        DeviceUtils.writeLog("EnvMonitorThread", "logInterval=" + pollingRate);
        service = es;
        // The rate is given in seconds: 30 gives a 30000 ms sleep.
        logIntervalMs = pollingRate * 1000;
        running = true;
        monitoring = false;
    }


    protected void setMonitoring(boolean on) {
        synchronized(stateLock) {
            monitoring = on;
        }
        interruptSleep();
    }

    protected boolean isMonitoring() {
        synchronized(stateLock) {
            return monitoring;
        }
    }

    /** Ends the loop: the thread then finishes its run. */
    protected void stopRunning() {
        running = false;
        interruptSleep();
    }

    protected void interruptSleep() {
        try {
            interrupt();
        } catch (Exception ex) {}
    }

    public void run() {
        String action = "start run";

        outer:
        while(true) {
            DeviceUtils.writeLog("EnvMonitorThread", action);
            while(running) {

                try {
                    if (isMonitoring()) {
                        EnvMonitorService.loadDevices();
                    }
                } catch (Exception ex) {
                    DeviceUtils.writeLog("EnvMonitorThread", "connect to all devices failed:" + CommonUtils.stackTraceToString(ex));
                }   //try

                // Thread.interrupted clears the interrupt flag. An interrupt that arrives during
                // loadDevices therefore skips this sleep once, and the next sleep is not cut short
                // by it.
                if (running && !Thread.interrupted() ) {
                    try {
                        DeviceUtils.writeLog("EnvMonitorThread", "sleep [" + logIntervalMs + "] ...");
                        Thread.sleep(logIntervalMs);
                        DeviceUtils.writeLog("EnvMonitorThread", "sleep wakeup");
                    } catch(Exception ex){
                        // restart the loop, logging the interruption
                        action = "sleep interrupted.";
                        // Goes back to the outer loop, which logs the interruption and then checks
                        // running again. This is how stopRunning ends the loop while the thread is
                        // asleep.
                        continue outer;
                    }
                }   //if

            }   //while

            DeviceUtils.writeLog("EnvMonitorThread", "finish run");
            try {
                // Stopping the service is best effort; any failure is ignored so the thread can
                // still finish.
                service.stopSelf();
            } catch (Throwable ex) {}
            break;
        }
    }
}
