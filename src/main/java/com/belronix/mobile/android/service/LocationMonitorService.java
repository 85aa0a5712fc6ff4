/*
 * Foreground service that starts LocationHelper updates whenever it is started and, when
 * destroyed, broadcasts restartservice to RestartServiceReceiver.
 */
package com.belronix.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belronix.mobile.android.MainActivity;

public class LocationMonitorService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceUtils.writeLog("LocationMonitorService", "LocationMonitorService create ...[" + hashCode() + "]");
        // Posting the notification in onCreate makes the service foreground before any
        // onStartCommand runs.
        startForeground(13579, MainActivity.buildNotification("location reading start", -1, true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceUtils.writeLog("LocationMonitorService", "exit");
        Intent intent = new Intent();
        intent.setAction("restartservice");
        intent.setClass(this, RestartServiceReceiver.class);
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        LocationHelper.startUpdates();
        // START_REDELIVER_INTENT restarts a killed service with its last intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
