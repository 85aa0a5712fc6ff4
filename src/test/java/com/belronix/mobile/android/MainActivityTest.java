/*
 * Starts the app on a simulated phone and checks that MainActivity loads the login page and
 * registers every named JavaScript bridge, and that a few bridge calls answer. It then checks that
 * the scanner chosen by the "scantype" app parameter listens only while the activity is resumed. A
 * serial scan broadcast during pause yields no page script, and after resume the same kind of
 * broadcast reaches the page as an upper-cased barcode.
 */
package com.belronix.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Broadcast action of a serial-port barcode scanner; the tests pass the scanned text as the
     * DATA extra.
     */
    private static final String SERIAL_SCAN = "com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION";

    @Test
    public void startsWithPageAndBridgesAndReopensTheChosenScannerOnResume() throws Exception {
        Phone phone = Phone.start(null);
        assertTrue(phone.activity instanceof MainActivity);
        assertEquals("file:///android_asset/www/login.html", phone.loadedUrl());
        for (String name : new String[] {"ItgTpt", "Bluetooth", "TslReader", "EMDK", "ScanSKU", "Urovo",
                "Globcomm", "EltaLia", "Pritanex", "BlueMaestro", "ZebraScanner"}) {
            assertNotNull(name, phone.bridge(name));
        }
        assertEquals("5a1d2c3b4e6f7a80", phone.call("ItgTpt", "getDeviceId"));
        assertEquals("Reader not connected", phone.call("TslReader", "findTagByEpc", ""));
        assertEquals(false, phone.call("BlueMaestro", "isScanning"));

        // The chosen scan type is picked up again at resume, so after the pause and resume below
        // the globcomm receiver handles serial broadcasts.
        phone.call("ItgTpt", "setAppParameter", "scantype", "globcomm");
        assertEquals("globcomm", phone.call("ItgTpt", "getAppParameter", "scantype"));
        phone.pause();
        phone.broadcast(SERIAL_SCAN, "DATA=lost");
        // Lets the main looper deliver the broadcast before the page scripts are read.
        phone.idle(100);
        assertEquals(0, phone.pageScripts().size());
        phone.resume();
        phone.broadcast(SERIAL_SCAN, "DATA=abc1");
        phone.idle(100);
        // "abc1" arrives as "ABC1", sent under sender "globcomm" with type "barcode" and an empty
        // tag.
        assertEquals("[nativeDataReceived(\"globcomm\",\"barcode\",\"\",\"ABC1\")]", phone.pageScripts().toString());
    }
}
