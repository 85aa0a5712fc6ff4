/*
 * Stand-in for the phone and the page: starts the app's launcher activity under Robolectric as
 * Android does, plays the page (cordova.js's bridge start, calls to the bridge objects from a
 * thread as a WebView does) and collects every script the app sends to the page.
 */
package phone;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class Phone {
    public final ActivityController<? extends Activity> controller;
    public final Activity activity;
    public final WebView webView;
    private final ShadowWebView shadow;
    private final int secret;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    /** A WebView calls the bridge on its own thread, which has a looper. */
    private final Handler bridgeThread;

    /** Starts the launcher activity of the manifest with the given data (a deep link), or none. */
    public static Phone start(String data) throws Exception {
        Devices.install();
        // A phone has an Android id, which the app reads as its device id.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5a1d2c3b4e6f7a80");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            launch.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0).get(0).getComponentInfo().getComponentName());
        }
        // a phone with GPS, and a battery (the system keeps its state as a sticky broadcast)
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        if (data != null) {
            launch.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(data));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return new Phone(Robolectric.buildActivity(type, launch));
    }

    private Phone(ActivityController<? extends Activity> controller) {
        this.controller = controller;
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        bridgeThread = new Handler(bridge.getLooper());
        controller.setup();
        activity = controller.get();
        webView = find(activity.getWindow().getDecorView());
        shadow = Shadows.shadowOf(webView);
        // What cordova.js does first in the page: enable the bridge (polling mode) and get its secret.
        JsPromptResult result = new JsPromptResult(done -> { });
        shadow.getWebChromeClient().onJsPrompt(webView, shadow.getLastLoadedUrl(), "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
        idle(0);
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String loadedUrl() {
        return shadow.getLastLoadedUrl();
    }

    public Object bridge(String name) {
        return shadow.getJavascriptInterface(name);
    }

    /** Calls a bridge method as the page does: on a background thread, with the main looper running. */
    public Object call(String name, String method, Object... args) throws Exception {
        Object target = bridge(name);
        if (target == null) {
            throw new IllegalArgumentException("no bridge object " + name);
        }
        Method found = null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                found = m;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no method " + name + "." + method + " with " + args.length + " arguments");
        }
        final Method m = found;
        final Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = convert(args[i], m.getParameterTypes()[i]);
        }
        FutureTask<Object> task = new FutureTask<>(() -> m.invoke(target, values));
        bridgeThread.post(task);
        while (!task.isDone()) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        idle(0);
        return task.get();
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || value == org.json.JSONObject.NULL) {
            return type.isPrimitive() ? convert(0, type) : null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        double d = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        if (type == int.class || type == Integer.class) return (int) d;
        if (type == long.class || type == Long.class) return (long) d;
        if (type == float.class || type == Float.class) return (float) d;
        return d;
    }

    /** Parses "a", 1, true... as the page would write the arguments. */
    public static Object[] parseArgs(String text) throws Exception {
        JSONArray array = new JSONArray("[" + text + "]");
        Object[] args = new Object[array.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = array.get(i);
        }
        return args;
    }

    /** Lets the app run for ms milliseconds of real and of Android time. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        long androidEnd = android.os.SystemClock.uptimeMillis() + ms;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms > 0 ? 5 : 0));
            if (ms > 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            runServices();
        } while (System.currentTimeMillis() < end || android.os.SystemClock.uptimeMillis() < androidEnd);
    }

    /** Does what Android does with the services the app started or stopped since the last look. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> running = services.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                continue; // another app's service (a device's scanner service): its stand-in answers the binding
            }
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class) Class.forName(name), intent).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public boolean serviceRunning(String className) {
        return services.containsKey(className);
    }

    /** The user allows the app these permissions (short names, e.g. ACCESS_FINE_LOCATION). */
    public void grant(String... permissions) {
        for (String permission : permissions) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    permission.contains(".") ? permission : "android.permission." + permission);
        }
    }

    /** A GPS fix at latitude, longitude (degrees) and speed (m/s), a second after the last one. */
    public void fix(double latitude, double longitude, float speed) {
        idle(0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(0);
    }

    /** Every script sent to the page since the last call, in order. */
    public List<String> pageScripts() throws Exception {
        idle(0);
        List<String> scripts = new ArrayList<>();
        ExposedJsApi api = (ExposedJsApi) bridge("_cordovaNative");
        String packed;
        do {
            packed = api.retrieveJsMessages(secret, false);
            int pos = 0;
            while (packed != null && pos < packed.length() && packed.charAt(pos) != '*') {
                int space = packed.indexOf(' ', pos);
                int len = Integer.parseInt(packed.substring(pos, space));
                String message = packed.substring(space + 1, space + 1 + len);
                scripts.add(message.startsWith("J") ? message.substring(1) : message);
                pos = space + 1 + len;
            }
        } while (packed != null && packed.endsWith("*"));
        return scripts;
    }

    public void pause() {
        controller.pause();
        idle(0);
    }

    public void resume() {
        controller.resume();
        idle(0);
    }

    /** Turns the screen to the other orientation; the manifest's configChanges keep the activity. */
    public void rotate() {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(config.orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        controller.configurationChange(config);
        idle(0);
    }

    /** A broadcast arrives from the system or another app, with text extras key=value. */
    public void broadcast(String action, String... extras) {
        Intent intent = new Intent(action);
        for (String extra : extras) {
            int eq = extra.indexOf('=');
            intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(0);
    }

    public void focus(boolean focused) {
        controller.windowFocusChanged(focused);
        idle(0);
    }
}
