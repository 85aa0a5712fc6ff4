/*
 * Collects device and app facts and runs device-level actions for the service layer, all through
 * static methods and static state. init must run first: it fills the version fields, then builds
 * deviceInfo from them, then picks a device id. buildStatusJson and logStatus gather network,
 * battery, location, queue and log figures into JSON or a log line. writeLog formats entries and
 * stores them through MessageDbHelper. Most helpers reach the system through
 * MainActivity.instance, so they need that activity to exist.
 */
package com.belronix.mobile.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
    public static String appBuildDate = "2025-05-28 01:00";
    public static String spareText;
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static int versionCode = 0;
    public static String versionName;
    public static String deviceId;
    public static String imei;
    private static boolean networkConnected = false;

    public static JSONObject deviceInfo = null;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Assembles the status report from the helpers below plus MsgQueueService and LoginTask.
     * LoginTask.loginTime must already be set, because both the login time and the running time
     * are derived from it. runningTime is the current time minus the login time: a login 90
     * seconds ago gives CommonUtils.formatDuration(90000).
     */
    public static JSONObject buildStatusJson() throws JSONException {
        JSONObject jo = CommonUtils.newJsonObject();
        jo.put("networkStatus", getNetworkStatus());
        jo.put("batteryStatus", getBatteryStatus());
        jo.put("location", getLocationString());
        jo.put("messageQueue", MsgQueueService.getQueueStatus());
        jo.put("updatePollingRate", CommonUtils.longToString(MsgQueueService.pollingRate));
        jo.put("logCount", CommonUtils.longToString(getLogCount()));
        jo.put("loginTime", timestampFormat.format(LoginTask.loginTime));
        jo.put("runningTime", CommonUtils.formatDuration((new Date()).getTime() - LoginTask.loginTime.getTime()));
        return jo;
    }

    public static JSONObject getLogEntries(int entriesToReturn) throws JSONException {
        return new MessageDbHelper().getLogSummary(entriesToReturn);
    }


    /**
     * The version fields are read before initDeviceInfo runs, because that method copies
     * versionCode into deviceInfo; in the other order appVersion would always be 0. A missing
     * package leaves both version fields unchanged.
     */
    public static void init(Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        initDeviceInfo(ctx);
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // When ANDROID_ID equals this fixed constant, the telephony device id is used instead. If
        // that is null too, a new random UUID is generated on each call.
        if ("9774d56d682e549c".equals(deviceId)) {
            deviceId = tm.getDeviceId();
            if (deviceId == null) {
                deviceId = java.util.UUID.randomUUID().toString();
            }
        }
    }

    /**
     * Posts to the UI thread so background threads may call it.
     */
    public static void showToast(final String msg) {
        // Needs MainActivity.instance to be set. The message is shown later, on the UI thread, not
        // during this call.
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.instance, msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    public static void writeLog(String fn, String txt) {
        try {
            Date now = new Date();
            String date, ct;
            // One lock guards both formatters because SimpleDateFormat is not thread-safe. The
            // entry is stored as "yyyyMMdd HH:mm:ss[fn.threadId]txt". Any Throwable is swallowed,
            // so a logging failure never reaches the caller.
            synchronized (timeFormat) {
                date = dateFormat.format(now);
                ct = timeFormat.format(now);
            }
            txt = ct + "[" + fn + "." + Thread.currentThread().getId() + "]" + txt;
            MessageDbHelper mdb = new MessageDbHelper();
            mdb.addLogMessage(date + " " + txt);
        } catch (Throwable th) {
        }
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it either shows the
     * rationale text as a toast or asks the system with requestId, and returns false in both
     * cases. The user's answer arrives later through the activity's permission result callback,
     * not as this method's return value.
     */
    public static boolean requestPermissionWithRationale(String manifestPermission, int requestId, String message) {
        if (ContextCompat.checkSelfPermission(MainActivity.instance, manifestPermission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.instance, manifestPermission)) {
            DeviceUtils.showToast(message);
        } else {
            // request permission
            ActivityCompat.requestPermissions(MainActivity.instance,
                    new String[]{manifestPermission},
                    requestId);
        }
        return false;
    }


    /**
     * With request false this is only a check. With request true it also opens the system prompt
     * under the fixed request code 100, and still returns false until a later call sees the
     * permission granted.
     */
    public static boolean requestPermission(String manifestPermission, boolean request) {
        boolean rc = false;
        if (ContextCompat.checkSelfPermission(MainActivity.instance, manifestPermission) == PackageManager.PERMISSION_GRANTED) {
            rc = true;
        } else if (request) {
            ActivityCompat.requestPermissions(MainActivity.instance,
                    new String[]{manifestPermission}, 100);
        }
        return rc;
    }

    /**
     * Without forceCheck it returns the cached flag and does no work. With forceCheck it queries
     * the active network, and only an actual change notifies JobSync and dispatches an
     * "itg"/"network" event. The class-level lock keeps two threads from both seeing the same
     * change and sending duplicate notifications.
     */
    public synchronized static boolean updateNetworkStatus(boolean forceCheck) {
        if (forceCheck) {
            ConnectivityManager cm =
                    (ConnectivityManager) MainActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected != networkConnected) {
                networkConnected = isConnected;
                JobSync.onNetworkChanged(networkConnected);
                String val = "false";
                String ms = "no internet";
                if (networkConnected) {
                    val = "true";
                    ms = "internet available";
                }
                MainActivity.dispatchNativeData("itg", "network", val, ms, false);
            }
        }
        return networkConnected;
    }


    /**
     * Each part has its own try, so a failure in one part puts its stack trace into the line
     * instead of losing the whole entry.
     */
    public static void logStatus() {
        String msgQueueStatus = "";
        try {
            msgQueueStatus = MsgQueueService.getQueueStatus();
        } catch (Exception ex) {
            msgQueueStatus = CommonUtils.stackTraceToString(ex);
        }

        String batteryStatus = "";
        try {
            batteryStatus = getBatteryStatus();
        } catch (Exception ex) {
            batteryStatus = CommonUtils.stackTraceToString(ex);
        }

        DeviceUtils.writeLog("Device", "MsgQueue:" + msgQueueStatus + ",Battery:" + batteryStatus + "," + LocationHelper.getProviderStatus() + ",ScreenOn:" + Session.getPreference("keepScreenOn"));
    }

    /**
     * pdaIMEI is added only when imei is already non-null at this point; a later assignment does
     * not update deviceInfo. A JSONException leaves the keys put so far in place.
     */
    private static void initDeviceInfo(Context ctx) {
        deviceInfo = CommonUtils.newJsonObject();
        try {
            deviceInfo.put("appVersion", versionCode);
            deviceInfo.put("appBuild", appBuildDate);

            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

            deviceInfo.put("pdaMaker", Build.MANUFACTURER);
            deviceInfo.put("pdaModel", Build.MODEL);
            deviceInfo.put("pdaBuild", Build.DISPLAY);
            deviceInfo.put("pdaDesign", Build.DEVICE);
            deviceInfo.put("pdaProduct", Build.PRODUCT);
            deviceInfo.put("pdaSerial", Build.SERIAL);
            deviceInfo.put("pdaOS", "Android");
            deviceInfo.put("pdaVersion", android.os.Build.VERSION.RELEASE);
            deviceInfo.put("pdaSDK", android.os.Build.VERSION.SDK_INT);
            if (DeviceUtils.imei != null)
                deviceInfo.put("pdaIMEI", DeviceUtils.imei);

        } catch (JSONException ex) {
        }
    }

    // substitute login placeholders into url
    public static void openUrl(String url) {
        // The resolved URL is handed to whichever app handles ACTION_VIEW for it.
        url = CommonUtils.replaceTokens(url, LoginTask.placeholders);

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity.instance.startActivity(i);
    }


    public static String getBatteryStatus() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without subscribing to anything.
        Intent batteryStatus = MainActivity.instance.registerReceiver(null, ifilter);

        // Are we charging / charged?
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging as well.
        boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL);

        String sCharging = "charging";
        if (!isCharging) {
            sCharging = "discharging";
        }

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level is scaled to a percent: level 45 with scale 100 gives "45% charging" or "45%
        // discharging".
        int lbp = (int) ((level * 100 / (float) scale));
        return "" + lbp + "%" + " " + sCharging;
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Returns -1 when the database access throws.
     */
    public static int getLogCount() {
        int logCount = -1;
        try {
            MessageDbHelper mdb = new MessageDbHelper();
            logCount = mdb.getLogCount();
        } catch (Exception e) {
        }
        return logCount;
    }

    /**
     * Returns true only when no client log URL is configured. Otherwise it tries the upload and
     * returns false, whether or not the upload throws.
     */
    public static boolean sendLogs() {
        if (CommonUtils.isBlank(LoginTask.clientLogUrl))
            return true;
        try {
            MessageDbHelper mdb = new MessageDbHelper();
            mdb.uploadLogs();
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * The state name is put in front of the type: a connected mobile network with subtype LTE
     * gives "CONNECTED type:MOBILE(LTE)", and Wi-Fi without a subtype gives "CONNECTED type:WIFI".
     */
    private static String getNetworkStatus() {
        String rc = "";
        ConnectivityManager cm =
                (ConnectivityManager) MainActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null)
            rc = "No Active Connection";
        else {
            if (!activeNetwork.isConnected())
                rc = "No Active Connection";
            else {
                rc += " type:" + activeNetwork.getTypeName();
                String sub = activeNetwork.getSubtypeName();
                if (!CommonUtils.isBlank(sub))
                    rc += "(" + sub + ")";

                rc = activeNetwork.getState().name() + rc;
            }
        }
        return rc;
    }

    /**
     * Returns "unknown" when there is no fix, which includes the case where location permission is
     * missing, because getLastLocation then returns null.
     */
    private static String getLocationString() {
        String l = "";
        try {
            Location lastLocation = LocationHelper.getLastLocation();
            if (lastLocation == null)
                l = "unknown";
            else
                l = LocationHelper.toDisplayString(lastLocation);
        } catch (Exception ex) {
            l = CommonUtils.stackTraceToString(ex);
        }
        return l;
    }

}
