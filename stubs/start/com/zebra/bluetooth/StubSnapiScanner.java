package com.zebra.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbRequest;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stands in for a Zebra barcode scanner attached over USB in SNAPI mode (vendor 0x05E0, product
 * 0x1900): one HID interface, whose interrupt IN endpoint carries the scanner's 32-byte input
 * reports, while the host's output reports come as HID SET_REPORT control transfers. Runs under
 * Robolectric: attach() puts the device in ShadowUsbManager's list, and input reports go into
 * the pipe of the UsbRequest the host has queued.
 *
 * Robolectric's ShadowUsbDeviceConnection.controlTransfer only returns the length: the output
 * reports reach no one. Connection below is that shadow, also handing each SET_REPORT to the
 * attached scanner; a test gives it to @Config(shadows = ...) with Request, which keeps the host's
 * UsbRequests from being finalized while attached. Robolectric's UsbManager drops the
 * PendingIntent of requestPermission: a test grants with permit(true) and sends the broadcast.
 *
 * Reports, byte 0 being the id. Host to scanner: 0x0D management (flags 0x40 whole command, 0xC0
 * first piece, 0x80 middle piece, 0x00 last piece; 0; length; up to 28 bytes), 0x06 scan
 * enable (1) or disable (0), 0x02 aim, 0x0A trigger, each answered with status 0x21 (id, 0,
 * 1 = success); 0x01 acknowledges the input report whose id is in byte 1. Scanner to host: status;
 * 0x27 management reply pieces (id, 16 while more follow, length, up to 29 bytes); 0x22 decode
 * data (id, packet count, packet index, length, barcode type, 0, up to 26 bytes). Each input
 * report but status waits for its acknowledgement before the next one goes. Management commands
 * are the same on every transport and are answered as StubSsiScanner answers them, from its
 * attributes, but for report next hop (16), which only USB scanners get: none chained, 0 hops.
 */
public class StubSnapiScanner {
    private static final int STATUS = 0x21;
    private static final int DECODE_DATA = 0x22;
    private static final int MGMT_REPLY = 0x27;
    private static final int ACK = 0x01;
    private static final int AIM = 0x02;
    private static final int SCAN = 0x06;
    private static final int TRIGGER = 0x0A;
    private static final int MGMT = 0x0D;
    private static final int NEXT_HOP = 16;

    private static volatile StubSnapiScanner attached;
    private static final List<UsbRequest> hostRequests = Collections.synchronizedList(new ArrayList<>());

    private final String path;
    private final StubSsiScanner management;
    private final ConcurrentLinkedQueue<byte[]> fromHost = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<byte[]> toHost = new ConcurrentLinkedQueue<>();
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private UsbDevice device;
    private volatile UsbDeviceConnection connection;
    private UsbRequest lastRequest;
    private int unacknowledged;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean scanEnabled;

    public StubSnapiScanner(String path, String model, String serial) {
        this.path = path;
        management = new StubSsiScanner(model, path, model, serial);
    }

    /**
     * Plugs the scanner in, the app having the user's permission to use it or not, and starts
     * answering. Returns the device.
     */
    public UsbDevice attach(boolean permitted) {
        UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_INT, 32, 1);
        UsbInterface hid = new UsbInterface(0, 0, "SNAPI", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[] {in});
        UsbConfiguration configuration = new UsbConfiguration(1, "SNAPI", 0x80, 250);
        configuration.setInterfaces(new Parcelable[] {hid});
        String serial = (String) management.getAttribute(534);
        device = new UsbDevice.Builder(path, 0x05E0, 0x1900, 0, 0, 0, "Zebra", "Symbol Bar Code Scanner", "1.00",
                new UsbConfiguration[] {configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        permit(permitted);
        attached = this;
        running = true;
        thread = new Thread(this::serve, "StubSnapiScanner " + path);
        thread.setDaemon(true);
        thread.start();
        return device;
    }

    /**
     * Gives or takes away the app's permission to use the scanner.
     */
    public void permit(boolean permitted) {
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permitted);
    }

    public void close() throws InterruptedException {
        running = false;
        if (thread != null) {
            thread.join(2000);
            thread = null;
        }
        attached = null;
        hostRequests.clear();
    }

    public boolean isScanEnabled() {
        return scanEnabled;
    }

    public Object getAttribute(int id) {
        return management.getAttribute(id);
    }

    /**
     * The last management command the host sent, its pieces joined.
     */
    public byte[] lastCommand() {
        return command.toByteArray();
    }

    /**
     * Sends a decoded barcode as the trigger would, in as many packets as it takes. Returns false,
     * sending nothing, while scanning is disabled.
     */
    public boolean sendBarcode(int barcodeType, String data) {
        if (!scanEnabled) {
            return false;
        }
        byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
        int packets = Math.max(1, (bytes.length + 25) / 26);
        for (int i = 0; i < packets; i++) {
            int size = Math.min(26, bytes.length - i * 26);
            byte[] report = new byte[6 + size];
            report[0] = DECODE_DATA;
            report[1] = (byte) packets;
            report[2] = (byte) i;
            report[3] = (byte) size;
            report[4] = (byte) barcodeType;
            System.arraycopy(bytes, i * 26, report, 6, size);
            toHost.add(report);
        }
        return true;
    }

    private void serve() {
        while (running) {
            byte[] report = fromHost.poll();
            if (report != null) {
                receive(report);
            } else if (unacknowledged == 0 && connection != null && !toHost.isEmpty()) {
                send(toHost.poll());
            } else {
                pause(1);
            }
        }
    }

    private void receive(byte[] report) {
        switch (report[0]) {
            case ACK:
                if (report[1] == unacknowledged) {
                    unacknowledged = 0;
                }
                return;
            case SCAN:
                scanEnabled = report[1] == 1;
                break;
            case MGMT:
                int flags = report[1] & 0xFF;
                if (flags == 0x40 || flags == 0xC0) {
                    command.reset();
                }
                command.write(report, 4, Math.min(report[3] & 0xFF, report.length - 4));
                if (flags == 0x40 || flags == 0x00) {
                    toHost.add(new byte[] {STATUS, 0, 1});
                    reply(command.toByteArray());
                    return;
                }
                break;
            case AIM:
            case TRIGGER:
                break;
            default:
                return;
        }
        toHost.add(new byte[] {STATUS, 0, 1});
    }

    private void reply(byte[] command) {
        int code = command.length > 2 ? command[2] & 0xFF : 0;
        byte[] reply = code == NEXT_HOP ? new byte[] {0, 5, NEXT_HOP, 0, 0} : management.management(command);
        for (int offset = 0; offset < reply.length; offset += 29) {
            int size = Math.min(29, reply.length - offset);
            byte[] piece = new byte[3 + size];
            piece[0] = MGMT_REPLY;
            piece[1] = (byte) (offset + size < reply.length ? 16 : 0);
            piece[2] = (byte) size;
            System.arraycopy(reply, offset, piece, 3, size);
            toHost.add(piece);
        }
    }

    /**
     * Writes one input report once the host has queued a fresh UsbRequest for it (Robolectric's
     * requestWait tells which one is queued), a few milliseconds after the last, as a device takes.
     */
    private void send(byte[] report) {
        UsbRequest request = null;
        while (running && (request == null || request == lastRequest)) {
            pause(1);
            try {
                request = connection.requestWait();
            } catch (IllegalStateException e) {
                request = null;
            }
        }
        pause(10);
        lastRequest = request;
        if (report[0] != STATUS) {
            unacknowledged = report[0];
        }
        // Straight into the queued request's pipe: ShadowUsbDeviceConnection.writeIncomingData goes
        // to the last request registered with the connection, and a finalized earlier request
        // unregisters it. flush() wakes the host's queue(), which would otherwise see the report
        // only on the pipe's one-second poll.
        PipedOutputStream pipe = ReflectionHelpers.getField(Shadow.extract(request), "incomingDataPipedOutputStream");
        try {
            pipe.write(Arrays.copyOf(report, 32));
            pipe.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * ShadowUsbDeviceConnection, but each HID SET_REPORT also goes to the attached scanner.
     */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        @RealObject
        private UsbDeviceConnection realConnection;

        @Implementation
        @Override
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            StubSnapiScanner scanner = attached;
            if (scanner != null && requestType == 0x21 && request == 0x09 && length > 0) {
                scanner.connection = realConnection;
                scanner.fromHost.add(Arrays.copyOf(buffer, length));
            }
            return super.controlTransfer(requestType, request, value, index, buffer, length, timeout);
        }
    }

    /**
     * ShadowUsbRequest, but each request the host initializes stays referenced while the scanner
     * is attached. A request that the garbage collector finalizes closes, and its close unregisters
     * the connection's data listener even when the host's newest request had registered it: the
     * scanner then found no queued request and sent nothing more.
     */
    @Implements(UsbRequest.class)
    public static class Request extends ShadowUsbRequest {
        @RealObject
        private UsbRequest realRequest;

        @Implementation
        @Override
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            hostRequests.add(realRequest);
            return super.initialize(connection, endpoint);
        }
    }
}
