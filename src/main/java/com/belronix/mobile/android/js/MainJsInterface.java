/*
 * Exposes native app functions to JavaScript in a WebView through @JavascriptInterface methods,
 * each of which hands off to a static helper (Session, DeviceUtils, LoginTask, MessageDbHelper,
 * JobSync, LocationHelper and others) or to the running MainActivity. Results reach the page as
 * strings, numbers or booleans, with JSON results turned into strings by toString. Several methods
 * return an "Exception:" prefixed message instead of throwing. Methods that use
 * MainActivity.instance need the activity to exist. Two static helpers map the page's orientation
 * codes to and from Android constants.
 */
package com.belronix.mobile.android.js;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.service.ApkUpdateTask;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.service.EnvMonitorService;
import com.belronix.mobile.android.service.JobSync;
import com.belronix.mobile.android.service.LocationHelper;
import com.belronix.mobile.android.service.LoginTask;
import com.belronix.mobile.android.service.MessageDbHelper;
import com.belronix.mobile.android.service.RequestTask;
import com.belronix.mobile.android.service.Session;
import com.belronix.mobile.android.util.CommonUtils;
import com.belronix.mobile.android.util.FileManager;
import com.belronix.mobile.android.util.SoundPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MainJsInterface {
    /**
     * Overwritten by each constructor call, so it refers to the most recently created instance.
     */
    public static MainJsInterface instance;

    //================= Orientation conversion ================
    // app codes: 1 = portrait, 2 = landscape, -1 = unspecified
    public static int fromAndroidOrientation(int androidOrientation) {
        // Any value other than the two Configuration constants, for example ORIENTATION_UNDEFINED,
        // yields -1.
        if (Configuration.ORIENTATION_LANDSCAPE == androidOrientation) {
            return 2;
        } else if (Configuration.ORIENTATION_PORTRAIT == androidOrientation) {
            return 1;
        }
        return -1;
    }

    /**
     * Inverse of fromAndroidOrientation: app code 2 gives SCREEN_ORIENTATION_LANDSCAPE and 1 gives
     * portrait. Anything else, such as -1 or 0, releases the lock with
     * SCREEN_ORIENTATION_UNSPECIFIED.
     */
    private static int toAndroidOrientation(int screenOrientation) {
        if (2 == screenOrientation) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (1 == screenOrientation) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public MainJsInterface() {
        instance = this;
    }

    //===============setting================

    @JavascriptInterface
    public String getAppVersion() {
        // Joins two DeviceUtils fields, giving the version name followed by the build date in
        // parentheses.
        return DeviceUtils.versionName + " (" + DeviceUtils.appBuildDate + ')';
    }

    @JavascriptInterface
    public String getAppParameter(String name) {
        return Session.getPreference(name);
    }

    @JavascriptInterface
    public void setAppParameter(String name, String value) {
        Session.putPreference(name, value);
    }

    @JavascriptInterface
    public void startNavigation(String name, double lng, double lat) {
        // The query is latitude first, then longitude, although the parameters arrive as lng, lat.
        // For lng 151.2 and lat -33.8 the uri becomes google.navigation:q=-33.8,151.2&mode=d,
        // where mode=d requests driving directions.
        String navigationUrl = lat + "," + lng;
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + navigationUrl + "&mode=d");
        Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Because the intent is limited to the Google Maps package, no other app can handle it,
        // and startActivity throws ActivityNotFoundException when that package is absent.
        intent.setPackage("com.google.android.apps.maps");
        MainActivity.instance.startActivity(intent);
    }

    @JavascriptInterface
    public String getDeviceStatus() throws JSONException {
        return DeviceUtils.buildStatusJson().toString();
    }

    @JavascriptInterface
    public String getDeviceId() {
        return DeviceUtils.deviceId;
    }

    @JavascriptInterface
    public void exit() {
        MainActivity.instance.finish();
    }

    @JavascriptInterface
    public void userLogin(String url, String user, String password) {
        LoginTask.configure(url, user, password);
        // The call returns at once; the AsyncTask performs the login later, using the url and
        // credentials passed to configure just before it.
        new LoginTask().execute();
    }

    @JavascriptInterface
    public void addLogs(String logs) {
        // Text from the page is logged under the TptService tag, the same tag sendSyncRequest uses
        // for its own entries.
        DeviceUtils.writeLog("TptService", logs);
    }


    @JavascriptInterface
    public String getLogs(int lines) throws JSONException {
        return DeviceUtils.getLogEntries(lines).toString();
    }

    @JavascriptInterface
    public String getCurrentLocation() throws JSONException {
        return LocationHelper.buildPositionJson(LocationHelper.getLastLocation(), -1).toString();
    }

    @JavascriptInterface
    public String sendRequest(String reqClass, String data) {
        // Queues rather than sends: the parsed JSON is stored by MessageDbHelper under reqClass,
        // so "true" means only that it was queued. Any exception from parsing or queuing comes
        // back as "Exception:" plus its message, not as a thrown error.
        try {
            JSONObject reqData = CommonUtils.parseJson(data);
            new MessageDbHelper().enqueueMessage(reqClass, reqData, true);
            return "true";
        } catch (Exception e) {
            return "Exception:" + e.getMessage();
        }
    }

    @JavascriptInterface
    public String sendWebRequest(String url, String data) {
        // Unlike sendRequest, the raw data string goes straight to CommonUtils.sendRequest and its
        // result is returned unchanged.
        return CommonUtils.sendRequest(url, data, null, true);
    }

    @JavascriptInterface
    public String getMessageQueueStatus(int limit) throws JSONException {
        return new MessageDbHelper().getQueueSummary(limit).toString();
    }

    @JavascriptInterface
    public void setScreenOrientation(int orientationType) {
        // The page's code goes through toAndroidOrientation, so 1 locks portrait, 2 locks
        // landscape and any other value unlocks.
        MainActivity.instance.setRequestedOrientation(toAndroidOrientation(orientationType));
    }

    @JavascriptInterface
    public void keepScreenOn(boolean on) {
        MainActivity.instance.setKeepScreenOn(on);
    }

    @JavascriptInterface
    public void startEnvMonitor(boolean enabled) {
        // Only toggles the monitoring flag of a thread EnvMonitorService already created; if it
        // has none, nothing happens.
        EnvMonitorService.setMonitorRunning(enabled);
    }

    @JavascriptInterface
    public boolean isEnvMonitorStarted() {
        return EnvMonitorService.isMonitorStarted();
    }

    @JavascriptInterface
    public void playAudio(String name, float leftVolume, float rightVolume, int loop) {
        SoundPlayer.playByName(name, leftVolume, rightVolume, loop);
    }

    @JavascriptInterface
    public void pickupFile() {
        FileManager.pickFile();
    }

    @JavascriptInterface
    public void openUrl(String targetUrl) {
        DeviceUtils.openUrl(targetUrl);
    }

    @JavascriptInterface
    public boolean isAppInstalled(String appPackageName) {
        return ApkUpdateTask.isPackageEnabled(appPackageName);
    }

    @JavascriptInterface
    public String installAppFromUrl(String url) {
        // Connectivity is checked before any download starts. A null return means only that the
        // download task was started, not that installation succeeded.
        if (!DeviceUtils.updateNetworkStatus(true)) {
            return "No internet connection";
        }
        ApkUpdateTask.startUpdate(url);
        return null;
    }

    @JavascriptInterface
    public boolean isNetworkConnected() {
        return DeviceUtils.updateNetworkStatus(false);
    }

    @JavascriptInterface
    public void startLongTask(String methodName, String arg0, String arg1, String arg2) {
        // The three arguments are packed in order into one array, so RequestTask finds arg0 at
        // index 0, arg1 at 1 and arg2 at 2.
        RequestTask.start(methodName, new String[]{arg0, arg1, arg2});
    }

    //=================Barcode=================

    @JavascriptInterface
    public void photoBarcode(String barcodeId) {
        MainActivity.instance.startBarcodeScan(barcodeId);
    }

    //=================ref==========================

    @JavascriptInterface
    public String getRefData(String name) {
        return LoginTask.getString(name);
    }

    @JavascriptInterface
    public String getChatMsgFor(String withWho) {
        try {
            // A null result stays null through toStringOrNull. An exception becomes an
            // "Exception:" string that the page has to tell apart from real data.
            return CommonUtils.toStringOrNull(new MessageDbHelper().getChatMessages(withWho));
        } catch (Exception e) {
            return "Exception:" + e.getMessage();
        }
    }

    @JavascriptInterface
    public String getChatMsgCount() {
        try {
            return CommonUtils.toStringOrNull(new MessageDbHelper().getChatContacts());
        } catch (Exception e) {
            return "Exception:" + e.getMessage();
        }
    }

    @JavascriptInterface
    public int getChatMsgNewTotal() {
        // Reads a static counter directly, without querying the database.
        return MessageDbHelper.unreadChatCount;
    }

    @JavascriptInterface
    public String sendSyncRequest(String reqClass, String data) {
        try {
            // Rather than queuing like sendRequest, this adds the common fields, logs the full
            // request and returns LoginTask.sendRequest's result as a string.
            JSONObject reqData = CommonUtils.parseJson(data);
            MessageDbHelper.addCommonFields(reqData, true);
            DeviceUtils.writeLog("TptService", "sendSyncRequest:" + reqData);

            return CommonUtils.toStringOrNull(LoginTask.sendRequest(reqClass, reqData, false));
        } catch (Exception e) {
            return "Exception:" + e.getMessage();
        }
    }

    @JavascriptInterface
    public String getTravelSummary() {
        return LocationHelper.getTravelStatus();
    }

    @JavascriptInterface
    public String getJobData(String name) {
        // Returns null while jobData is not loaded. JSONObject.opt also returns null for a missing
        // key, and toStringOrNull passes that null on.
        return (JobSync.jobData == null)
                ? null
                : CommonUtils.toStringOrNull(JobSync.jobData.opt(name));
    }

    @JavascriptInterface
    public void updateWip(int taskId, String wipDocNo) {
        JobSync.setTaskWip(taskId, wipDocNo);
    }

    @JavascriptInterface
    public void updateTaskStage(int taskId, int stageNo) {
        JobSync.setTaskStage(taskId, stageNo);
    }

    @JavascriptInterface
    public void removeTask(int docNo) {
        JobSync.removeTask(docNo);
    }

    @JavascriptInterface
    public void removeManifest(int docNo) {
        // Removes every task of a manifest by its doc number, whereas removeTask removes one task
        // by its own doc number.
        JobSync.removeTasksByManDocNo(docNo);
    }

    @JavascriptInterface
    public String getCssFileList() {
        return CommonUtils.toStringOrNull(Session.cssList);
    }

    @JavascriptInterface
    public boolean hasPermission(String permissionName) {
        return Session.hasPermission(permissionName);
    }
}
