/*
 * Keeps the app's login state in static fields and runs the interactive login as an AsyncTask.
 * initServerUrl or configure must run first, because they fill serverUrl, loginUrl and serviceUrl,
 * which every later request builds on. The background step posts a login request, and
 * onPostExecute hands the reply to processLoginResponse. On the first successful login that method
 * stores the reply as loginData, derives the secondary server and log URLs, and starts the
 * background services. sendRequest is the gateway for service calls; when a reply has no usable
 * result code it runs a silent relogin, which replaces loginData but keeps the stored logo.
 */
package com.belronix.mobile.android.service;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;
import com.belronix.mobile.android.util.FileManager;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, Object> {

    /**
     * Shared reply returned for "barlinka" requests when no such server is known. Its resultCode
     * of 0 is only set inside initServerUrl, and the same instance is handed out on every such
     * call.
     */
    private static final JSONObject okResponse = new JSONObject();
    public static String serverUrl = "";
    public static String serverHost = "";
    protected static String loginUrl = null;
    public static String serviceUrl = null;
    /**
     * Filled only by a first-time login. While it is blank, sendRequest skips "barlinka" requests.
     */
    protected static String barlinkaServer = null;
    protected static String clientLogUrl = null;
    public static String username = "";
    /**
     * Maps "{user}" and "{password}" to the trimmed credentials. Only configure fills it.
     */
    protected static HashMap<String, String> placeholders = new HashMap<String, String>();
    /**
     * Both flags start true and are recomputed from permissionList on each first-time login.
     */
    public static boolean requestJobUpdate = true;
    public static boolean chatEnabled = true;
    /**
     * The last successful login reply, or null before any login. Every getter below reads from it.
     */
    private static JSONObject loginData = null;
    public static String loginMessage = null;

    public static Date loginTime;
    public static Date lastUpdateTime = null;
    private static String password;

    public static void initServerUrl() {
        try {
            okResponse.put("resultCode", 0);
        } catch (JSONException ignored) {
        }
        serverUrl = CommonUtils.trimOrEmpty(Session.getPreference("serverUrl"));
        serverHost = extractHost(serverUrl);
        boolean hasInput = false;
        Intent intent = MainActivity.instance.getIntent();
        Uri data = intent.getData();
        if (data != null && "itgmobile".equals(data.getScheme())) {
            hasInput = true;
            serverUrl = (CommonUtils.parseBoolean(data.getQueryParameter("secure")) ? "https://" : "http://") + data.getHost();
            int port = data.getPort();
            // Uri.getPort returns -1 when the URI has no port, so a port is appended only when one
            // is given.
            if (port > -1) {
                serverUrl += ":" + port;
            }
            String path = data.getPath();
            // The path is normalised so it carries exactly one leading slash.
            if (!CommonUtils.isBlank(path)) {
                path = path.trim();
                if (path.startsWith("/")) {
                    serverUrl += path;
                } else {
                    serverUrl += "/" + path;
                }
            }
            // The trailing slash is required because "login.itg" and "service.itg" are appended
            // directly below.
            if (!serverUrl.endsWith("/")) {
                serverUrl += '/';
            }
        }
        // Only a URL taken from the intent is written back; otherwise the stored preference is
        // left as it was.
        if (hasInput) {
            Session.putPreference("serverUrl", serverUrl);
            serverHost = extractHost(serverUrl);
        }
        loginUrl = serverUrl + "login.itg";
        serviceUrl = serverUrl + "service.itg";
        // Stops EnvMonitorService and MsgQueueService from any earlier run before a new login
        // begins.
        stopServices();
    }

    /**
     * Sets the server and credentials directly, without persisting them and without stopping
     * services. serverUrl must not be null, since endsWith is called on it.
     */
    public static void configure(String serverUrl, String username, String password) {
        if (!serverUrl.endsWith("/")) {
            serverUrl += '/';
        }
        LoginTask.serverUrl = serverUrl;
        serverHost = extractHost(LoginTask.serverUrl);
        LoginTask.loginUrl = serverUrl + "login.itg";
        LoginTask.serviceUrl = serverUrl + "service.itg";
        LoginTask.username = CommonUtils.trimOrEmpty(username);
        LoginTask.password = CommonUtils.trimOrEmpty(password);
        placeholders.put("{user}", LoginTask.username);
        placeholders.put("{password}", LoginTask.password);
    }

    /**
     * Replays the login with initial=false. processLoginResponse then only swaps loginData and
     * does not restart services. Returns "1" on success, or the error text.
     */
    protected static String relogin() throws JSONException {
        return processLoginResponse(sendLoginRequest(false), false);
    }

    /**
     * Sends to serviceUrl, or to barlinkaServer when reqType is "barlinka". A parsed reply with
     * any resultCode other than -1 is returned unchanged. Anything else, including an unparseable
     * body, a missing code or an explicit -1, triggers a relogin while logged in, and the caller
     * gets a fresh {resultCode:-1, msg} object.
     */
    public static JSONObject sendRequest(String reqType, JSONObject request, boolean acceptLoginServer) throws JSONException {
        String server = serviceUrl;
        String serverName = "omnix";
        String reqClass = request.optString("reqClass");
        if ("barlinka".equals(reqType)) {
            if (CommonUtils.isBlank(barlinkaServer)) {
                return okResponse;
            }
            server = barlinkaServer;
            serverName = "barlinka";
        }

        // Only requests going to a server other than serviceUrl carry userInfo. It comes from
        // loginData, so before a login the key is absent.
        if (!server.equals(serviceUrl)) {
            request.put("userInfo", getJsonObject("userInfo"));
        }
        String data = CommonUtils.sendRequest(server, request.toString(), serverName, true);
        JSONObject json = null;
        try {
            json = CommonUtils.parseJson(data);
            if (json != null && json.optInt("resultCode", -1) != -1) {
                // A valid TwoFactorAuth code completes the login that processLoginResponse paused
                // with "2", so the services start here instead.
                if ("TwoFactorAuth".equals(reqClass) && json.optBoolean("isValidCode", false)) {
                    startServices();
                }
                return json;
            }
        } catch (JSONException ignored) {
        }
        // access denied. relogin
        if (Session.isLoggedIn()) {
            // The failed request is not retried here; the caller receives the -1 reply built
            // below.
            DeviceUtils.writeLog("LoginTask", "access denied. relogin.");
            DeviceUtils.writeLog("LoginTask", "relogin:" + relogin());
        }
        JSONObject resp = CommonUtils.newJsonObject();
        resp.put("resultCode", -1);
        // Uses the raw response text when it was not JSON, otherwise the server's msg.
        resp.put("msg", json == null ? data : json.optString("msg", ""));
        return resp;
    }

    /**
     * Builds the Admin/login request with the credentials and device identity. The initial flag
     * separates a first login from a relogin. A non-JSON reply is wrapped as resultCode -1 with
     * the raw text as msg.
     */
    private static JSONObject sendLoginRequest(boolean initial) throws JSONException {
        JSONObject json = CommonUtils.newJsonObject();
        json.put("reqClass", "Admin");
        json.put("reqMethod", "login");
        json.put("username", username);
        json.put("password", password);
        json.put("initial", initial);
        json.put("deviceId", DeviceUtils.deviceId);
        json.put("device", DeviceUtils.deviceInfo);

        String data = CommonUtils.sendRequest(loginUrl, json.toString(), "omnix", true);
        JSONObject jsonObject = null;
        try {
            jsonObject = CommonUtils.parseJson(data);
        } catch (JSONException e) {
            jsonObject = CommonUtils.newJsonObject();
            jsonObject.put("resultCode", -1);
            jsonObject.put("msg", data);
        }
        return jsonObject;
    }

    /**
     * Returns 1 for success or 2 when a security code is still needed, both converted with
     * CommonUtils.longToString. Any other result is an error message. onPostExecute tells these
     * apart with parseIntOrZero.
     */
    private static String processLoginResponse(JSONObject jsonObject, boolean firstTime) {
        DeviceUtils.writeLog("LoginTask", "processLoginResponse initial=" + firstTime);
        int resultCode = jsonObject.optInt("resultCode", -1);
        if (resultCode != 0) {
            String msg = jsonObject.optString("msg");
            if (CommonUtils.isBlank(msg)) {
                msg = "Invalid User or Password";
            }
            // For this version message the session is logged out, waiting for the queue to go
            // idle, and the bundled error page is shown. The message is still returned.
            if (msg.startsWith("This server require newer version of v6mobile")) {
                Session.logout(true);
                MainActivity.instance.loadUrl("file:///android_asset/www/app-version-error.html");
            }
            return msg;
        }
        if (firstTime) {
            JSONObject userInfo = jsonObject.optJSONObject("userInfo");
            if (userInfo == null) {
                return "User is invalid";
            }
            // A missing carrierId counts as 0 and is rejected; the value must be at least 1.
            if (userInfo.optInt("carrierId", 0) < 1) {
                return "User has invalid carrier";
            }

            loginTime = new Date();
            // loginData must be stored before the permission checks below, because hasPermission
            // reads permissionList from it.
            loginData = jsonObject;
            barlinkaServer = jsonObject.optString("barlinkaServer");
            if (!CommonUtils.isBlank(barlinkaServer)) {
                barlinkaServer = CommonUtils.replacePort(loginUrl, barlinkaServer);
            }
            requestJobUpdate = Session.hasPermission("mobile.home.tasks") || Session.hasPermission("mobile.home.manifests");
            chatEnabled = Session.hasPermission("mobile.home.chat");

            clientLogUrl = jsonObject.optString("clientLogServer");
            if (CommonUtils.isBlank(clientLogUrl)) {
                clientLogUrl = serverUrl + "ClientLogService";
            }
            // A log URL that already has a query gets "&". For example, ".../ClientLogService"
            // becomes ".../ClientLogService?userId=u1_" followed by the device id.
            String q = clientLogUrl.indexOf('?') > 0 ? "&" : "?";
            clientLogUrl += q + "userId=" + username + "_" + DeviceUtils.deviceId;

            boolean needCode = jsonObject.optBoolean("needConfirmSecurityCode", false);
            String failedMsg = jsonObject.optString("needConfirmSecurityCodeError", "");
            // A security-code error takes precedence over needCode. Both return before
            // startServices.
            if (!CommonUtils.isBlank(failedMsg)) {
                return failedMsg;
            }
            if (needCode) {
                return CommonUtils.longToString(2L);
            }
            startServices();
        } else {
            // On relogin, every field is replaced except the customer logo image data, which is
            // carried over from the previous reply.
            String logo = loginData.optString("customerLogoImageData");
            loginData = jsonObject;
            try {
                loginData.put("customerLogoImageData", logo);
            } catch (JSONException ignored) {
            }
        }
        return CommonUtils.longToString(1L);
    }

    /**
     * Resets notifications, auto-logout, message counters and sentTotal, then initialises location
     * and attachment settings. It then starts MsgQueueService, LocationMonitorService and
     * EnvMonitorService.
     */
    private static void startServices() {
        JobSync.cancelNotifications();
        JobSync.initAutoLogout();
        new MessageDbHelper().refreshCounters();
        MsgQueueService.sentTotal = 0;
        DeviceUtils.writeLog("LoginTask", "processLoginResponse start MsgQueueService");
        LocationHelper.init();
        FileManager.loadMaxAttachmentSize();
        Intent intent = new Intent(MainActivity.instance, MsgQueueService.class);
        MainActivity.instance.startService(intent);

        Intent locationIntent = new Intent(MainActivity.instance, LocationMonitorService.class);
        // From Android 8.0, a service that is to run in the foreground must be started with
        // startForegroundService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            MainActivity.instance.startForegroundService(locationIntent);
        } else {
            MainActivity.instance.startService(locationIntent);
        }
        MainActivity.instance.startService(new Intent(MainActivity.instance, EnvMonitorService.class));
    }

    private static void stopServices() {
        Intent intent = new Intent(MainActivity.instance, EnvMonitorService.class);
        MainActivity.instance.stopService(intent);
        intent = new Intent(MainActivity.instance, MsgQueueService.class);
        MainActivity.instance.stopService(intent);
    }

    /**
     * Each getter returns the given default, or null, until a login has stored loginData.
     */
    public static double getDouble(String key, double dft) {
        if (loginData == null) {
            return dft;
        } else {
            return loginData.optDouble(key, dft);
        }
    }

    public static int getInt(String key, int dft) {
        if (loginData == null) {
            return dft;
        } else {
            return loginData.optInt(key, dft);
        }
    }

    public static JSONObject getJsonObject(String key) {
        if (loginData == null) {
            return null;
        } else {
            return loginData.optJSONObject(key);
        }
    }

    public static JSONArray getJsonArray(String key) {
        if (loginData == null) {
            return null;
        } else {
            return loginData.optJSONArray(key);
        }
    }

    public static String getString(String s) {
        if (loginData == null) {
            return null;
        } else {
            return CommonUtils.toStringOrNull(loginData.opt(s));
        }
    }

    public static String toJson() {
        if (loginData == null) {
            return null;
        } else {
            return loginData.toString();
        }
    }

    /**
     * Waits until the message queue is idle and clears cached job data before the initial login.
     * An exception becomes its message string, so onPostExecute receives either a JSONObject or a
     * String.
     */
    protected Object loginInBackground(Void... voids) {
        MsgQueueService.waitUntilIdle();
        // clear previous jobData
        JobSync.jobData = null;
        Object r = null;

        try {
            r = sendLoginRequest(true);
        } catch (Exception e) {
            String msg = CommonUtils.errorMessage(e);
            DeviceUtils.writeLog("LoginTask", "Login exception:" + msg);
            r = msg;
        }
        return r;
    }

    protected void onProgress(Void... voids) {
    }

    @Override
    protected Object doInBackground(Void... args) {
        return loginInBackground(args);
    }

    /**
     * Runs on the UI thread and maps the outcome to "ok", "checkCode" or "error" for the web
     * layer. Error text is passed through sanitizeText with a limit of 100.
     */
    @Override
    protected void onPostExecute(Object result) {
        String msg;
        String type;
        String statusMessage;
        if (result instanceof JSONObject) {
            String r = processLoginResponse((JSONObject) result, true);
            int resultCode = CommonUtils.parseIntOrZero(r);
            if (resultCode == 1) {
                type = "ok";
                statusMessage = "login ok";
            } else if (resultCode == 2) {
                type = "checkCode";
                statusMessage = "input security code after login";
            } else {
                type = "error";
                statusMessage = msg = CommonUtils.sanitizeText(r, 100);
            }
            MainActivity.dispatchNativeData("itg", "login", type, statusMessage, false);
        } else {
            // A null result is reported as the literal text "null".
            if (result == null) {
                msg = "null";
            } else {
                String r = result.toString();
                msg = CommonUtils.sanitizeText(r, 100);
            }
            MainActivity.dispatchNativeData("itg", "login", "error", msg, false);
        }
    }

    @Override
    protected void onProgressUpdate(Void... args) {
        onProgress(args);
    }

    private static String extractHost(String url) {
        if (CommonUtils.isBlank(url)) {
            return "";
        }
        int start = url.indexOf("://");
        if (start < 0) {
            start = 0;
        } else {
            start += 3;
        }
        int n = url.length();
        int colonIndex = url.indexOf(':', start);
        int idx = colonIndex < 0 ? n : colonIndex;
        int slash = url.indexOf('/', start);
        int end = Math.min(idx, slash >= 0 ? slash : n);
        return url.substring(start, end);
    }
}
