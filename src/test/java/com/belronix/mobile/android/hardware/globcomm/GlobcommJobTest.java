/*
 * With scantype globcomm, serial scan broadcasts reach the page trimmed and upper-cased, exactly
 * once per scan, though the scanner is opened by onCreate, by onResume and again by openScanner. A
 * blank scan is dropped, nothing arrives while paused, and scans arrive again after resume.
 */
package com.belronix.mobile.android.hardware.globcomm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Devices;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class GlobcommJobTest {
    private static final String SERIAL_SCAN = "com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION";

    @Test
    public void opensAtStartAndResumeAndEachSerialScanReachesThePageOnce() throws Exception {
        Devices.setUp("pref scantype globcomm");
        Phone phone = Phone.start(null);
        // opened at start by onCreate and again by onResume: one receiver all the same
        phone.broadcast(SERIAL_SCAN, "DATA=ab12\r\n");
        assertEquals("[nativeDataReceived(\"globcomm\",\"barcode\",\"\",\"AB12\")]", phone.pageScripts().toString());
        assertEquals("Ok", phone.call("Globcomm", "openScanner"));
        // A DATA holding only a space gives no script, so the next check sees CD34 alone.
        phone.broadcast(SERIAL_SCAN, "DATA= ");
        phone.broadcast(SERIAL_SCAN, "DATA=cd34");
        assertEquals("[nativeDataReceived(\"globcomm\",\"barcode\",\"\",\"CD34\")]", phone.pageScripts().toString());

        phone.pause();
        phone.broadcast(SERIAL_SCAN, "DATA=lost");
        assertEquals(0, phone.pageScripts().size());
        phone.resume();
        phone.broadcast(SERIAL_SCAN, "DATA=again");
        assertEquals("[nativeDataReceived(\"globcomm\",\"barcode\",\"\",\"AGAIN\")]", phone.pageScripts().toString());
    }
}
