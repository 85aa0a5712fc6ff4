/*
 * Turns the device's location into data the app can send or show. init reads the GPS settings from
 * LoginTask, detects which location hardware exists, and checks provider state and permission.
 * checkLocationAvailable is the only place locationManager is assigned, so startUpdates has no
 * effect unless it has run before. startUpdates then registers a MyLocationListener with the first
 * available provider: GPS, then network, then passive. The formatting helpers turn a Location into
 * an NMEA-style RMC sentence, a position update JSON or a display string, with speeds converted
 * from m/s.
 */
package com.belronix.mobile.android.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
    private static int maxAccuracy = 500; // configurable
    private static double maxMovingSpeed = 150.0; // configurable
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy");
    private static SimpleDateFormat compactTimeFormat = new SimpleDateFormat("HHmmss");
    private static SimpleDateFormat displayTimeFormat = new SimpleDateFormat("HH:mm:ss");
    private static final DecimalFormat coordinateFormat = new DecimalFormat("#0000.000000");
    private static boolean hasGps = false;
    private static boolean hasNetwork = false;
    private static boolean hasPassive = false;
    private static LocationManager locationManager = null;
    private static MyLocationListener locationListener = null;

    protected static double metersPerSecondToKmh(float speedInMetersPerSecond) {
        // 10 m/s gives 36.0 km/h.
        return speedInMetersPerSecond * 60 * 60 / 1000;
    }

    protected static float distanceBetween(Location location1, Location location2) { //meters
        return location1.distanceTo(location2);
    }

    /**
     * Only checks the permission, never prompts, and reads only the GPS provider's last fix; it
     * returns null without permission.
     */
    public static Location getLastLocation() {
        boolean hasPermission = DeviceUtils.requestPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, false);

        if (!hasPermission)
            return null;

        LocationManager locationManager =
                (LocationManager) MainActivity.instance.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.getLastKnownLocation(
                LocationManager.GPS_PROVIDER);
    }

    /**
     * Converts decimal degrees into degrees and minutes packed as DDMM.mmmm, dropping the sign,
     * which getHemisphere supplies. For example, 48.5 gives 4800 + 30 = 4830, formatted as
     * "4830.000000", and 7.25 gives "0715.000000".
     */
    private static String formatCoordinate(double v) {
        double absv = Math.abs(v);
        int i = (int)absv;
        double newVal = i * 100 + (absv - i)*60;
        return coordinateFormat.format(newVal);
    }
    private static String getHemisphere(double mark, boolean isLat) {
        String rc = "";
        if (isLat) {
            rc = mark < 0?"S":"N";
        } else {
            rc = mark < 0?"W":"E";
        }
        return rc;
    }

    /**
     * Fields in order: UTC time, status A, latitude with its hemisphere, longitude with its
     * hemisphere, speed in knots, bearing in degrees, UTC date, two empty magnetic fields, then a
     * fixed tail. Time and date are in UTC only after init has set the formatters' time zone.
     */
    public static String toGprmc(Location location) {
        StringBuffer gprmcStatement = new StringBuffer();
        Date d = new Date(location.getTime());
        gprmcStatement.append("$GPRMC").append(",");
        gprmcStatement.append(compactTimeFormat.format(d)).append(",");
        gprmcStatement.append("A").append(","); //OK
        gprmcStatement.append(formatCoordinate(location.getLatitude()));
        gprmcStatement.append(",");
        gprmcStatement.append(getHemisphere(location.getLatitude(), true));
        gprmcStatement.append(",");
        gprmcStatement.append(formatCoordinate(location.getLongitude()));
        gprmcStatement.append(",");
        gprmcStatement.append(getHemisphere(location.getLongitude(), false));
        gprmcStatement.append(",");
        gprmcStatement.append(knotsFromSpeed(location.getSpeed())).append(","); //knots
        gprmcStatement.append(location.getBearing()).append(","); //course over ground in degrees
        gprmcStatement.append(dateFormat.format(d)).append(",");
        gprmcStatement.append(",");//no magnetic direction
        gprmcStatement.append(",");//no magnetic direction
        gprmcStatement.append("A*FF");
        return gprmcStatement.toString();
    }

    /**
     * Tests only the first detected provider in GPS, network, passive order, and treats location
     * as available when none were detected. It returns an empty string when the provider and
     * permission are both fine, and otherwise the first failing reason. With ask true it may open
     * the settings screen and the permission prompt; both return at once, so this result still
     * reflects the old state.
     */
    public static String checkLocationAvailable(boolean ask) {
        // actual location provider check
        locationManager =
                (LocationManager) MainActivity.instance.getSystemService(Context.LOCATION_SERVICE);

        if (null == locationManager)
            return "Location service not available";

        boolean locProviderAvailable;
        if (hasGps)
            locProviderAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        else if (hasNetwork)
            locProviderAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        else if (hasPassive)
            locProviderAvailable = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        else
            locProviderAvailable = true;

        // request enable in setting (non-blocking on android)
        if (ask && !locProviderAvailable) {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            MainActivity.instance.startActivity(intent);
        }

        // permission check
        boolean hasPermission = DeviceUtils.requestPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, ask);

        String rc = "";
        if (!locProviderAvailable) {
            rc = "Location is disabled";
        } else if (! hasPermission) {
            rc = "Location permission not granted";
        }
        return rc;
    }


    /**
     * Returns null for a null location. Speed is in knots and direction is the bearing in degrees.
     */
    public static JSONObject buildPositionJson(Location location, int batteryLevel) throws JSONException {
        JSONObject jo = null;
        if (location != null) {
            jo = CommonUtils.newJsonObject();
            jo.put("reqClass", "Position");
            jo.put("reqMethod", "update");
            jo.put("longitude", location.getLongitude());
            jo.put("latitude", location.getLatitude());
            jo.put("speed", knotsFromSpeed(location.getSpeed()));
            jo.put("time", location.getTime());
            jo.put("direction", location.getBearing());
            jo.put("battery", batteryLevel);
            jo.put("gprmc", toGprmc(location));
            jo.put("provider", location.getProvider());
            jo.put("accuracy", location.getAccuracy());
        }
        return jo;
    }


    private static double knotsFromSpeed(float speedInMetersPerSecond) {
        float kmh = speedInMetersPerSecond*60*60/1000;
        // 10 m/s becomes 36 km/h, which is about 19.44 knots.
        return kmh/1.852;
    }

    /**
     * Unlike toGprmc, it formats raw decimal degrees and keeps the sign (48.5 gives
     * "0048.500000"). It uses local time and km/h.
     */
    public static String toDisplayString(Location location) {
        StringBuffer displayLocation = new StringBuffer();
        Date d = new Date(location.getTime());
        displayLocation.append(displayTimeFormat.format(d));
        displayLocation.append("(").append(coordinateFormat.format(location.getLatitude())).append(",");
        displayLocation.append(coordinateFormat.format(location.getLongitude())).append(")");
        displayLocation.append(metersPerSecondToKmh(location.getSpeed())).append("kmh");
        return displayLocation.toString();
    }


    public static void init() {
        // Only the date and compact time formatters used by toGprmc are switched to UTC; the
        // display format stays in local time.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        dateFormat.setTimeZone(tz);
        compactTimeFormat.setTimeZone(tz);
        int gpsPollingRate = LoginTask.getInt("gpsPollingRate", 0);
        // With a GPS polling rate missing or below 1, initialisation stops here. The provider
        // flags then stay false and locationManager stays unset, so startUpdates does nothing
        // afterwards.
        if (gpsPollingRate < 1)
            return;

        // Overwritten from the login settings, with 0 as the fallback when a key is absent.
        maxAccuracy = LoginTask.getInt("maxGpsDataAccuracy", 0);
        maxMovingSpeed = LoginTask.getDouble("maxGpsMovingSpeed", 0.0);

        PackageManager packageManager = MainActivity.instance.getApplicationContext().getPackageManager();
        hasGps = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        hasNetwork = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        hasPassive = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);

        checkLocationAvailable(true);
    }

    public static void startUpdates() {
        if (locationManager == null)
            return;
        int pollingRate = LoginTask.getInt("gpsPollingRate", 0);
        JSONObject userInfo = LoginTask.getJsonObject("userInfo");
        String vehicle = null;
        if (userInfo != null)
            vehicle = userInfo.optString("vehicleCode");
        String provider = null;

        // Updates start only when a polling rate is set and the user has a non-blank vehicle code.
        if (pollingRate > 0 && !CommonUtils.isBlank(vehicle)) {
            // Register the listener with the Location Manager to receive location updates
            if (hasGps)
                provider = LocationManager.GPS_PROVIDER;
            else if (hasNetwork)
                provider = LocationManager.NETWORK_PROVIDER;
            else if (hasPassive)
                provider = LocationManager.PASSIVE_PROVIDER;

            DeviceUtils.writeLog("LocationService", "location provider=" + provider);
            if (!CommonUtils.isBlank(provider)) {
                int intervalMs = pollingRate * 1000;
                try {
                    long minInterval = intervalMs; //ms
                    // A rate of 30 gives a 30000 ms minimum interval for the provider, and 29000
                    // is passed to the listener. The minimum distance of 0 means updates are
                    // driven by time alone.
                    locationListener = new MyLocationListener(intervalMs-1000);
                    try {
                        locationManager.requestLocationUpdates(provider, minInterval, 0f, locationListener);
                    } catch (SecurityException ex) {}
                    DeviceUtils.writeLog("LocationService", "requestLocationUpdate ok");
                } catch (Exception ex) {
                    DeviceUtils.writeLog("LocationService", "requestLocationUpdate failed[" + ex.getClass().getName() + "]:" + ex.getMessage());
                }
            }
        }

    }

    /**
     * Does nothing if updates were never started. The listener reference is kept, so
     * getTravelStatus still reports its figures after this call.
     */
    public static void stopUpdates() {
        if (locationManager != null && locationListener != null)
            locationManager.removeUpdates(locationListener);
    }

    public static String getProviderStatus() {
        String rc = "";
        if (locationManager == null) {
            rc = "LocationManager invalid";
        } else {
            rc = "Gps Enabled:" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) +
                    ",Network Location:" + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return rc;
    }

    /**
     * A zero duration from the listener is reported as a journey just started. Otherwise its
     * distance and duration are formatted through CommonUtils.
     */
    public static String getTravelStatus() {
        String rc = "";
        if (locationListener == null) {
            rc = "location data not available";
        } else {
            long duration = locationListener.getDuration();
            if (duration == 0L)
                rc = "journey is just started";
            else {
                rc = String.format("travelled %s in %s",
                    CommonUtils.formatDistance(locationListener.getDistance()),
                    CommonUtils.formatDuration(duration));
            }
        }

        return rc;
    }

}
