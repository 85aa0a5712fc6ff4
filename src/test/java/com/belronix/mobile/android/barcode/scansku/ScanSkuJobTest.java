/*
 * With scantype scansku, checks that the ScanSKU scanner opens at start and that each scan reaches
 * the page once, trimmed and upper-cased. A further openScanner call still leaves one delivery per
 * scan, and a pause stops scans until resume.
 */
package com.belronix.mobile.android.barcode.scansku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Devices;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScanSkuJobTest {
    @Test
    public void opensAtStartAndResumeAndScansReachThePageOnce() throws Exception {
        Devices.setUp("pref scantype scansku");
        Phone phone = Phone.start(null);
        assertNull(phone.call("ScanSKU", "getInitStatus"));
        // Devices.scan returns whether a listener took the scan; " 4006381333931\r\n" arrives
        // without its leading space and line end.
        assertTrue(Devices.scan("scansku", " 4006381333931\r\n"));
        assertEquals("[nativeDataReceived(\"scansku\",\"barcode\",\"\",\"4006381333931\")]", phone.pageScripts().toString());
        assertEquals("Scan SKU open scanner Ok", phone.call("ScanSKU", "openScanner"));
        assertTrue(Devices.scan("scansku", "ab1"));
        assertEquals("[nativeDataReceived(\"scansku\",\"barcode\",\"\",\"AB1\")]", phone.pageScripts().toString());

        phone.pause();
        // False here: the scanner is closed while the activity is paused.
        assertFalse(Devices.scan("scansku", "lost"));
        phone.resume();
        assertTrue(Devices.scan("scansku", "again"));
        assertEquals("[nativeDataReceived(\"scansku\",\"barcode\",\"\",\"AGAIN\")]", phone.pageScripts().toString());
    }
}
