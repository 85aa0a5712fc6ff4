/*
 * Hosts the Cordova web app and bridges it to native code. onCreate sets up the web view, sound,
 * session and scanner, registers the JavaScript interface objects and notification channels, then
 * loads login.html. Native events such as focus, orientation and scan results reach the page as
 * script strings built here and run on the UI thread through evaluateJs. The scanner is opened on
 * resume and closed on pause, and the session is saved with instance state and logged out on
 * destroy.
 */
package com.belronix.mobile.android;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belronix.mobile.android.barcode.BarcodeScanner;
import com.belronix.mobile.android.js.BlueMaestroJsInterface;
import com.belronix.mobile.android.js.BluetoothJsInterface;
import com.belronix.mobile.android.js.EltaliaJsInterface;
import com.belronix.mobile.android.js.EmdkJsInterface;
import com.belronix.mobile.android.js.GlobcommJsInterface;
import com.belronix.mobile.android.js.MainJsInterface;
import com.belronix.mobile.android.js.PritanexJsInterface;
import com.belronix.mobile.android.js.ScanSkuJsInterface;
import com.belronix.mobile.android.js.TslReaderJsInterface;
import com.belronix.mobile.android.js.UrovoJsInterface;
import com.belronix.mobile.android.js.ZebraJsInterface;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.service.Session;
import com.belronix.mobile.android.util.CommonUtils;
import com.belronix.mobile.android.util.FileManager;
import com.belronix.mobile.android.util.SoundPlayer;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;

public class MainActivity extends CordovaActivity {

    /**
     * Set in onCreate and read by the static helpers, so buildNotification and evaluateJs need
     * onCreate to have run first.
     */
    public static MainActivity instance;

    private static long [] vibratePattern = {0, 100, 200, 300};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();

        instance = this;
        DeviceUtils.writeLog("MainAct","===== start =====");
        SoundPlayer.initialize(this);
        Session.startSession(savedInstanceState);
        setKeepScreenOn(false);
        registerJsInterfaces();
        createNotificationChannels();
        BarcodeScanner.openScanner();

        // load webpage
        super.loadUrl("file:///android_asset/www/login.html");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A positive mapped orientation is sent as an orientation event with that number as the
        // tag; any other value sends a screenConfig event with an empty tag.
        int newOrientation = MainJsInterface.fromAndroidOrientation(newConfig.orientation);
        if (newOrientation > 0) {
            dispatchNativeData("window","orientation",CommonUtils.longToString(newOrientation),"",false);
        } else {
            dispatchNativeData("window","screenConfig","","",false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BarcodeScanner.openScanner();
    }

    @Override
    protected void onPause() {
        // Closes the scanner before the base class pauses, pairing with openScanner in onResume.
        BarcodeScanner.closeScanner();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle in) {
        super.onSaveInstanceState(in);
        Session.saveState(this);
    }

    @Override
    public void onWindowFocusChanged(boolean focused){
        super.onWindowFocusChanged(focused);
        dispatchNativeData("window","focus",CommonUtils.boolToString(focused),"",false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Session.logout(true);
    }

    public void startBarcodeScan(final String nativeID) {
        // Stops without launching the scan when requestPermission reports the camera permission as
        // not granted.
        if (!DeviceUtils.requestPermission(Manifest.permission.CAMERA, true))
            return;
        String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
        String SCAN_FORMATS = "EAN_13,EAN_8,CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR";
        int REQ_CODE = 20;

        Intent intent = new Intent(SCAN_ACTION);
        intent.putExtra("SCAN_FORMATS", SCAN_FORMATS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only one callback is stored; a second scan started before the first returns replaces it,
        // so the result goes to the latest name.
        scanCallback = nativeID;
        startActivityForResult(intent, REQ_CODE);
    }

    private String scanCallback = null;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data){
        DeviceUtils.writeLog("MainActivity","onActivityResult:"+reqCode+","+resultCode);
        // Only successful results for codes 20 and 30 are handled here; a cancelled scan or any
        // other code falls through to Cordova's handling.
        if (reqCode == 20 && resultCode == Activity.RESULT_OK) {
            String contents = CommonUtils.normalizeUpper(data.getStringExtra("SCAN_RESULT"));
            // A blank result produces no call. Otherwise, for callback onScan and normalized text
            // A"B, the script run is onScan("A\"B").
            if (!CommonUtils.isBlank(contents))
                evaluateJs(scanCallback+"(\""+escapeJsString(contents)+"\")");
        } else if (reqCode == 30 && resultCode == Activity.RESULT_OK) {
            FileManager.handlePickedFile(data);
        } else {
            super.onActivityResult(reqCode, resultCode, data);
        }
    }

    public void setKeepScreenOn(boolean to_on) {
        Window window = getWindow();
        // Window flag failures are logged rather than thrown, so callers see no error.
        try {
            if (to_on)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            DeviceUtils.writeLog("MAINACT", "err:" + e.getMessage());
        }
    }

    private void registerJsInterfaces() {
        // This cast assumes the WebView engine in use is Cordova's SystemWebViewEngine.
        SystemWebView wv = (SystemWebView) this.appView.getEngine().getView();
        // The second argument is the global name each object gets in page JavaScript, for example
        // window.Bluetooth.
        wv.addJavascriptInterface(new BluetoothJsInterface(), "Bluetooth");
        wv.addJavascriptInterface(new TslReaderJsInterface(), "TslReader");
        wv.addJavascriptInterface(new EmdkJsInterface(), "EMDK");
        wv.addJavascriptInterface(new ScanSkuJsInterface(), "ScanSKU");
        wv.addJavascriptInterface(new UrovoJsInterface(), "Urovo");
        wv.addJavascriptInterface(new GlobcommJsInterface(), "Globcomm");
        wv.addJavascriptInterface(new EltaliaJsInterface(), "EltaLia");
        wv.addJavascriptInterface(new PritanexJsInterface(), "Pritanex");
        wv.addJavascriptInterface(new MainJsInterface(), "ItgTpt");
        wv.addJavascriptInterface(new BlueMaestroJsInterface(), "BlueMaestro");
        wv.addJavascriptInterface(new ZebraJsInterface(), "ZebraScanner");
        JsMessageHandler.init();
    }

    private void createNotificationChannels() {
        // Channels exist only on API 26 and above; their IDs must match the ones passed to
        // setChannelId in buildNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) instance.getSystemService(NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("new_jobs", "new jobs", importance);
            mChannel.setDescription("new jobs");
            // new_jobs plays the default sound at high importance, while new_location below is low
            // importance and silent.
            mChannel.setSound(SoundPlayer.defaultUri, null);
            manager.createNotificationChannel(mChannel);
            importance = NotificationManager.IMPORTANCE_LOW;
            mChannel = new NotificationChannel("new_location", "location", importance);
            mChannel.setDescription("location");
            mChannel.setSound(null, null);
            manager.createNotificationChannel(mChannel);
        }
    }

    public static Notification buildNotification(String content, int notificationID, boolean isService) {
        Intent intent = new Intent(instance, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification built here shares one
        // PendingIntent that opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder nb = new Notification.Builder(instance);
        nb.setSmallIcon(R.drawable.newjobs);
        nb.setContentTitle(content);
        nb.setContentIntent(pendingIntent);
        if (notificationID > 0)
            nb.setNumber(notificationID);
        // isService selects low priority, the service category and the new_location channel;
        // otherwise high priority, event and new_jobs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            nb.setPriority(isService?Notification.PRIORITY_LOW:Notification.PRIORITY_HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nb.setVisibility(Notification.VISIBILITY_PUBLIC);
            nb.setCategory(isService ? "service" : "event");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nb.setChannelId(isService ? "new_location" : "new_jobs");
        return nb.build();
    }

    protected static void evaluateJs(final String js) {
        try {
            // Posting to the UI thread lets callers on any thread use this. A null instance throws
            // here and is caught and logged with the script; errors inside run happen later and
            // are not caught.
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.appView.sendJavascript(js);
                }
            });
        } catch (Throwable e) {
            DeviceUtils.writeLog("MainAct","sendJavascript["+js+"]failed:"+CommonUtils.stackTraceToString(e));
        }
    }

    public static void dispatchNativeData(String sender,String type,String tag,String data,boolean isJSON) {
        evaluateJs(buildNativeDataCall(sender, type, tag, data, isJSON));
    }

    // Builds the script call nativeDataReceived(sender, type, tag, data); JSON data is passed unquoted.
    private static String buildNativeDataCall(String sender,String type,String tag,String data,boolean isJSON) {
        // sender, type and tag are inserted without escaping, so they must not contain quotes or
        // backslashes. Non-JSON null data is written as "null" in quotes. Example: window, focus,
        // x, ab, false gives nativeDataReceived("window","focus","x","ab"); with isJSON and
        // {"k":1} the data goes in unquoted.
        StringBuffer buffer = new StringBuffer("nativeDataReceived(\"");
        buffer.append(sender);
        buffer.append("\",\"");
        buffer.append(type);
        buffer.append("\",\"");
        buffer.append(tag);
        buffer.append("\",");
        if (isJSON) {
            buffer.append(data);
        } else {
            if (data != null)
                data = escapeJsString(data);
            buffer.append("\"");
            buffer.append(data);
            buffer.append("\"");
        }
        buffer.append(")");
        return buffer.toString();
    }

    private static String escapeJsString(String s) {
        // Backslashes are doubled first so the backslashes added for quotes and newlines are not
        // escaped again. U+2028 and U+2029 are escaped because older JavaScript engines treat them
        // as line ends inside string literals. Example: a"b becomes a\"b.
        return s.replace("\\","\\\\").replace("\"","\\\"").replace("\n","\\n").replace("\r","\\r")
                .replace("\u2028","\\u2028").replace("\u2029","\\u2029");
    }
}
