/*
 * Runs a low-priority EnvMonitorThread at the envPollingRate taken from LoginTask, plus static
 * helpers that control that thread and handle temperature logger data. onStartCommand starts the
 * thread only for a rate of 10 or more when no live thread exists, and onDestroy detaches and
 * stops it. The static monitorThread field is shared between the service and the static controls,
 * which do nothing while it is null. loadDevices passes a device list from preferences to the BLE
 * scan filter, and uploadTemperatureLog queues logger data as a base64 request.
 */
package com.belronix.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.belronix.mobile.android.ble.BleScanHandler;
import com.belronix.mobile.android.ble.BleScanListener;
import com.belronix.mobile.android.util.CommonUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvMonitorService extends Service {
    public static int pollInterval = 0;
    protected volatile static int state = 0;
    /**
     * Each static method copies this to a local before checking it, so onDestroy setting it to
     * null cannot cause a NullPointerException between the check and the call.
     */
    private static EnvMonitorThread monitorThread = null;

    static BleScanListener temperatureReader;

    public EnvMonitorService() {
    }


    @Override
    public void onCreate() {
        DeviceUtils.writeLog("EnvMonitorService", "EnvMonitorService create ...[" + hashCode() + "]");
    }


    @Override
    public void onDestroy() {
        DeviceUtils.writeLog("EnvMonitorService", "exit");
        // Clearing the field before stopping means static callers see no thread from here on.
        EnvMonitorThread thread = monitorThread;
        monitorThread = null;
        if (null != thread) {
            thread.stopRunning();
        }
    }


    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        String info;
        pollInterval = LoginTask.getInt("envPollingRate", 0);
        // Rates below 10 disable monitoring, including 0 when envPollingRate is absent. A rate of
        // 10 or more with a live thread leaves that thread alone.
        if (pollInterval >= 10 && null != monitorThread && monitorThread.isAlive()) {
            info = "already started";
        } else if (pollInterval >= 10) {
            monitorThread = new EnvMonitorThread(this, pollInterval);
            monitorThread.setPriority(Thread.MIN_PRIORITY);
            monitorThread.start();
            info = "started ok";
        } else {
            info = "disabled";
        }

        DeviceUtils.writeLog("EnvMonitorService", info);
        // START_STICKY lets the system recreate the service after killing it, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    public static void setMonitorRunning(boolean enabled) {
        EnvMonitorThread thread = monitorThread;
        if (null != thread) {
            thread.setMonitoring(enabled);
        }
    }

    public static boolean isMonitorStarted() {
        EnvMonitorThread thread = monitorThread;
        return (null != thread) && thread.isMonitoring();
    }

    /**
     * Only wakes the thread through interruptSleep; the thread stays in monitorThread.
     */
    public static void stopMonitor() {
        EnvMonitorThread thread = monitorThread;
        if (null != thread) {
            thread.interruptSleep();
        }
    }

    public static int loadDevices() {
        DeviceUtils.writeLog("EnvMonitorService", "read all devices ...");
        int count = 0;
        JSONArray filterNodes = null;
        try {
            // A missing or invalid preference throws here, is caught, leaves filterNodes null and
            // results in 0.
            filterNodes = new JSONArray(Session.getPreference("bluemaestro-device-list"));
        } catch (Exception e) {
            // missing or invalid device list: nothing to load
        }
        if (null != filterNodes) {
            count = filterNodes.length();
            // An empty array returns 0 and keeps the current filter. The cast requires
            // temperatureReader to be a BleScanHandler.
            if (count > 0) {
                ((BleScanHandler) temperatureReader).updateFilter(filterNodes);
            }
        }
        return count;
    }


    public static boolean uploadTemperatureLog(String logMac, String rptData) {
        try {
            // Blank data returns false before anything is queued. Every other path returns true,
            // even when building or queuing failed and only a log line was written.
            if (CommonUtils.isBlank(rptData)) {
                return false;
            } else {
                // The report text is encoded with the platform default charset, then as URL-safe
                // base64 without line breaks, and the request marks it with isbase64Encoded.
                String base64Data = Base64.encodeToString(rptData.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);

                JSONObject reqData = CommonUtils.newJsonObject();
                reqData.put("reqClass", "TemperatureTracking");
                reqData.put("reqMethod", "uploadTemperatureLog");
                reqData.put("scannedTime", (new Date()).getTime());
                reqData.put("temperatureLoggerType", "BlueMaestroBluetoothLogger");
                reqData.put("temperatureLoggerId", logMac);
                reqData.put("deviceId", DeviceUtils.deviceId);
                reqData.put("temperatureLog", base64Data);
                reqData.put("isbase64Encoded", true);

                new MessageDbHelper().enqueueMessage("barlinka", reqData, true);
            }
        } catch (Exception e) {
            DeviceUtils.writeLog("bmListener", "createRequest failed:" + e.getMessage());
        }
        return true;
    }
}
