/*
 * Receives location fixes, accumulates distance and duration since the first fix, and queues each
 * position with the battery level and device id as a "v6" message. Each fix also refreshes
 * MsgQueueService's foreground notification. Speed limits from the login's driverInfo drive a
 * toast to the driver. A sustained overspeed also queues a despatch alert message.
 */
package com.belronix.mobile.android.service;

import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.os.BatteryManager;
import android.os.Bundle;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class MyLocationListener implements LocationListener {
    private MessageDbHelper queue = null;
    private long interval = 60000;
    private float totalDistance;
    private long lastLocationTime = 0;
    private long lastSendTime = 0;
    private long firstFixTime = 0;
    private Location lastLocation = null;
    /**
     * A zero limit disables the matching check. The limits are read once, at construction, so a
     * later relogin does not change them.
     */
    private int maxSpeedDriver = 0;
    private int maxSpeedDespatch = 0;
    private int overspeedDurationSec = 0;
    /**
     * -1 means the speed is below the despatch limit. Otherwise it holds the wall-clock
     * milliseconds when the overspeed began.
     */
    private long overspeedStart = -1;

    protected MyLocationListener(long interval) {
        queue = new MessageDbHelper();
        this.interval = interval;
        firstFixTime = 0;
        lastLocationTime = 0;
        lastSendTime = 0;
        lastLocation = null;
        JSONObject driverInfo = LoginTask.getJsonObject("driverInfo");
        if (driverInfo != null) {
            maxSpeedDriver = driverInfo.optInt("maxSpeedAlertToDriver", 0);
            maxSpeedDespatch = driverInfo.optInt("maxSpeedAlertToDespatch", 0);
            overspeedDurationSec = driverInfo.optInt("maxSpeedAlertToDespatchDuration", 0);
        }
    }

    /**
     * The speed is truncated to whole km/h. A driver limit below 1 also disables the despatch
     * alert, because of the early return. For example, with a despatch limit of 100 and a duration
     * of 60: 105 at t0 starts timing, and 102 at t0+65s queues an alert and resets, so the next
     * alert needs another full 60 seconds over the limit. The first fix over the limit never
     * alerts.
     */
    private void checkSpeed(Location loc, long ts) {
        if (maxSpeedDriver < 1) {
            return;
        }
        double kmh = LocationHelper.metersPerSecondToKmh(loc.getSpeed());
        int speed = (int) kmh;
        if (speed > maxSpeedDriver) {
            DeviceUtils.showToast("You are over speeding at " + CommonUtils.longToString(speed) + "km/h !");
        }
        if (maxSpeedDespatch < 1) {
            return;
        }
        // The driver toast needs a speed strictly above its limit, but despatch timing starts at a
        // speed equal to its limit.
        if (speed < maxSpeedDespatch) {
            overspeedStart = -1;
        } else {
            if (overspeedStart < 0) {
                overspeedStart = ts;
            } else {
                if (ts - overspeedStart >= overspeedDurationSec * 1000) {
                    try {
                        int batteryLevel = getBatteryLevel();
                        JSONObject json = LocationHelper.buildPositionJson(loc, batteryLevel);
                        json.put("deviceId", DeviceUtils.deviceId);
                        json.put("sendDespatchAlert", "Overspeed");
                        json.put("sendDespatchAlertSpeed", speed);
                        queue.enqueueMessage("v6", json, false);
                    } catch (JSONException ignored) {
                    }
                    overspeedStart = -1;
                }
            }
        }
    }

    /**
     * Registering a null receiver returns the sticky battery broadcast. The level is scaled to a
     * percentage; for example, level 45 of scale 50 gives 90.
     */
    private int getBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = MainActivity.instance.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        float batteryPct = 100 * level;
        int levelMax = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return (int) (batteryPct / levelMax);
    }

    public float getDistance() {
        return totalDistance;
    }

    /**
     * Milliseconds between the first and the latest fix, or 0 before any fix.
     */
    public long getDuration() {
        return lastLocationTime - firstFixTime;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Timing uses the device clock, not the fix's own timestamp.
        long ts = new Date().getTime();
        checkSpeed(loc, ts);
        if (lastLocation == null) {
            firstFixTime = ts;
        } else {
            // Distance accumulates from the second fix onward.
            totalDistance += LocationHelper.distanceBetween(loc, lastLocation);
        }
        lastLocation = loc;
        lastLocationTime = ts;
        try {
            Notification n = MainActivity.buildNotification("location updated[" + LocationHelper.timeFormat.format(ts) + "]", -1, true);
            MsgQueueService.instance.startForeground(13581, n);

            int batteryLevel = getBatteryLevel();
            JSONObject json = LocationHelper.buildPositionJson(lastLocation, batteryLevel);
            json.put("deviceId", DeviceUtils.deviceId);
            queue.enqueueMessage("v6", json, false);
            lastSendTime = ts;
        } catch (Exception e) {
            DeviceUtils.writeLog("MyLocationListener", "insertGpsIntoQueue failed:" + e.getMessage());
        }
    }

    @Override
    public void onProviderDisabled(String name) {
        DeviceUtils.writeLog("MyLocationListener", "location service[" + name + "] disabled.");
    }

    @Override
    public void onProviderEnabled(String name) {
        DeviceUtils.writeLog("MyLocationListener", "location service[" + name + "] enabled.");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
