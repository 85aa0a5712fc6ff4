/*
 * Covers EnvMonitorService, which runs an EnvMonitorThread while the service runs, and how the
 * page turns it on and off. The first test finds the monitor threads by type and checks that a
 * start while the service runs keeps a single thread and that stopping ends it. The second test
 * feeds an advertisement from a listed sensor and follows its log to the back end. Both tests log
 * out at the end, since Session is static and outlives a test.
 */
package com.belronix.mobile.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belronix.mobile.android.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.concurrent.Callable;

import phone.BackEnd;
import phone.BluetoothDevices;
import phone.Phone;

/** EnvMonitorService: started at login with the user's envPollingRate, it scans the listed BlueMaestro sensors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothDevices.Link.class)
public class EnvMonitorTest {
    /**
     * Everything the page has received during the test; it appears in the timeout message and is
     * used in wait conditions.
     */
    private final List<String> page = new ArrayList<>();

    private void await(Phone phone, Callable<Boolean> condition) throws Exception {
        // The condition is checked before any idle, so a condition that already holds returns at
        // once; otherwise the check runs every 20 ms for at most 15 s.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); phone.idle(20)) {
            // The timeout fails as an assertion whose message shows what the page has received.
            assertTrue("page got " + page, System.currentTimeMillis() < end);
            // Collected after the check, so a condition that reads page sees the scripts from the
            // previous round.
            page.addAll(phone.pageScripts());
        }
    }

    private static Set<Thread> monitors() {
        // Returns only live monitor threads, so a thread that has ended does not count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof EnvMonitorThread && t.isAlive())
                .collect(Collectors.toSet());
    }

    /** A repeated start keeps the one monitor; stopping the service ends it, and a new start runs one again. */
    @Test
    public void oneMonitorRunsWhileTheServiceRuns() throws Exception {
        try (BackEnd server = BackEnd.start(null)) {
            Phone phone = Phone.start(null);
            phone.call("ItgTpt", "userLogin", server.url(), "tess", "tess-pass");
            // tess's login starts the service on its own; the test waits for that first monitor.
            await(phone, () -> !monitors().isEmpty());
            Intent service = new Intent(MainActivity.instance, EnvMonitorService.class);
            MainActivity.instance.startService(service);
            // A short idle gives a second monitor time to appear, so the size check below would
            // catch it.
            phone.idle(100);
            assertEquals(1, monitors().size());

            MainActivity.instance.stopService(service);
            await(phone, () -> monitors().isEmpty());
            MainActivity.instance.startService(service);
            await(phone, () -> monitors().size() == 1);
            MainActivity.instance.stopService(service);
            await(phone, () -> monitors().isEmpty());
            Session.logout(false);
        }
    }

    @Test
    public void monitorStartedByThePageScansListedSensorsAndSendsTheirLogs() throws Exception {
        try (BackEnd server = BackEnd.start(null)) {
            // Bluetooth LE support and power are set up around the phone start, and the
            // permissions are granted before the monitor is started.
            BluetoothDevices.leSupported();
            Phone phone = Phone.start(null);
            BluetoothDevices.power(true);
            phone.grant("BLUETOOTH", "ACCESS_FINE_LOCATION");
            phone.call("ItgTpt", "setAppParameter", "bluemaestro-device-list", "[\"D0:01:02:03:04:05\"]");
            phone.call("ItgTpt", "startEnvMonitor", true);
            // Before login the start request is refused and the monitor stays off.
            assertEquals(false, phone.call("ItgTpt", "isEnvMonitorStarted"));

            phone.call("ItgTpt", "userLogin", server.url(), "tess", "tess-pass");
            await(phone, () -> page.toString().contains("\"itg\",\"login\",\"ok\""));
            phone.call("ItgTpt", "startEnvMonitor", true);
            assertEquals(true, phone.call("ItgTpt", "isEnvMonitorStarted"));
            await(phone, () -> page.toString().contains("\"bm\",\"status\",\"\",\"scanStarted\""));
            // An advertisement from the listed address, with a signal strength of -70.
            BluetoothDevices.advert("D0:01:02:03:04:05", "TH1", HexFormat.of().parseHex("0201061BFF3301165F0E100E1000FA"
                    + "01F4008C00000000000000000000000000"), -70);
            // the queue thread sends the sensor's log at its next poll
            await(phone, () -> server.requests("TemperatureTracking/uploadTemperatureLog").size() == 1);
            JSONObject sent = server.requests("TemperatureTracking/uploadTemperatureLog").get(0).json;
            assertEquals("D0:01:02:03:04:05", sent.getString("temperatureLoggerId"));
            // After the upload, reading all devices returns an empty string.
            assertEquals("", phone.call("BlueMaestro", "readAllDevice"));

            phone.call("ItgTpt", "startEnvMonitor", false);
            assertEquals(false, phone.call("ItgTpt", "isEnvMonitorStarted"));
            Session.logout(false);
        }
    }
}
