/*
 * Checks that a paired barcode scanner connects by name and reports status and barcodes to the
 * page. Two rounds show that a second connect to the same name works after either a requested
 * disconnect or a dropped Bluetooth link; a last connect with a name that does not match is
 * refused. until and last let each step wait for its expected script.
 */
package com.belronix.mobile.android.zebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import phone.Phone;
import phone.ZebraDevices;

@RunWith(RobolectricTestRunner.class)
public class ZebraBarcodeScannerTest {
    private static final String NAME = "RS6000 18034";
    private static final String ADDRESS = "00:11:22:AA:BB:CC";

    @Test
    public void connectsByNameSendsBarcodesDisconnectsConnectsAgainByTheSameNameAndSeesTheLinkDrop() throws Exception {
        Phone phone = Phone.start(null);
        ZebraDevices.pairScanner(NAME, ADDRESS);
        for (int round = 1; round <= 2; round++) {
            // The connect call answers at once; the outcome arrives later as page scripts.
            assertEquals("connecting ...", phone.call("ZebraScanner", "barcodeConnect", ADDRESS, NAME));
            List<String> page = until(phone, "connected ok");
            assertTrue(round + ": " + page, page.contains("nativeDataReceived(\"zebra\",\"status\",\"3\",\"connected\")"));
            assertTrue(ZebraDevices.scan("abc" + round));
            // Barcodes arrive tagged "10" and upper-cased: "abc1" becomes ABC1.
            assertEquals("nativeDataReceived(\"zebra\",\"barcode\",\"10\",\"ABC" + round + "\")", last(until(phone, "barcode")));
            if (round == 1) {
                phone.call("ZebraScanner", "barcodeDisconnect");
            } else {
                // the link drops
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)));
            }
            // Both ways of losing the connection end in status 4.
            assertEquals("nativeDataReceived(\"zebra\",\"status\",\"4\",\"disconnected\")", last(until(phone, "\"4\"")));
        }
        // The address is paired, but the name does not match, so status 5 follows.
        assertEquals("connecting ...", phone.call("ZebraScanner", "barcodeConnect", ADDRESS, "DS3678 nobody"));
        assertEquals("nativeDataReceived(\"zebra\",\"status\",\"5\",\"Invalid scanner name\")", last(until(phone, "\"5\"")));
    }

    /** The scripts sent to the page until one contains text (at most 30 s). */
    static List<String> until(Phone phone, String text) throws Exception {
        // Returns every script it collected, so a caller can search earlier ones as well as check
        // the last.
        List<String> scripts = new ArrayList<>();
        long end = System.currentTimeMillis() + 30000;
        // Stops once the newest script contains text or 30 s pass; it returns on timeout as well,
        // and the caller's assert then fails on the script it got.
        while ((scripts.isEmpty() || !last(scripts).contains(text)) && System.currentTimeMillis() < end) {
            phone.idle(50);
            scripts.addAll(phone.pageScripts());
        }
        return scripts;
    }

    static String last(List<String> scripts) {
        // "nothing" stands in for an empty list so that assert messages stay readable.
        return scripts.isEmpty() ? "nothing" : scripts.get(scripts.size() - 1);
    }
}
