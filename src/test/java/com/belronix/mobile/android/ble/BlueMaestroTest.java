/*
 * Runs the BlueMaestro bridge against simulated Bluetooth LE. A scan needs Bluetooth and location
 * permission, and it reports each recognised advert as a "deviceFound" script carrying the parsed
 * readings. It stops by itself after 10 seconds, or at once on stopScan. With a device list in the
 * "bluemaestro-device-list" app parameter, readAllDevice makes a sighting of a listed sensor queue
 * one log-upload request in the message queue.
 */
package com.belronix.mobile.android.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HexFormat;
import java.util.List;

import phone.BluetoothDevices;
import phone.Phone;

/** "BlueMaestro": a 10-second BLE scan, the sensors' adverts, and the logs of the listed sensors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothDevices.Link.class)
public class BlueMaestroTest {
    /**
     * Raw advert bytes fed to the scan; the expected script below shows the type TempoDiscT and
     * the temperature the app parses from them.
     */
    private static final byte[] TEMPO_DISC = HexFormat.of().parseHex("0201060BFF3301015F0EC9FF00000000");
    /**
     * Raw advert bytes that the app parses as TempHumi with temperature, humidity, dew point and
     * battery, as the expected script shows.
     */
    private static final byte[] TEMP_HUMI = HexFormat.of().parseHex(
            "0201061BFF3301165F0E100E1000FA01F4008C00000000000000000000000000" + "1EFF3301" + "00".repeat(27));

    /**
     * Replaces each "yyyy-MM-dd HH:mm:ss" timestamp in the page scripts with TIME, so the expected
     * strings do not depend on the clock.
     */
    private static List<String> found(Phone phone) throws Exception {
        List<String> page = phone.pageScripts();
        page.replaceAll(s -> s.replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "TIME"));
        return page;
    }

    private static String status(String text) {
        // Builds the status script of sender "bm" with an empty tag.
        return "nativeDataReceived(\"bm\",\"status\",\"\",\"" + text + "\")";
    }

    @Test
    public void scanReportsSensorReadingsAndQueuesLogsOfListedSensors() throws Exception {
        BluetoothDevices.leSupported();
        Phone phone = Phone.start("itgmobile://127.0.0.1:8080/");
        BluetoothDevices.power(true);
        // Bluetooth permission alone is not enough: the startScan below only reports the missing
        // location permission and starts no scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        phone.call("BlueMaestro", "startScan");
        assertEquals(List.of(status("Location permission not granted")), phone.pageScripts());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        phone.call("BlueMaestro", "startScan");
        assertEquals(true, phone.call("BlueMaestro", "isScanning"));
        BluetoothDevices.advert("C5:8A:3E:12:34:56", "Tempo Disc T", TEMPO_DISC, -60);
        BluetoothDevices.advert("D0:01:02:03:04:05", "TH1", TEMP_HUMI, -70);
        // An advert that is recognised but of no known type is reported as General with its RSSI
        // only; the next advert is not reported at all.
        BluetoothDevices.advert("D0:01:02:03:04:06", "Other", HexFormat.of().parseHex("07FF330120010203"), -80);
        BluetoothDevices.advert("D0:01:02:03:04:07", "NoMarker", HexFormat.of().parseHex("0201060302AAFE"), -80);
        assertEquals(List.of(status("scanStarted"),
                "nativeDataReceived(\"bm\",\"deviceFound\",\"C5:8A:3E:12:34:56\",\"Tempo Disc T,TempoDiscT,TIME, RSSI:-60, Temperature:-5.5\")",
                "nativeDataReceived(\"bm\",\"deviceFound\",\"D0:01:02:03:04:05\",\"TH1,TempHumi,TIME, RSSI:-70, Temperature:25.0C, Humidity:50.0, DewPoint:14.0, Battery:95%\")",
                "nativeDataReceived(\"bm\",\"deviceFound\",\"D0:01:02:03:04:06\",\"Other,General,TIME, RSSI:-80\")"),
                found(phone));

        // stopScan ends the scan at once, and the next scan runs its own 10 seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        phone.call("BlueMaestro", "stopScan");
        assertEquals(false, phone.call("BlueMaestro", "isScanning"));
        phone.call("BlueMaestro", "startScan");
        // Still scanning 6 s into the new scan: the first scan had run 5 s, so its timer would
        // have fired 5 s after the restart, and this shows stopScan cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        phone.idle(50);
        assertEquals(true, phone.call("BlueMaestro", "isScanning"));
        // 6 s plus 5 s passes the new scan's 10 s, so it has stopped by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        phone.idle(50);
        // The stop from stopScan, the new start, and the stop by the 10-second timer.
        assertEquals(List.of(status("scanStopped"), status("scanStarted"), status("scanStopped")), phone.pageScripts());

        // The device list is a JSON array of sensor addresses.
        phone.call("ItgTpt", "setAppParameter", "bluemaestro-device-list", "[\"D0:01:02:03:04:05\"]");
        assertEquals("1", phone.call("BlueMaestro", "readAllDevice"));
        BluetoothDevices.advert("D0:01:02:03:04:05", "TH1", TEMP_HUMI, -70);
        BluetoothDevices.advert("D0:01:02:03:04:05", "TH1", TEMP_HUMI, -71);
        BluetoothDevices.advert("D0:01:02:03:04:06", "Other", HexFormat.of().parseHex("07FF330120010203"), -80);
        // each sighting reports its own readings, though the page gets them later
        List<String> page = found(phone);
        // Each of the three adverts gives its own script, so the second and third entries hold
        // RSSI -70 and -71.
        assertEquals(4, page.size());
        assertTrue(page.get(1), page.get(1).contains("RSSI:-70") && page.get(2).contains("RSSI:-71"));
        // The queue status is JSON with a "waiting" count and a "list" of entries, each with a
        // "target" and a "msg"; the listed sensor was seen twice, yet one request waits.
        JSONObject queue = new JSONObject((String) phone.call("ItgTpt", "getMessageQueueStatus", 5));
        assertEquals(1, queue.getInt("waiting"));
        JSONObject request = new JSONObject(queue.getJSONArray("list").getJSONObject(0).getString("msg"));
        assertEquals("barlinka", queue.getJSONArray("list").getJSONObject(0).getString("target"));
        assertEquals("TemperatureTracking/uploadTemperatureLog D0:01:02:03:04:05", request.getString("reqClass") + "/"
                + request.getString("reqMethod") + " " + request.getString("temperatureLoggerId"));
        // The log is URL-safe Base64 and ends with the first sighting's readings (RSSI -70), not
        // the later -71 one.
        String log = new String(android.util.Base64.decode(request.getString("temperatureLog"), android.util.Base64.URL_SAFE));
        assertTrue(log, log.endsWith(", RSSI:-70, Temperature:25.0C, Humidity:50.0, DewPoint:14.0, Battery:95%"));
    }
}
