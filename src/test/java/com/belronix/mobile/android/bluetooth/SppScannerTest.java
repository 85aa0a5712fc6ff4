/*
 * Exercises the "Bluetooth" bridge with a simulated paired serial scanner. Connect reports
 * "connecting" and then "connected" statuses, received text is cut into lines that reach the page
 * as trimmed, upper-cased barcodes, and disconnect reports "disconnected". A second test checks
 * the message connect returns for each refused case, and that a link to an address where no device
 * answers ends in "disconnected".
 */
package com.belronix.mobile.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import phone.BluetoothDevices;
import phone.Phone;

/** "Bluetooth": a serial (SPP) barcode scanner on connection slot 0. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothDevices.Link.class)
public class SppScannerTest {
    /**
     * Address of the paired scanner in the first test.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Collects page scripts in 5 ms idle steps until count have arrived or 1000 steps pass, so a
     * slow link gives a shorter list instead of hanging; one step can bring more than count.
     * TslReaderTest uses it too.
     */
    static List<String> page(Phone phone, int count) throws Exception {
        List<String> got = new ArrayList<>();
        for (int i = 0; i < 1000 && got.size() < count; i++) {
            phone.idle(5);
            got.addAll(phone.pageScripts());
        }
        return got;
    }

    /**
     * Builds the exact nativeDataReceived call the app sends to the page, each argument quoted.
     */
    static String event(String sender, String type, String tag, String data) {
        return "nativeDataReceived(\"" + sender + "\",\"" + type + "\",\"" + tag + "\",\"" + data + "\")";
    }

    @Test
    public void pairedScannerLinesReachThePageAsBarcodesUntilDisconnect() throws Exception {
        Phone phone = Phone.start(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        BluetoothDevices.pair(MAC, "SPP Scanner");
        // getPairedDevices returns a JSON array of [address, name] pairs.
        assertEquals("[[\"00:11:22:33:44:55\",\"SPP Scanner\"]]", phone.call("Bluetooth", "getPairedDevices"));

        // An empty return means the request was accepted; the outcome arrives later as statuses 2
        // then 3.
        assertEquals("", phone.call("Bluetooth", "connect", MAC));
        assertEquals(List.of(event("spp", "status", "2", "connecting"), event("spp", "status", "3", "connected")),
                page(phone, 2));
        // The two sends are joined into one stream: " abc" and "123" make the line "ABC123" with
        // its leading space trimmed, and "second" ended by "\r" alone makes "SECOND".
        BluetoothDevices.send(MAC, " abc");
        BluetoothDevices.send(MAC, "123\r\nsecond\r");
        assertEquals(List.of(event("spp", "barcode", "", "ABC123"), event("spp", "barcode", "", "SECOND")),
                page(phone, 2));

        phone.call("Bluetooth", "disconnect");
        assertEquals(List.of(event("spp", "status", "1", "disconnected")), page(phone, 1));
    }

    @Test
    public void refusedConnectsGiveTheirMessages() throws Exception {
        Phone phone = Phone.start(null);
        assertEquals("Bluetooth is off", phone.call("Bluetooth", "connect", MAC));
        BluetoothDevices.power(true);
        // The refusals come in this order: power, permission, then the address checks.
        assertEquals("Bluetooth permission is not granted", phone.call("Bluetooth", "connect", MAC));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        // A single space counts as an empty address.
        assertEquals("mac address empty.", phone.call("Bluetooth", "connect", " "));
        // An address one digit short is refused with its text in the message.
        assertEquals("mac address(00:11:22:33:44:5) invalid.", phone.call("Bluetooth", "connect", "00:11:22:33:44:5"));

        // no device answers at this address: the link goes down again
        assertEquals("", phone.call("Bluetooth", "connect", "00:11:22:33:44:77"));
        assertEquals(List.of(event("spp", "status", "2", "connecting"), event("spp", "status", "1", "disconnected")),
                page(phone, 2));
    }
}
