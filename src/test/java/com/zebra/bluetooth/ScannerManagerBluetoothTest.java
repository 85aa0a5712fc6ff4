/*
 * Tests ScannerManager in classic Bluetooth mode against StubSsiScanner. Before each test the stub
 * is bonded next to a bonded audio/video headset, and the manager is set up with detection and the
 * recorder. The operational mode is set last, so each test starts with the stub listed. The tests
 * cover a full session with a barcode, a connect the socket refuses, a connect that must re-bond
 * the scanner and confirm only its pairing request, and a device with no name.
 */
package com.zebra.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScannerManagerBluetoothTest {
    private static final String NAME = "RS6000 18034";
    private static final String ADDRESS = "00:11:22:AA:BB:CC";

    private final StubSsiScanner device = new StubSsiScanner(NAME, ADDRESS, "RS6000-HC0000", "18034520102");
    private final EventRecorder events = new EventRecorder();
    private ScannerManager manager;

    @Before
    public void setUp() {
        // Paired before the manager exists, so the stub is among the bonded devices it finds.
        device.pair();
        // a bonded headset is not a scanner
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:00:00:01");
        shadowOf(headset).setName("Headset");
        shadowOf(headset).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.AUDIO_VIDEO));
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        // A copy is needed because setBondedDevices replaces the adapter's whole bonded set; the
        // headset is added alongside the stub.
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(headset);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

        manager = new ScannerManager(RuntimeEnvironment.getApplication());
        manager.setDelegate(events);
        manager.enableAvailableScannersDetection(true);
        manager.subscribeForEvents(0x79);
        // Set after the delegate is in place; the first test expects "appeared" as the first
        // event.
        manager.setOperationalMode(SdkTypes.OperationMode.DCSSDK_OPMODE_BT_NORMAL);
    }

    @After
    public void tearDown() throws InterruptedException {
        device.close();
    }

    @Test
    public void listsConnectsReceivesBarcodeAndTerminates() throws Exception {
        assertEquals("appeared " + NAME, events.next());
        List<ScannerInfo> available = new ArrayList<>();
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.getAvailableScanners(available));
        // Only one device is listed: the bonded headset is left out.
        assertEquals(1, available.size());
        ScannerInfo scanner = available.get(0);
        assertEquals(NAME, scanner.getName());
        assertEquals(ADDRESS, scanner.getAddress());
        int id = scanner.getScannerId();

        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.establishCommunicationSession(id));
        assertEquals("established " + id, events.next());
        assertTrue(device.isScanEnabled());
        assertEquals(8000, device.getAttribute(1698));
        List<ScannerInfo> active = new ArrayList<>();
        manager.getActiveScanners(active);
        assertEquals(1, active.size());
        // The active entry is a ScannerConnection whose serial matches the stub's constructor
        // argument.
        assertEquals("18034520102", ((ScannerConnection) active.get(0)).getSerialNumber());

        assertTrue(device.sendBarcode(3, "4006381333931"));
        assertEquals("barcode 4006381333931 type 3 scanner " + id, events.next());

        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.terminateCommunicationSession(id));
        assertEquals("terminated " + id, events.next());
        // Waits up to 100 × 10 ms = 1 s for the device side to see the link close.
        for (int i = 0; i < 100 && device.isConnected(); i++) {
            Thread.sleep(10);
        }
        assertFalse(device.isConnected());
        // With the link down, the stub can no longer send a barcode.
        assertFalse(device.sendBarcode(3, "4006381333931"));
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SCANNER_NOT_ACTIVE, manager.terminateCommunicationSession(id));
    }

    @Test
    public void sessionFailsWhenTheScannerDoesNotAnswerTheConnect() throws Exception {
        // Robolectric gives every connect the same socket: make its connect fail as with a scanner out of range
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).setConnectException(new IOException("host is down"));
        socket.close();
        List<ScannerInfo> available = new ArrayList<>();
        manager.getAvailableScanners(available);
        int id = available.get(0).getScannerId();

        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_FAILURE, manager.establishCommunicationSession(id));
        // A failed connect leaves the entry marked not connected.
        assertFalse(available.get(0).isConnected());
        // No listed scanner has this id, which is reported as not available, unlike the failed
        // connect above.
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SCANNER_NOT_AVAILABLE, manager.establishCommunicationSession(id + 1));
    }

    @Test
    public void connectBondsAListedScannerWhoseBondIsGoneAndConfirmsOnlyItsPairing() throws Exception {
        ShadowBuild.setVersionSecurityPatch("2016-10-05");
        List<ScannerInfo> available = new ArrayList<>();
        manager.getAvailableScanners(available);
        int id = available.get(0).getScannerId();
        BluetoothDevice scanner = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The scanner is listed but no longer bonded, and createBond on it is made to succeed.
        shadowOf(scanner).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(scanner).setCreatedBond(true);
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:00:00:02");

        // Runs on its own thread so the test can send pairing broadcasts while the connect is
        // still in progress; get waits up to 20 s for its result.
        FutureTask<SdkTypes.ResultCode> connect = new FutureTask<>(() -> manager.establishCommunicationSession(id));
        new Thread(connect).start();
        // Waits up to 500 × 10 ms = 5 s for the connect to bond the scanner.
        for (int i = 0; i < 500 && scanner.getBondState() != BluetoothDevice.BOND_BONDED; i++) {
            Thread.sleep(10);
        }
        assertEquals(BluetoothDevice.BOND_BONDED, scanner.getBondState());
        // A pairing request from another device comes first; the assertions below show it gets no
        // confirmation while the scanner's gets TRUE.
        broadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        broadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, scanner));
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, scanner)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        assertNull(shadowOf(phone).getPairingConfirmation());
        assertEquals(Boolean.TRUE, shadowOf(scanner).getPairingConfirmation());
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, connect.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void deviceWithoutANameIsListedAsUnknown() {
        BluetoothDevice nameless = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:00:00:03");
        // A device with no name is listed as "Unknown" and added to the list, making two with the
        // stub.
        assertEquals("Unknown", manager.bluetoothDeviceAppeared(nameless).getName());
        List<ScannerInfo> available = new ArrayList<>();
        manager.getAvailableScanners(available);
        assertEquals(2, available.size());
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the receivers queued on the main looper before the next assertion reads their
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
