/*
 * Tests ScannerConnection's management packets and its XML argument parsing with no device
 * attached. The Scanner subclass overrides sendAndReceive to record each outgoing packet's bytes
 * and answer from a queue of prepared replies. When that queue is empty, it answers with the
 * packet's own command code and the payload 0xFF 0xFF. The helpers bytes, reply and rsm build the
 * byte arrays, and one test queues RSM events behind a tunnel address and waits for the barcode
 * they carry.
 */
package com.zebra.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/** Management commands and XML arguments, over a transport that keeps what is sent and answers from replies. */
@RunWith(RobolectricTestRunner.class)
public class ScannerConnectionTest {
    private final Scanner scanner = new Scanner();

    @After
    public void tearDown() {
        scanner.rsmStopped = true;
    }

    @Test
    public void setSendsEveryAttributeWithItsWholeValue() {
        ArrayList<Attribute> list = new ArrayList<>();
        list.add(new Attribute(1, 'I', (short) -300, (byte) 0));
        list.add(new Attribute(2, 'F', false, (byte) 0));
        list.add(new Attribute(3, 'B', (short) 7, (byte) 0));
        assertEquals(SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS, scanner.setStoreAttributes(new Packet((short) 5, list)));
        assertEquals(1, scanner.sent.size());
        // Each attribute is its two-byte id, its type letter, a zero byte, then the value: -300 as
        // a short is 0xFE 0xD4, while false and 7 take one byte each. With the 4-byte header that
        // totals 4 + 6 + 5 + 5 = 20, the length byte.
        assertArrayEquals(bytes(0, 20, 5, 0, 0, 1, "I", 0, 0xFE, 0xD4, 0, 2, "F", 0, 0, 0, 3, "B", 0, 7), scanner.sent.get(0));
    }

    @Test
    public void aStringLongerThanTheReplyIsReadToItsEnd() {
        // model 533 whole, serial 534 cut after "S190" (the last byte is asked for again), then the rest from offset 3
        scanner.replies.add(reply(2, 2, 0x15, "S", 0, 0, 4, 0, 0, "DS81", 2, 0x16, "S", 0, 0, 10, 0, 0, "S190"));
        // The attribute ids are two bytes: 0x02 0x15 is 533 and 0x02 0x16 is 534. Each value
        // carries a total length (4, then 10) and an offset (0, then 3). Offset 3 drops the
        // repeated "0", so "S19" + "0235230" gives "S190235230"; the 0xFF 0xFF pair ends the list.
        scanner.replies.add(reply(4, 2, 0x16, "S", 0, 0, 10, 0, 3, "0235230", 0xFF, 0xFF));
        scanner.updateAssetInfo();
        assertEquals("DS81", scanner.getModel());
        assertEquals("S190235230", scanner.getSerialNumber());
    }

    @Test
    public void aDetachBehindAnUnknownHopLeavesLaterEventsFlowing() throws InterruptedException {
        scanner.setTunnelAddress("1");
        // This event comes from address "123", not the tunnel address "1"; the next one, from "1",
        // ends with the barcode "abc".
        scanner.queueRsmEvent(rsm("123", 0, 2, 0, 0));
        scanner.queueRsmEvent(rsm("1", 0, 1, 0, 0, 0, 4, 0, 0, 3, "abc"));
        // Polls up to 100 × 20 ms = 2 s, since the events are handled away from the test thread.
        for (int i = 0; i < 100 && scanner.barcodeQueue.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Exactly one barcode: the event from the unknown address adds nothing and does not block
        // the one after it.
        assertEquals(1, scanner.barcodeQueue.size());
        assertEquals("abc", new String(scanner.barcodeQueue.poll().getBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    public void anEmptyElementGivesEmptyText() {
        String head = "<inArgs><scannerID>1</scannerID><cmdArgs>";
        assertEquals("", ScannerXmlParser.parseStringArg(head + "<arg-string></arg-string></cmdArgs></inArgs>"));
        ArrayList<Attribute> attributes = new ArrayList<>();
        ScannerXmlParser.parseAttributes(head + "<arg-xml><attrib_list><attribute><id>5005</id><datatype>S</datatype>"
                + "<value></value></attribute></attrib_list></arg-xml></cmdArgs></inArgs>", attributes);
        // An element with no text gives "" rather than null.
        assertEquals("", attributes.get(0).getValue());
        ScannerXmlParser.parseIntArgs(head + "<arg-int></arg-int></cmdArgs></inArgs>", attributes);
        assertEquals("", attributes.get(0).getValue());
        ArrayList<Integer> ids = new ArrayList<>();
        ScannerXmlParser.parseAttribList(head + "<arg-xml><attrib_list></attrib_list></arg-xml></cmdArgs></inArgs>", ids);
        // An empty attrib_list adds no ids.
        assertTrue(ids.isEmpty());
    }

    /** Integers are bytes, strings their characters. */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String) {
                // US-ASCII encodes one byte per character, so the character count equals the byte
                // count.
                out.write(((String) part).getBytes(StandardCharsets.US_ASCII), 0, ((String) part).length());
            } else {
                // write(int) keeps only the low 8 bits, so 0xFE becomes the byte -2 and values
                // above 255 wrap.
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    /** A management reply: its length, the command code, status 0, then the payload. */
    private static byte[] reply(int code, Object... payload) {
        byte[] body = bytes(payload);
        byte[] reply = new byte[body.length + 4];
        // The length goes in byte 1 alone, and byte 0 stays 0. Byte 3, the status, stays 0 as
        // well. For the second serial reply: 17 payload bytes + 4 = 21.
        reply[1] = (byte) reply.length;
        reply[2] = (byte) code;
        System.arraycopy(body, 0, reply, 4, body.length);
        return reply;
    }

    /** An RSM event from the scanner at address: a 4-byte header, 7 more with the address length, the address, a byte, the event. */
    private static byte[] rsm(String address, Object... event) {
        byte[] body = bytes(event);
        // Eight zero bytes, the address length, two zeros, the address, then a zero; for "123"
        // that is 11 + 3 + 1 = 15 bytes before the event.
        byte[] head = bytes(0, 0, 0, 0, 0, 0, 0, 0, address.length(), 0, 0, address, 0);
        byte[] rsm = new byte[head.length + body.length];
        System.arraycopy(head, 0, rsm, 0, head.length);
        System.arraycopy(body, 0, rsm, head.length, body.length);
        return rsm;
    }

    static class Scanner extends ScannerConnection {
        final List<byte[]> sent = new ArrayList<>();
        final Queue<byte[]> replies = new LinkedList<>();

        Scanner() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        SdkTypes.ResultCode sendAndReceive(Packet packet, CommandBuffer response) {
            // Every packet is recorded, including the follow-up requests that reading a long
            // string produces.
            sent.add(packet.toByteArray());
            byte[] next = replies.poll();
            // The fallback takes its command code from byte 2 of the packet, and its 0xFF 0xFF
            // payload is the same terminator the serial test ends on. The method reports success
            // whatever was sent.
            response.appendBytes(next != null ? next : reply(packet.toByteArray()[2], 0xFF, 0xFF));
            return SdkTypes.ResultCode.DCSSDK_RESULT_SUCCESS;
        }

        @Override
        public void onSessionReset() {
        }
    }
}
