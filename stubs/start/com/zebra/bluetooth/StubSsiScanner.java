package com.zebra.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import phone.BluetoothDevices;

/**
 * Stands in for a Zebra barcode scanner bonded over Bluetooth classic, talking SSI on its serial
 * port (RFCOMM) socket. Runs under Robolectric: pair() puts the device among the adapter's bonded
 * devices, and the scanner's end of the socket is the pair of pipes ShadowBluetoothSocket puts
 * behind it (what the app writes comes out of getOutputStreamSink(), what is written to
 * getInputStreamFeeder() is what the app reads).
 *
 * Frames both ways are: length L (counting itself, the opcode, source and status bytes and the
 * payload), opcode, source, status, payload, then the 2-byte two's complement of the sum of the
 * first L bytes. The scanner acknowledges (0xD0) each command, answers host init (0x90) with
 * scanner init (0x91), answers management commands (0x80) with a management frame (get (2) returns
 * the attributes it has, set (5) and store (6) keep them), and sends a NAK (0xD1) for a bad checksum.
 * sendBarcode sends decode data (0xF3: barcode type, then the data) once the app has enabled
 * scanning (0xE9); after host init the type is followed by 3 more bytes, where the app's parser
 * then expects them.
 *
 * Robolectric's BluetoothDevice hands out one socket for every createRfcommSocketToServiceRecord
 * call until ShadowBluetoothDevice.reset(): the scanner takes that same socket, and after the app
 * closes it the scanner resets it so that the next connect gets a fresh one.
 */
public class StubSsiScanner {
    private static final int ATTRIBUTE_MODEL = 533;
    private static final int ATTRIBUTE_SERIAL = 534;

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int ACK = 0xD0;
    private static final int NAK = 0xD1;
    private static final int HOST_INIT = 0x90;
    private static final int SCANNER_INIT = 0x91;
    private static final int MGMT = 0x80;
    private static final int DECODE_DATA = 0xF3;
    private static final int SCAN_ENABLE = 0xE9;
    private static final int SCAN_DISABLE = 0xEA;
    private static final int CONTINUED = 0x02;

    private final String name;
    private final String address;
    private final Map<Integer, Object> attributes = new HashMap<>();
    final ConcurrentLinkedQueue<byte[]> outgoing = new ConcurrentLinkedQueue<>();
    private BluetoothDevice device;
    private Thread thread;
    private volatile boolean running;
    volatile boolean connected;
    volatile boolean scanEnabled;
    volatile boolean extended;

    public StubSsiScanner(String name, String address, String model, String serial) {
        this.name = name;
        this.address = address;
        attributes.put(ATTRIBUTE_MODEL, model);
        attributes.put(ATTRIBUTE_SERIAL, serial);
    }

    /**
     * Turns the default adapter on, bonds the scanner to it (device class peripheral) and starts
     * answering on its socket. Returns the bonded device.
     */
    public BluetoothDevice pair() {
        device = BluetoothDevices.bond(address, name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.PERIPHERAL));
        if (thread == null) {
            running = true;
            thread = new Thread(this::serve, "StubSsiScanner " + name);
            thread.setDaemon(true);
            thread.start();
        }
        return device;
    }

    /**
     * Stops answering. The device stays bonded.
     */
    public void close() throws InterruptedException {
        running = false;
        if (thread != null) {
            thread.join(2000);
            thread = null;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isScanEnabled() {
        return scanEnabled;
    }

    /**
     * Value of an attribute as last set or stored by the app (or given to the constructor).
     */
    public Object getAttribute(int id) {
        synchronized (attributes) {
            return attributes.get(id);
        }
    }

    /**
     * Sends a decoded barcode as the trigger would. Returns false, sending nothing, while no app is
     * connected or scanning is disabled. Data longer than one frame goes in continued frames.
     */
    public boolean sendBarcode(int barcodeType, String data) {
        if (!connected || !scanEnabled) {
            return false;
        }
        byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
        int room = extended ? 247 : 250;
        int offset = 0;
        do {
            int size = Math.min(room, bytes.length - offset);
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            payload.write(barcodeType);
            if (extended) {
                payload.write(new byte[3], 0, 3);
            }
            payload.write(bytes, offset, size);
            offset += size;
            outgoing.add(frame(DECODE_DATA, offset < bytes.length ? CONTINUED : 0, payload.toByteArray()));
        } while (offset < bytes.length);
        return true;
    }

    /**
     * One frame as the scanner sends it (source 0).
     */
    private static byte[] frame(int opcode, int status, byte[] payload) {
        int length = 4 + payload.length;
        byte[] frame = new byte[length + 2];
        frame[0] = (byte) length;
        frame[1] = (byte) opcode;
        frame[2] = 0;
        frame[3] = (byte) status;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[length] = (byte) ((-sum >> 8) & 0xFF);
        frame[length + 1] = (byte) (-sum & 0xFF);
        return frame;
    }

    private void serve() {
        while (running) {
            BluetoothSocket socket;
            try {
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            } catch (IOException e) {
                return;
            }
            ShadowBluetoothSocket shadowSocket = shadowOf(socket);
            while (running && !socket.isConnected()) {
                pause();
            }
            if (!running) {
                return;
            }
            connected = true;
            outgoing.clear();
            try {
                talk(socket, shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
            } catch (IOException e) {
                // the app's end is gone
            }
            connected = false;
            scanEnabled = false;
            extended = false;
            // the socket is closed now: let the next connect make a new one
            ShadowBluetoothDevice.reset();
        }
    }

    private void talk(BluetoothSocket socket, InputStream fromApp, OutputStream toApp) throws IOException {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        while (running && socket.isConnected()) {
            byte[] next = outgoing.poll();
            if (next != null) {
                toApp.write(next);
                toApp.flush();
                continue;
            }
            int available = fromApp.available();
            if (available == 0) {
                pause();
                continue;
            }
            byte[] chunk = new byte[available];
            int count = fromApp.read(chunk);
            pending.write(chunk, 0, count);
            byte[] data = pending.toByteArray();
            int used = 0;
            while (data.length - used >= 1 && data.length - used >= (data[used] & 0xFF) + 2) {
                int size = (data[used] & 0xFF) + 2;
                byte[] frame = new byte[size];
                System.arraycopy(data, used, frame, 0, size);
                used += size;
                answer(frame);
            }
            pending.reset();
            pending.write(data, used, data.length - used);
        }
    }

    void answer(byte[] frame) {
        int length = frame[0] & 0xFF;
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += frame[i] & 0xFF;
        }
        int checksum = (frame[length] & 0xFF) << 8 | (frame[length + 1] & 0xFF);
        if (length < 4 || ((sum + checksum) & 0xFFFF) != 0) {
            outgoing.add(frame(NAK, 0, new byte[] {1}));
            return;
        }
        int opcode = frame[1] & 0xFF;
        switch (opcode) {
            case ACK:
            case NAK:
                return;
            case MGMT:
                byte[] command = new byte[length - 4];
                System.arraycopy(frame, 4, command, 0, command.length);
                outgoing.add(frame(MGMT, 0, management(command)));
                return;
            case HOST_INIT:
                extended = true;
                outgoing.add(frame(SCANNER_INIT, 0, new byte[0]));
                return;
            case SCAN_ENABLE:
                scanEnabled = true;
                break;
            case SCAN_DISABLE:
                scanEnabled = false;
                break;
            default:
                break;
        }
        outgoing.add(frame(ACK, 0, new byte[0]));
    }

    /**
     * command is 2 bytes of length, the command code, a 0 byte and its arguments; the reply has the
     * same header with its own length.
     */
    byte[] management(byte[] command) {
        int code = command.length > 2 ? command[2] & 0xFF : 0;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(0);
        reply.write(0);
        reply.write(code);
        reply.write(0);
        if (code == 2) {
            for (int i = 4; i + 1 < command.length; i += 2) {
                int id = (command[i] & 0xFF) << 8 | (command[i + 1] & 0xFF);
                writeAttribute(reply, id, getAttribute(id));
            }
            reply.write(0xFF);
            reply.write(0xFF);
        } else if (code == 5 || code == 6) {
            storeAttributes(command);
        }
        byte[] bytes = reply.toByteArray();
        bytes[0] = (byte) (bytes.length >> 8);
        bytes[1] = (byte) bytes.length;
        return bytes;
    }

    private static void writeAttribute(ByteArrayOutputStream reply, int id, Object value) {
        if (value == null) {
            return;
        }
        reply.write(id >> 8);
        reply.write(id);
        if (value instanceof String) {
            byte[] text = ((String) value).getBytes(StandardCharsets.ISO_8859_1);
            reply.write('S');
            reply.write(0);
            reply.write(text.length >> 8);
            reply.write(text.length);
            reply.write(0);
            reply.write(0);
            reply.write(text, 0, text.length);
        } else if (value instanceof Integer) {
            reply.write('W');
            reply.write(0);
            reply.write((Integer) value >> 8);
            reply.write((Integer) value);
        } else {
            reply.write('B');
            reply.write(0);
            reply.write(((Number) value).intValue());
        }
    }

    /**
     * Keeps word ('W'), byte ('B') and string ('S', whole in one command) attributes.
     */
    private void storeAttributes(byte[] command) {
        int i = 4;
        while (i + 4 <= command.length) {
            int id = (command[i] & 0xFF) << 8 | (command[i + 1] & 0xFF);
            char type = (char) command[i + 2];
            i += 4;
            Object value;
            if (type == 'W' && i + 2 <= command.length) {
                value = (command[i] & 0xFF) << 8 | (command[i + 1] & 0xFF);
                i += 2;
            } else if (type == 'B' && i + 1 <= command.length) {
                value = command[i];
                i += 1;
            } else if (type == 'S' && i + 4 <= command.length) {
                int size = (command[i] & 0xFF) << 8 | (command[i + 1] & 0xFF);
                i += 4;
                value = new String(command, i, Math.min(size, command.length - i), StandardCharsets.ISO_8859_1);
                i += size + 1;
            } else {
                return;
            }
            synchronized (attributes) {
                attributes.put(id, value);
            }
        }
    }

    private static void pause() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
