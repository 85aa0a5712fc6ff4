package com.zebra.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScannerManagerBleTest {
    private static final String NAME = "RS5100 21090";
    private static final String ADDRESS = "00:11:22:DD:EE:FF";
    private static final String MODEL = "RS5100-LR0000";
    private static final int RETRANSMIT = 1;
    private static final String GS1 = "0104006381333931172412311012345678901234";

    private final StubBleScanner device = new StubBleScanner(NAME, ADDRESS, MODEL, "21090520100412");
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    @After
    public void tearDown() throws InterruptedException {
        device.close();
    }

    @Test
    public void listsConnectsReceivesBarcodeAndTerminates() throws Exception {
        device.advertise();
        ScannerManager manager = new ScannerManager(RuntimeEnvironment.getApplication());
        manager.setDelegate(new Recorder());
        manager.subscribeForEvents(0x79);
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.setOperationalMode(SdkTypes.OperationMode.DCSSDK_OPMODE_BT_LE));

        assertEquals("appeared " + NAME, next());
        List<ScannerInfo2> available = new ArrayList<>();
        manager.getAvailableScanners(available);
        assertEquals(1, available.size());
        ScannerInfo2 scanner = available.get(0);
        assertEquals(ADDRESS, scanner.getAddress());
        int id = scanner.getScannerId();

        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.establishCommunicationSession(id));
        assertEquals("established " + id, next());
        assertTrue(device.isScanEnabled());
        assertEquals(8000, device.getAttribute(1698));

        // 40 characters and the frame header: three notifications
        assertTrue(device.sendBarcode(3, GS1));
        assertEquals("barcode " + GS1 + " type 3 scanner " + id, next());

        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.terminateCommunicationSession(id));
        assertEquals("terminated " + id, next());
        assertFalse(device.isConnected());
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SCANNER_NOT_ACTIVE, manager.terminateCommunicationSession(id));

        // a new session on the same scanner
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.establishCommunicationSession(id));
        assertEquals("established " + id, next());
        assertTrue(device.sendBarcode(3, "4006381333931"));
        assertEquals("barcode 4006381333931 type 3 scanner " + id, next());
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, manager.terminateCommunicationSession(id));
        assertEquals("terminated " + id, next());
    }

    @Test
    public void retransmittedBarcodeIsDroppedOnlyWhenItRepeatsTheLastOne() {
        BleScanner scanner = new BleScanner(RuntimeEnvironment.getApplication(), null);
        scanner.rsmStopped = true;
        feed(scanner, decode(0, "111"));
        feed(scanner, decode(RETRANSMIT, "111"));
        byte[] lost = decode(0, "222");
        lost[lost.length - 1]++;
        feed(scanner, lost);
        feed(scanner, decode(RETRANSMIT, "222"));

        assertEquals(2, scanner.barcodeQueue.size());
        assertEquals("111", new String(scanner.barcodeQueue.poll().getBytes(), StandardCharsets.US_ASCII));
        assertEquals("222", new String(scanner.barcodeQueue.poll().getBytes(), StandardCharsets.US_ASCII));
    }

    /**
     * As notified, with the 2-byte length in front.
     */
    private static void feed(BleScanner scanner, byte[] frame) {
        byte[] data = new byte[frame.length + 2];
        data[0] = (byte) data.length;
        System.arraycopy(frame, 0, data, 2, frame.length);
        scanner.readUint16(data, data.length);
    }

    /**
     * SSI decode data of barcode type 3: length, opcode 0xF3, source 0, status, type, data, then
     * the 16-bit two's complement of the sum of the bytes before it.
     */
    private static byte[] decode(int status, String data) {
        int length = 5 + data.length();
        byte[] frame = new byte[length + 2];
        frame[0] = (byte) length;
        frame[1] = (byte) 0xF3;
        frame[3] = (byte) status;
        frame[4] = 3;
        System.arraycopy(data.getBytes(StandardCharsets.US_ASCII), 0, frame, 5, data.length());
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[length] = (byte) (-sum >> 8);
        frame[length + 1] = (byte) -sum;
        return frame;
    }

    private String next() throws InterruptedException {
        String event = events.poll(30, TimeUnit.SECONDS);
        return event == null ? "nothing" : event;
    }

    private class Recorder implements ScannerListener {
        @Override
        public void onScannerEvent(int notification) {
            events.add("disappeared " + notification);
        }

        @Override
        public void onScannerAppeared(ScannerInfo2 scanner) {
            events.add("appeared " + scanner.getName());
        }

        @Override
        public void onScannerUpdated(ScannerInfo2 scanner, ScannerInfo2 scanner2) {
            events.add("updated");
        }

        @Override
        public void onDataReceived(byte[] data, int offset, int length) {
            events.add("barcode " + new String(data) + " type " + offset + " scanner " + length);
        }

        @Override
        public void onSessionEvent(int event) {
            events.add("terminated " + event);
        }

        @Override
        public void onSessionEstablished(ScannerInfo2 scanner) {
            events.add("established " + scanner.getScannerId());
        }
    }
}
