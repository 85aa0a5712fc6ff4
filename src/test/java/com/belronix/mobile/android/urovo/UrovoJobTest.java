/*
 * Checks the Urovo scanner: the page gets each scan once, and scanning stops while the activity is
 * paused and resumes when it returns. Devices.scan reports whether a scan was taken, and
 * pageScripts returns only the scripts sent since its last call, so each assert sees that scan's
 * script alone.
 */
package com.belronix.mobile.android.urovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.device.UrovoDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Devices;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class UrovoJobTest {
    @Test
    public void opensAtStartAndResumeOnTheConfiguredActionAndScansReachThePageOnce() throws Exception {
        Devices.setUp("pref scantype urovo");
        Phone phone = Phone.start(null);
        // No init status is returned even though the scanner opened at start.
        assertNull(phone.call("Urovo", "getInitStatus"));
        assertTrue(Devices.scan("urovo", "ab12 \n"));
        // The trailing space and newline are removed and the letters upper-cased: "ab12 \n"
        // becomes AB12.
        assertEquals("[nativeDataReceived(\"urovo\",\"barcode\",\"\",\"AB12\")]", phone.pageScripts().toString());

        UrovoDevice.setParameter(UrovoDevice.DECODE_ACTION, "com.example.SCAN");
        // Reopening after the decode action changes keeps scans coming on the new action.
        assertEquals("Urovo open scanner Ok", phone.call("Urovo", "openScanner"));
        assertTrue(Devices.scan("urovo", "cd34"));
        assertEquals("[nativeDataReceived(\"urovo\",\"barcode\",\"\",\"CD34\")]", phone.pageScripts().toString());

        phone.pause();
        // While the activity is paused the scan is not taken.
        assertFalse(Devices.scan("urovo", "lost"));
        phone.resume();
        assertTrue(Devices.scan("urovo", "again"));
        assertEquals("[nativeDataReceived(\"urovo\",\"barcode\",\"\",\"AGAIN\")]", phone.pageScripts().toString());
    }
}
