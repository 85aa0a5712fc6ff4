package com.belronix.mobile.android.emdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Devices;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class EmdkJobTest {
    private static List<String> scanned(String data) {
        return Arrays.asList("nativeDataReceived(\"emdk\",\"status\",\"3\",\"Scanning...\")",
                "nativeDataReceived(\"emdk\",\"barcode\",\"\",\"" + data + "\")",
                "nativeDataReceived(\"emdk\",\"status\",\"1\",\"Scanner is enabled and idle...\")",
                "nativeDataReceived(\"emdk\",\"status\",\"2\",\"Scanner is waiting for trigger press...\")");
    }

    @Test
    public void listsScannersOpensTheChosenOneAtStartAndResumeAndScansToThePage() throws Exception {
        Devices.setUp("emdk scanners Internal Imager,*Camera");
        Devices.setUp("pref scantype emdk");
        Devices.setUp("pref emdkscanindex 1");
        Phone phone = Phone.start(null);
        assertNull(phone.call("EMDK", "getInitStatus"));
        assertEquals("[\"Internal Imager\",\"Camera(default)\"]", phone.call("EMDK", "getScannerList"));
        assertEquals(1, phone.call("EMDK", "getDefaultScanner"));
        // opened at start, although EMDK comes up only after onCreate and onResume
        assertTrue(Devices.scan("emdk", "ab-12\u0007"));
        assertEquals(scanned("AB-12"), phone.pageScripts());

        phone.call("EMDK", "reconnectScanner", 5);
        List<String> failed = phone.pageScripts();
        assertEquals("nativeDataReceived(\"emdk\",\"status\",\"-4\",\"Device list not populated\")",
                failed.get(failed.size() - 1));
        assertFalse(Devices.scan("emdk", "none"));
        phone.call("EMDK", "reconnectScanner", 0);
        phone.pageScripts();
        assertTrue(Devices.scan("emdk", "x1"));
        assertEquals(scanned("X1"), phone.pageScripts());

        phone.pause();
        assertFalse(Devices.scan("emdk", "lost"));
        phone.resume(); // EMDK was released at pause: it comes up again, then the scanner opens
        phone.pageScripts();
        assertTrue(Devices.scan("emdk", "again"));
        assertEquals(scanned("AGAIN"), phone.pageScripts());
    }
}
