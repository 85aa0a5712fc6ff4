/*
 * Drives a ScannerManager and a SnapiReader against StubSnapiScanner, a stub USB scanner whose
 * connection and request shadows carry the transfers. The first test follows one scanner from
 * attach, through the permission broadcast and discovery, to a session that delivers a barcode and
 * then ends. The second opens a SnapiReader on the device directly and checks the bytes that reach
 * the stub for a command longer than one report. The EventRecorder delegate turns manager
 * callbacks into strings that the test reads in order.
 */
package com.zebra.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric uses the two StubSnapiScanner shadows in place of the classes they shadow, so reads
 * and writes reach the stub device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubSnapiScanner.Connection.class, StubSnapiScanner.Request.class})
public class ScannerManagerUsbTest {
    private static final String MODEL = "DS8178-SR7U2100SGW";
    private static final String SERIAL = "S19023523010234";
    private static final String GS1 = "0104006381333931172412311012345678901234";

    private final StubSnapiScanner device = new StubSnapiScanner("/dev/bus/usb/001/002", MODEL, SERIAL);
    private final EventRecorder events = new EventRecorder();

    @After
    public void tearDown() throws InterruptedException {
        // Runs after every test, whether it passed or failed.
        device.close();
    }

    @Test
    public void listsConnectsReceivesBarcodeAndTerminates() throws Exception {
        UsbDevice usb = device.attach(false);
        ScannerManager manager = new ScannerManager(RuntimeEnvironment.getApplication());
        manager.setDelegate(events);
        manager.enableAvailableScannersDetection(true);
        manager.subscribeForEvents(0x79);
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.setOperationalMode(SdkTypes.OperationMode.DCSSDK_OPMODE_SNAPI));
        // No callback may arrive before the user grants permission.
        assertTrue(events.isEmpty());

        // the user allows it: the system fires the app's permission request (Robolectric drops it)
        device.permit(true);
        // The action must match the one the manager uses for its permission request, or no
        // receiver gets this intent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.example.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, usb).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Runs the queued broadcast on the main looper so the manager opens the scanner before the
        // assertions below.
        shadowOf(Looper.getMainLooper()).idle();
        // the scanner is opened as it is found: asset info read, scanning enabled
        assertEquals("appeared " + MODEL, events.next());
        assertTrue(device.isScanEnabled());
        assertEquals((byte) 0, device.getAttribute(20010));
        List<ScannerInfo> available = new ArrayList<>();
        manager.getAvailableScanners(available);
        assertEquals(1, available.size());
        // getAvailableScanners fills the list with ScannerConnection objects, which is why this
        // cast holds.
        ScannerConnection scanner = (ScannerConnection) available.get(0);
        assertEquals(SERIAL, scanner.getSerialNumber());
        assertEquals(SdkTypes.ConnectionType.DCSSDK_CONNTYPE_USB_SNAPI, scanner.getConnectionType());
        int id = scanner.getScannerId();

        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.establishCommunicationSession(id));
        assertEquals("established " + id, events.next());

        // 40 characters: two decode packets
        assertTrue(device.sendBarcode(3, GS1));
        // The event text carries the data, the barcode type sent to the stub and the id given by
        // getAvailableScanners.
        assertEquals("barcode " + GS1 + " type 3 scanner " + id, events.next());

        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.terminateCommunicationSession(id));
        assertEquals("terminated " + id, events.next());
        // Terminating a session that is already closed returns SCANNER_NOT_ACTIVE, not success.
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SCANNER_NOT_ACTIVE, manager.terminateCommunicationSession(id));
    }

    @Test
    public void attributeGetLongerThanOneReportGoesOutWithoutPadding() {
        UsbDevice usb = device.attach(true);
        SnapiReader reader = new SnapiReader(RuntimeEnvironment.getApplication());
        reader.rsmStopped = true;
        reader.setDevice(usb);
        reader.setUsbManager((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
        // Must succeed before sendAndReceive, which writes through the endpoints found here.
        assertTrue(reader.enumerateEndpointsAndStartReading());
        // 13 attribute ids: 30 bytes, a report of 28 and one of 2
        Packet packet = new Packet((short) 2, new ArrayList<>());
        byte[] get = {0, 30, 2, 0, 2, 21, 2, 22, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10, 0, 11};
        packet.appendBytes(get);

        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, reader.sendAndReceive(packet, new CommandBuffer((short) 2)));
        // The stub records exactly the 30 bytes, so the second report of 2 bytes goes out with
        // nothing appended.
        assertArrayEquals(get, device.lastCommand());
    }

}
