/*
 * Background loop that drains the persistent message queue while the session is logged in. Each
 * queued request is sent through LoginTask.sendRequest and removed unless its result code is
 * between -100 and -1. After each pass, the loop calls JobSync.fetchUpdate with the failing seqId,
 * request and error text, or with -1 and nulls when nothing failed. It then sleeps queueInterval
 * seconds. Once logout ends the loop, the thread marks itself finished and stops its owning
 * service.
 */
package com.belronix.mobile.android.service;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import com.belronix.mobile.android.util.CommonUtils;

class MsgProcessThread extends Thread {

    private MsgQueueService service = null;
    private int sleepInterval = 0;
    /**
     * Set only when run returns; other threads poll it through isFinished.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    private int attempts = 1;

    public MsgProcessThread(MsgQueueService service, int queueInterval) {
        DeviceUtils.writeLog("MsgProcessThread", "queueInterval=" + queueInterval + ", requestJobUpdate=" + LoginTask.requestJobUpdate);
        this.service = service;
        // Converts seconds to milliseconds; for example, 30 becomes 30000.
        this.sleepInterval = queueInterval * 1000;
    }

    protected boolean isFinished() {
        return finished.get();
    }

    @Override
    public void run() {
        DeviceUtils.writeLog("MsgProcessThread", "start run");
        String errMsg = null;

        JSONObject request = null, response = null;
        long seqId = -1;
        while (Session.isLoggedIn()) {
            try {
                MessageDbHelper queue = new MessageDbHelper();
                while (true) {
                    if (!Session.isLoggedIn()) {
                        DeviceUtils.logStatus();
                        break;
                    }
                    // The cast layout is [seqId, hasRequest, type or error text, request JSON]. A
                    // null result means the queue is empty.
                    Object[] r = queue.peekQueuedMessage();
                    if (r == null) {
                        DeviceUtils.logStatus();
                        break;
                    }
                    seqId = (Long) r[0];
                    boolean hasRequest = (Boolean) r[1];
                    // An entry without a request stops the pass. Its error text goes to
                    // fetchUpdate, and the entry is not removed.
                    if (!hasRequest) {
                        errMsg = (String) r[2];
                        DeviceUtils.logStatus();
                        break;
                    }
                    String type = (String) r[2];
                    request = CommonUtils.parseJson((String) r[3]);
                    response = LoginTask.sendRequest(type, request, true);
                    int rc = response.optInt("resultCode", -1);
                    // Codes from -1 to -100 stop the pass and leave the message queued for the
                    // next one. For example, sendRequest's fallback -1 keeps the message, while
                    // -101 or any code of 0 and above removes it.
                    if (rc < 0 && rc >= -100) {
                        errMsg = response.optString("msg");
                        DeviceUtils.logStatus();
                        break;
                    }
                    queue.removeQueuedMessage(seqId);
                    // add total send
                    MsgQueueService.sentTotal++;
                    // reset errors
                    seqId = -1;
                    request = null;
                    response = null;
                    errMsg = null;
                }
            } catch (Exception e) {
                // Any exception, such as a parse failure, ends the pass. seqId still holds the
                // message that failed.
                errMsg = e.getMessage();
                DeviceUtils.writeLog("MsgProcessThread", "process all Msg failed:" + CommonUtils.stackTraceToString(e));
            }
            try {
                if (Session.isLoggedIn()) {
                    JobSync.fetchUpdate(seqId, request, errMsg);
                    // reset errors
                    seqId = -1;
                    request = null;
                    response = null;
                    errMsg = null;
                }
            } catch (Exception e) {
                DeviceUtils.writeLog("MsgProcessThread", "fetch update failed:" + CommonUtils.stackTraceToString(e));
            }
            // Thread.interrupted clears the flag, so an interrupt skips one sleep and the loop
            // runs again at once.
            if (Session.isLoggedIn() && !Thread.interrupted()) {
                try {
                    DeviceUtils.writeLog("MsgProcessThread", "sleep [" + sleepInterval + "] ...");
                    Thread.sleep(sleepInterval);
                    DeviceUtils.writeLog("MsgProcessThread", "sleep wakeup");
                } catch (Exception e) {
                    DeviceUtils.writeLog("MsgProcessThread", "sleep interrupted.");
                }
            }
        }
        DeviceUtils.writeLog("MsgProcessThread", "finish run");
        finished.lazySet(true);
        try {
            service.stopSelf();
        } catch (Throwable ignored) {
        }
    }
}
