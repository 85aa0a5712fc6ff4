/*
 * Holds static session state: a logged-in flag that background threads poll, helpers for the
 * activity's private SharedPreferences, and permission checks against the login reply.
 * startSession sets the flag, initialises the server URL, device, scanner and sensor subsystems,
 * and loads saved job data. logout clears the flag and stops queue processing, notifications,
 * speech and the scanner. saveState writes the login reply and job data to preferences.
 */
package com.belronix.mobile.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.barcode.BarcodeScanner;
import com.belronix.mobile.android.ble.BleScanHandler;
import com.belronix.mobile.android.ble.BleScanner;
import com.belronix.mobile.android.bluetooth.BleManager;
import com.belronix.mobile.android.emdk.EmdkController;
import com.belronix.mobile.android.barcode.scansku.ScanSkuControl;
import com.belronix.mobile.android.barcode.spp.SppHandler;
import com.belronix.mobile.android.barcode.tsl.TslHandler;
import com.belronix.mobile.android.js.TTS;
import com.belronix.mobile.android.util.CommonUtils;
import com.belronix.mobile.android.ssl.SslTools;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class Session {
    /**
     * MsgProcessThread and SendLogThread loop only while this is true. Clearing it makes them exit
     * after their current step.
     */
    private static AtomicBoolean loggedIn = new AtomicBoolean(false);
    public static JSONArray cssList;
    public static int loadCount = 0;

    private static SharedPreferences.Editor getPrefsEditor(Context activity) {
        // The preference file is named after MainActivity's simple name; getPreference reads the
        // same file.
        SharedPreferences prefs = activity.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        return prefs.edit();
    }

    public static void saveState(Activity activity) {
        SharedPreferences.Editor editor = getPrefsEditor(activity);

        String json = LoginTask.toJson();
        // Each key is written only when its value exists. Otherwise the previously saved value
        // stays.
        if (json != null) {
            editor.putString("refData", json);
        }
        if (JobSync.jobData != null) {
            editor.putString("jobData", JobSync.jobData.toString());
        }

        editor.apply();
    }

    public static void startSession(Bundle savedInstanceState) {
        // The flag becomes true when the session starts, before any server login has succeeded.
        loggedIn.lazySet(true);

        loadCssList(MainActivity.instance);

        TTS.init(MainActivity.instance);

        LoginTask.initServerUrl();

        DeviceUtils.init(MainActivity.instance);

        SslTools.installTrustManager();

        BleManager.addDevice(0, new SppHandler());
        BleManager.addDevice(1, new TslHandler(1));

        EmdkController.init(MainActivity.instance);

        ScanSkuControl.checkDriver(MainActivity.instance);

        BleManager.initAdapter();
        // The same BleScanHandler instance is shared by EnvMonitorService and BleScanner.
        EnvMonitorService.temperatureReader = new BleScanHandler();
        BleScanner.init(EnvMonitorService.temperatureReader);

        JobSync.loadJobData();
    }

    public static void putPreference(String key, String value) {
        SharedPreferences.Editor editor = getPrefsEditor(MainActivity.instance);
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The flag is cleared first so the polling loops stop. When waitMsg is true, the call blocks
     * until MsgQueueService is idle.
     */
    public static void logout(boolean waitMsg) {
        loggedIn.lazySet(false);
        // clean up
        DeviceUtils.writeLog("Session", "user logout ...");
        MsgQueueService.stopAll();
        JobSync.cancelNotifications();
        TTS.shutdown();
        BarcodeScanner.closeScanner();
        if (waitMsg) {
            MsgQueueService.waitUntilIdle();
        }
    }

    public static boolean isLoggedIn() {
        return loggedIn.get();
    }

    /**
     * Returns true if any entry of permissionList holds a positive number under key. For example,
     * [{"mobile.home.chat":1}] grants chat. Returns false before a login or when the list is
     * missing.
     */
    public static boolean hasPermission(String key) {
        JSONArray list = LoginTask.getJsonArray("permissionList");
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject rec = list.optJSONObject(i);
            if (rec.optInt(key) > 0) {
                return true;
            }
        }
        return false;
    }

    public static String getPreference(String key) {
        SharedPreferences prefs = MainActivity.instance.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * Collects the names of the .css assets in www/css/v6mobile without their extension, so
     * "dark.css" becomes "dark", and skips other files. If listing the assets fails, cssList is
     * left unchanged.
     */
    private static void loadCssList(Context activity) {
        try {
            String[] fileList = activity.getAssets().list("www/css/v6mobile");
            cssList = new JSONArray();
            int idx = 0;
            for (String f : fileList) {
                if (!f.endsWith(".css")) {
                    continue;
                }
                f = f.substring(0, f.length() - 4);
                cssList.put(idx++, f);
            }
            DeviceUtils.writeLog("Session", "loadCssList ok");
        } catch (Exception e) {
            DeviceUtils.writeLog("Session", "loadCssList failed:" + CommonUtils.stackTraceToString(e));
        }
    }

}
