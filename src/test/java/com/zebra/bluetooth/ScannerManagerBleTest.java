/*
 * Runs ScannerManager in BLE mode against StubBleScanner through Robolectric's Bluetooth shadows.
 * It covers discovery, a session, a barcode split over several notifications, termination, and a
 * second session on the same scanner. Another test adds a scan result with the same name under
 * another address and checks that one entry remains. A third feeds BleScanner's
 * readDataFromScanner directly with SSI frames to check how retransmitted barcodes are filtered.
 */
package com.zebra.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerManagerBleTest {
    private static final String NAME = "RS5100 21090";
    private static final String ADDRESS = "00:11:22:DD:EE:FF";
    private static final String MODEL = "RS5100-LR0000";
    private static final int RETRANSMIT = 1;
    private static final String GS1 = "0104006381333931172412311012345678901234";

    private final StubBleScanner device = new StubBleScanner(NAME, ADDRESS, MODEL, "21090520100412");
    private final EventRecorder events = new EventRecorder();

    @After
    public void tearDown() throws InterruptedException {
        device.close();
    }

    @Test
    public void listsConnectsReceivesBarcodeAndTerminates() throws Exception {
        // The advertisement is in place before the manager enters BLE mode, after which "appeared"
        // is the first expected event.
        device.advertise();
        ScannerManager manager = new ScannerManager(RuntimeEnvironment.getApplication());
        manager.setDelegate(events);
        manager.subscribeForEvents(0x79);
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.setOperationalMode(SdkTypes.OperationMode.DCSSDK_OPMODE_BT_LE));

        assertEquals("appeared " + NAME, events.next());
        List<ScannerInfo> available = new ArrayList<>();
        manager.getAvailableScanners(available);
        assertEquals(1, available.size());
        ScannerInfo scanner = available.get(0);
        assertEquals(ADDRESS, scanner.getAddress());
        int id = scanner.getScannerId();

        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.establishCommunicationSession(id));
        assertEquals("established " + id, events.next());
        assertTrue(device.isScanEnabled());
        // Opening the session leaves 8000 in the device's attribute 1698 and scanning enabled, as
        // in the classic Bluetooth test.
        assertEquals(8000, device.getAttribute(1698));

        // 40 characters and the frame header: three notifications
        assertTrue(device.sendBarcode(3, GS1));
        assertEquals("barcode " + GS1 + " type 3 scanner " + id, events.next());

        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.terminateCommunicationSession(id));
        assertEquals("terminated " + id, events.next());
        assertFalse(device.isConnected());
        // Ending a session twice reports that the scanner is not active rather than succeeding
        // again.
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SCANNER_NOT_ACTIVE, manager.terminateCommunicationSession(id));

        // a new session on the same scanner
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.establishCommunicationSession(id));
        assertEquals("established " + id, events.next());
        assertTrue(device.sendBarcode(3, "4006381333931"));
        assertEquals("barcode 4006381333931 type 3 scanner " + id, events.next());
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.terminateCommunicationSession(id));
        assertEquals("terminated " + id, events.next());
    }

    @Test
    public void scannerSeenAgainUnderANewAddressReplacesItsEntry() {
        device.advertise();
        // Same name, different last address byte (F0 against FF); the single entry afterwards
        // shows the newer result replaces the first.
        BluetoothDevice again = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:DD:EE:F0");
        shadowOf(again).setName(NAME);
        // A scan result with no scan record, an RSSI of -60 and a zero timestamp.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(again, null, -60, 0));
        ScannerManager manager = new ScannerManager(RuntimeEnvironment.getApplication());
        manager.setOperationalMode(SdkTypes.OperationMode.DCSSDK_OPMODE_BT_LE);

        List<ScannerInfo> available = new ArrayList<>();
        manager.getAvailableScanners(available);
        assertEquals(1, available.size());
    }

    @Test
    public void retransmittedBarcodeIsDroppedOnlyWhenItRepeatsTheLastOne() {
        // Built with no connection; frames reach it only through feed.
        BleScanner scanner = new BleScanner(RuntimeEnvironment.getApplication(), null);
        scanner.rsmStopped = true;
        // "111" is queued, then its retransmission repeats the last barcode and is dropped.
        feed(scanner, SsiFramingTest.decode(0, "111"));
        feed(scanner, SsiFramingTest.decode(RETRANSMIT, "111"));
        byte[] lost = SsiFramingTest.decode(0, "222");
        // Changing the last byte spoils this frame, so "222" is not delivered.
        lost[lost.length - 1]++;
        feed(scanner, lost);
        // This retransmitted "222" does not repeat the last delivered barcode, "111", so it is
        // kept; the queue ends with two.
        feed(scanner, SsiFramingTest.decode(RETRANSMIT, "222"));

        assertEquals(2, scanner.barcodeQueue.size());
        assertEquals("111", new String(scanner.barcodeQueue.poll().getBytes(), StandardCharsets.US_ASCII));
        assertEquals("222", new String(scanner.barcodeQueue.poll().getBytes(), StandardCharsets.US_ASCII));
    }

    /**
     * As notified, with the 2-byte length in front.
     */
    private static void feed(BleScanner scanner, byte[] frame) {
        byte[] data = new byte[frame.length + 2];
        // Only the first of the two prefix bytes is set; a 10-byte frame becomes 12 bytes with 12
        // in byte 0.
        data[0] = (byte) data.length;
        System.arraycopy(frame, 0, data, 2, frame.length);
        scanner.readDataFromScanner(data, data.length);
    }
}
