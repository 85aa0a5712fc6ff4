/*
 * With scantype eltalia, the app binds a scanner service at start, and once the service is set up
 * its scan broadcasts reach the page as upper-cased barcodes without their line end. A further
 * openScanner call still gives one delivery per scan. Pausing unbinds the service so scans are
 * lost, and resuming binds it again.
 */
package com.belronix.mobile.android.eltalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import phone.Devices;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class EltaliaJobTest {
    /** Scans until the service, set up by the app, sends scans as broadcasts (keyboard emulation off, reader on). */
    private static void scanWhenReady(Phone phone, String text) {
        // Retries for up to 5000 ms because the service is set up in the background; Devices.scan
        // returns false until something takes the scan.
        long end = System.currentTimeMillis() + 5000;
        while (!Devices.scan("eltalia", text) && System.currentTimeMillis() < end) {
            phone.idle(50);
        }
        // Runs the work already queued, so the scan reaches the page before the caller reads it.
        phone.idle(0);
    }

    @Test
    public void opensAtStartAndResumeAndScansReachThePageOnce() throws Exception {
        Devices.setUp("pref scantype eltalia");
        Phone phone = Phone.start(null);
        scanWhenReady(phone, "ab12\n");
        assertEquals("[nativeDataReceived(\"eltalia\",\"barcode\",\"\",\"AB12\")]", phone.pageScripts().toString());
        assertEquals("Ok", phone.call("EltaLia", "openScanner"));
        scanWhenReady(phone, "cd34");
        assertEquals("[nativeDataReceived(\"eltalia\",\"barcode\",\"\",\"CD34\")]", phone.pageScripts().toString());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Counts the bound connections before the pause, so the check needs only one fewer
        // whatever else is bound.
        int bound = app.getBoundServiceConnections().size();
        phone.pause(); // unbinds the service
        assertEquals(bound - 1, app.getBoundServiceConnections().size());
        Devices.scan("eltalia", "lost");
        // Gives a lost scan 200 ms to show up if it were still delivered.
        phone.idle(200);
        assertEquals(0, phone.pageScripts().size());
        phone.resume();
        scanWhenReady(phone, "again");
        assertEquals("[nativeDataReceived(\"eltalia\",\"barcode\",\"\",\"AGAIN\")]", phone.pageScripts().toString());
    }
}
