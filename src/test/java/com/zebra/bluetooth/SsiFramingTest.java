/*
 * Feeds hand-built SSI frames into SsiScanner.readDataFromScanner and checks both the barcodes
 * queued in barcodeQueue and the ACK frames written to the output stream. The decode helper builds
 * a frame with a correct checksum, and a test breaks a frame by bumping its last byte. Frames may
 * be joined in one read buffer, split across continuation frames, or resent with the retransmit
 * status.
 */
package com.zebra.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SsiFramingTest {
    private static final int DECODE_DATA = 0xF3;
    private static final int CONTINUED = 2;
    private static final int RETRANSMIT = 1;

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private SsiScanner scanner;

    @Before
    public void setUp() {
        scanner = new SsiScanner(RuntimeEnvironment.getApplication());
        // Captures every byte the scanner writes back, here the ACK frames.
        scanner.setOutputStream(written);
    }

    @After
    public void tearDown() {
        scanner.rsmStopped = true;
    }

    @Test
    public void framesAreCheckedSplitJoinedAndAcknowledged() {
        // Both frames go in one buffer, so the reader must cut frames apart by their length byte.
        // The first carries the continuation status, and the two data parts join to form one
        // barcode.
        byte[] first = decode(CONTINUED, "40063");
        byte[] last = decode(0, "81333931");
        byte[] buffer = new byte[first.length + last.length];
        System.arraycopy(first, 0, buffer, 0, first.length);
        System.arraycopy(last, 0, buffer, first.length, last.length);
        scanner.readDataFromScanner(buffer, buffer.length);

        byte[] corrupt = decode(0, "12345670");
        // Adding one to the low checksum byte breaks the frame. Only one barcode is expected, and
        // only two ACKs, so the bad frame is neither queued nor acknowledged.
        corrupt[corrupt.length - 1]++;
        scanner.readDataFromScanner(corrupt, corrupt.length);

        assertEquals(1, scanner.barcodeQueue.size());
        BarcodeEvent barcode = scanner.barcodeQueue.poll();
        assertEquals("4006381333931", new String(barcode.getBytes(), StandardCharsets.US_ASCII));
        assertEquals(3, barcode.getBarcodeType());
        // each good frame is acknowledged: length 4, ACK 0xD0, source host 4, status 0, checksum
        byte[] ack = {4, (byte) 0xD0, 4, 0, (byte) 0xFF, 0x28};
        byte[] acks = new byte[12];
        System.arraycopy(ack, 0, acks, 0, 6);
        System.arraycopy(ack, 0, acks, 6, 6);
        assertArrayEquals(acks, written.toByteArray());
    }

    @Test
    public void retransmissionIsDroppedOnlyWhenItRepeatsTheLastBarcode() {
        feed(decode(0, "111"));
        // The same data with the retransmit status repeats the last barcode, so it is dropped.
        feed(decode(RETRANSMIT, "111"));
        byte[] lost = decode(0, "222");
        lost[lost.length - 1]++;
        feed(lost);
        // This retransmission is kept because the last barcode queued is still "111"; the bad
        // "222" frame was never queued.
        feed(decode(RETRANSMIT, "222"));

        assertEquals(2, scanner.barcodeQueue.size());
        assertEquals("111", new String(scanner.barcodeQueue.poll().getBytes(), StandardCharsets.US_ASCII));
        assertEquals("222", new String(scanner.barcodeQueue.poll().getBytes(), StandardCharsets.US_ASCII));
    }

    private void feed(byte[] frame) {
        scanner.readDataFromScanner(frame, frame.length);
    }

    /**
     * Decode data of barcode type 3 from the scanner: length, opcode, source 0, status, type, data,
     * then the 16-bit two's complement of the sum of the bytes before it.
     */
    static byte[] decode(int status, String data) {
        // The length byte counts every byte except the two checksum bytes. For "111" it is 8,
        // making a 10-byte frame with the checksum at index 8 and 9. Byte 2, the source, stays 0.
        int length = 5 + data.length();
        byte[] frame = new byte[length + 2];
        frame[0] = (byte) length;
        frame[1] = (byte) DECODE_DATA;
        frame[3] = (byte) status;
        frame[4] = 3;
        System.arraycopy(data.getBytes(StandardCharsets.US_ASCII), 0, frame, 5, data.length());
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += frame[i] & 0xFF;
        }
        // Shifting -sum still yields the right high byte, because the cast keeps only the low 8
        // bits. For a sum of 216, -216 >> 8 is -1, which gives 0xFF.
        frame[length] = (byte) (-sum >> 8);
        frame[length + 1] = (byte) -sum;
        return frame;
    }
}
