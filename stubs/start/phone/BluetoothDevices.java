/*
 * Stands in for the Bluetooth devices around the phone, under Robolectric's Bluetooth shadows:
 * serial-port (SPP) devices bonded to it, such as a barcode scanner or an RFID reader that speaks
 * text lines, and Bluetooth LE devices that advertise.
 *
 * pair(mac, name) turns Bluetooth on and bonds a serial device. When the app opens an RFCOMM socket
 * to it (the Link shadow below hands out one socket a call), the device takes the far end of that
 * socket: send(mac, text) writes text to the app, and every line the app writes (cut at CR/LF) is
 * kept for received(). A socket to an address no device answers fails to connect. When the app
 * closes the socket, the device closes its end, as the link goes down.
 *
 * advert(mac, name, record, rssi) is one advertisement received by every BLE scan running now.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BluetoothDevices {
    private static final Map<String, BluetoothDevices> serialDevices = new ConcurrentHashMap<>();

    private final String address;
    private final ConcurrentLinkedQueue<byte[]> outgoing = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<String> received = new ConcurrentLinkedQueue<>();
    private volatile boolean connected;

    private BluetoothDevices(String address) {
        this.address = address;
    }

    /** The user turns the phone's Bluetooth on or off. */
    public static void power(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** Turns Bluetooth on and bonds a serial-port device with this address and name. */
    public static void pair(String mac, String name) {
        bond(mac, name);
        serialDevices.putIfAbsent(mac, new BluetoothDevices(mac));
    }

    /** Turns Bluetooth on and bonds a device with this address and name to the phone. */
    public static BluetoothDevice bond(String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        power(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (BluetoothDevice old : adapter.getBondedDevices()) {
            if (!old.getAddress().equals(mac)) {
                bonded.add(old);
            }
        }
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /** The device sends text over its serial link; false when no link is up. */
    public static boolean send(String mac, String text) {
        BluetoothDevices device = serialDevices.get(mac);
        if (device == null || !device.connected) {
            return false;
        }
        device.outgoing.add(text.getBytes(StandardCharsets.ISO_8859_1));
        return true;
    }

    /** Lines the app has written to the device since the last call. */
    public static List<String> received(String mac) {
        List<String> lines = new ArrayList<>();
        BluetoothDevices device = serialDevices.get(mac);
        for (String line; device != null && (line = device.received.poll()) != null; ) {
            lines.add(line);
        }
        return lines;
    }

    /** Waits up to 2 s for count lines the app writes to the device, and returns those it got. */
    public static List<String> received(String mac, int count) throws InterruptedException {
        List<String> lines = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 2000; lines.size() < count && System.currentTimeMillis() < end; ) {
            lines.addAll(received(mac));
            Thread.sleep(2);
        }
        return lines;
    }

    /** "MAC: line" for each line any device has been sent since the last call. */
    public static List<String> receivedAll() {
        List<String> lines = new ArrayList<>();
        for (String mac : serialDevices.keySet()) {
            for (String line : received(mac)) {
                lines.add(mac + ": " + line);
            }
        }
        return lines;
    }

    /** The device advertises once (Bluetooth LE): every scan running now receives the record. */
    public static void advert(String mac, String name, byte[] record, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** A phone with Bluetooth LE. */
    public static void leSupported() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    private void serve(BluetoothSocket socket) {
        ShadowBluetoothSocket far = shadowOf(socket);
        long end = System.currentTimeMillis() + 5000;
        while (!socket.isConnected() && System.currentTimeMillis() < end) {
            pause();
        }
        connected = socket.isConnected();
        outgoing.clear();
        StringBuilder line = new StringBuilder();
        try (OutputStream toApp = far.getInputStreamFeeder()) {
            InputStream fromApp = far.getOutputStreamSink();
            while (socket.isConnected()) {
                byte[] next = outgoing.poll();
                if (next != null) {
                    toApp.write(next);
                    toApp.flush();
                } else if (fromApp.available() > 0) {
                    int c = fromApp.read();
                    if (c == '\r' || c == '\n') {
                        if (line.length() > 0) {
                            received.add(line.toString());
                        }
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                } else {
                    pause();
                }
            }
        } catch (IOException e) {
            // the app's end is gone
        }
        connected = false;
    }

    private static void pause() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Robolectric's BluetoothDevice, with the far end of each insecure RFCOMM socket taken by the
     * device of that address (Robolectric itself leaves that socket to the real code, which no one
     * answers). Give it to the test runner with @Config(shadows = BluetoothDevices.Link.class).
     */
    @Implements(BluetoothDevice.class)
    public static class Link extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice self;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            BluetoothDevices device = serialDevices.get(self.getAddress());
            if (device == null) {
                shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout"));
                socket.close();
            } else {
                Thread thread = new Thread(() -> device.serve(socket), "serial device " + device.address);
                thread.setDaemon(true);
                thread.start();
            }
            return socket;
        }
    }
}
