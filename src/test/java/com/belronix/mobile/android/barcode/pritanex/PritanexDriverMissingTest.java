/*
 * With the Pritanex driver absent and pritanex chosen as scan type, the bridge reports the missing
 * driver, a reconnect fails with its message, and a pause and resume send nothing to the page.
 */
package com.belronix.mobile.android.barcode.pritanex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Devices;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PritanexDriverMissingTest {
    @Test
    public void withoutTheDriverInitStatusTellsSoAndOpenFails() throws Exception {
        // Devices.setUp lines configure the simulated device and must run before Phone.start.
        Devices.setUp("no pritanex");
        Devices.setUp("pref scantype pritanex");
        Phone phone = Phone.start(null);
        assertEquals("The pritanex driver is not installed on the android device", phone.call("Pritanex", "getInitStatus"));
        assertEquals("open scanner failed:The pritanex driver is not open", phone.call("Pritanex", "reconnectScanner"));
        phone.pause();
        phone.resume();
        assertEquals(0, phone.pageScripts().size());
    }
}
