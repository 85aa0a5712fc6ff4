/*
 * Connects the "TslReader" bridge to a simulated reader in "inv" mode. It checks the setup
 * commands written to the reader, whose -o option takes the "rfidpower" parameter, and the
 * commands that findTagByEpc sends. It also checks how reply lines become page scripts: BC lines
 * give barcodes, EP lines give rfidtag JSON, and BP and CH lines give battery statuses. Any other
 * mode gets only the two status queries.
 */
package com.belronix.mobile.android.bluetooth;

import static com.belronix.mobile.android.bluetooth.SppScannerTest.event;
import static com.belronix.mobile.android.bluetooth.SppScannerTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import phone.BluetoothDevices;
import phone.Phone;

/** "TslReader": a TSL UHF RFID reader on connection slot 1, speaking text lines. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothDevices.Link.class)
public class TslReaderTest {
    private static final String MAC = "00:11:22:33:44:66";

    @Test
    public void readerIsSetUpAndItsLinesReachThePageAsBarcodesTagsAndBattery() throws Exception {
        Phone phone = Phone.start(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        BluetoothDevices.pair(MAC, "1166-001234");
        // Sets the power that appears as "-o 15" in the commands below.
        phone.call("ItgTpt", "setAppParameter", "rfidpower", "15");

        assertEquals("", phone.call("TslReader", "connect", MAC, "inv"));
        assertEquals(List.of(event("tsl", "status", "2", "connecting"),
                event("tsl", "status", "3", "connected but not ready to scan")), page(phone, 2));
        // Five setup commands in this order, read back from what the simulated device received.
        assertEquals(List.of(".fd", ".bl", ".rd -db usr -dl 20 -do 0000 -e on -r off -al on -o 15 -n", ".sa -s usr",
                ".sp -s .rd"), BluetoothDevices.received(MAC, 5));
        // findTagByEpc returns null once its commands are written; any tag found arrives later as
        // a page script.
        assertNull(phone.call("TslReader", "findTagByEpc", "E2801160"));
        // The inventory command with the same power, then the same select and store steps with .iv
        // in place of .rd.
        assertEquals(List.of(".iv -x -r on -o 15 -n", ".sa -s usr", ".sp -s .iv"), BluetoothDevices.received(MAC, 3));

        BluetoothDevices.send(MAC, "BC: 5012345678900\r\nEP: E2801160\r\nEP: E2801161\r\nRI: -52.5\r\nRD: 0A0B\r\n"
                + "OK:\r\nBP: 80%\r\nCH: charging\r\n");
        // The first EP line gives only its epc; the second takes the RI and RD lines that follow
        // it as "rsi" number and "usr" text. CH is sent with the last BP percentage appended:
        // "charging" plus "80%".
        assertEquals(List.of(event("tsl", "barcode", "", "5012345678900"),
                "nativeDataReceived(\"tsl\",\"rfidtag\",\"\",{\"epc\":\"E2801160\"})",
                "nativeDataReceived(\"tsl\",\"rfidtag\",\"\",{\"epc\":\"E2801161\",\"rsi\":-52.5,\"usr\":\"0A0B\"})",
                event("tsl", "status", "battery", "80%"), event("tsl", "status", "battery", "charging80%")),
                page(phone, 5));

        phone.call("TslReader", "disconnect");
        assertEquals(List.of(event("tsl", "status", "1", "disconnected")), page(phone, 1));
        // After disconnect, findTagByEpc returns this text instead of null.
        assertEquals("Reader not connected", phone.call("TslReader", "findTagByEpc", "E2801160"));

        // in another mode the reader gets only the status queries
        phone.call("TslReader", "connect", MAC, "find");
        page(phone, 2);
        // Asks for three commands but gets two, since only the status queries are sent in "find"
        // mode.
        assertEquals(List.of(".fd", ".bl"), BluetoothDevices.received(MAC, 3));
    }
}
