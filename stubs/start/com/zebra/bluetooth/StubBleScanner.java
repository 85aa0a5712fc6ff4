package com.zebra.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stands in for a Zebra barcode scanner on Bluetooth LE. It talks SSI as StubSsiScanner does (same
 * frames, answers and attributes), over a GATT service with a characteristic the host writes to and
 * one it notifies: each frame is preceded by its length in 2 bytes, low byte first, counting those
 * 2 bytes, and goes in pieces of at most 20 bytes. The service and characteristic UUIDs are the
 * stand-in's own.
 *
 * Runs under Robolectric. advertise() adds the scanner to the scan results of the adapter's
 * ShadowBluetoothLeScanner, which gives them to each startScan. Robolectric's connectGatt only makes
 * a BluetoothGatt: the device's GATT connection interceptor gives it the service, and the link
 * comes up (ShadowBluetoothGatt.notifyConnection) on the scanner's thread, where the app's callbacks
 * then run as on a binder thread. ShadowBluetoothGatt hands each characteristic write only to the
 * callback's onCharacteristicWrite, and has no call that delivers a notification: the scanner puts
 * its own callback between the BluetoothGatt and the app's (setGattCallback) to read the writes, and
 * calls the app's onCharacteristicChanged itself.
 */
public class StubBleScanner extends StubSsiScanner {
    private static final UUID SERVICE = UUID.nameUUIDFromBytes("stand-in SSI service".getBytes());
    private static final UUID TO_SCANNER = UUID.nameUUIDFromBytes("stand-in SSI host to scanner".getBytes());
    private static final UUID TO_HOST = UUID.nameUUIDFromBytes("stand-in SSI scanner to host".getBytes());
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String name;
    private final String address;
    private final ConcurrentLinkedQueue<byte[]> written = new ConcurrentLinkedQueue<>();
    private final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic toHost;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile boolean linkRequested;
    private volatile boolean notifying;
    private Thread thread;
    private volatile boolean running;

    public StubBleScanner(String name, String address, String model, String serial) {
        super(name, address, model, serial);
        this.name = name;
        this.address = address;
    }

    /**
     * Turns the default adapter on and starts advertising and answering. Returns the device.
     */
    public BluetoothDevice advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::connecting);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        running = true;
        thread = new Thread(this::serve, "StubBleScanner " + name);
        thread.setDaemon(true);
        thread.start();
        return device;
    }

    @Override
    public void close() throws InterruptedException {
        running = false;
        if (thread != null) {
            thread.join(2000);
            thread = null;
        }
    }

    /**
     * The host's BluetoothGatt, made by connectGatt, still closed, with the app's callback.
     */
    private void connecting(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(TO_SCANNER,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        toHost = new BluetoothGattCharacteristic(TO_HOST, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        toHost.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(toHost);
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(toHost);
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link());
        gatt = newGatt;
        linkRequested = true;
    }

    private void serve() {
        while (running) {
            if (linkRequested) {
                linkRequested = false;
                outgoing.clear();
                fromHost.reset();
                connected = true;
                shadowOf(gatt).notifyConnection(address);
                continue;
            }
            byte[] piece = written.poll();
            if (piece != null) {
                receive(piece);
                continue;
            }
            byte[] frame = notifying ? outgoing.poll() : null;
            if (frame != null) {
                notifyHost(frame);
            } else {
                pause(2);
            }
        }
    }

    /**
     * Joins the written pieces and answers each whole frame.
     */
    private void receive(byte[] piece) {
        fromHost.write(piece, 0, piece.length);
        byte[] data = fromHost.toByteArray();
        int used = 0;
        while (data.length - used >= 2) {
            int length = (data[used] & 0xFF) | (data[used + 1] & 0xFF) << 8;
            if (data.length - used < length) {
                break;
            }
            answer(Arrays.copyOfRange(data, used + 2, used + Math.max(2, length)));
            used += Math.max(2, length);
        }
        fromHost.reset();
        fromHost.write(data, used, data.length - used);
    }

    /**
     * Sends one frame in notifications of at most 20 bytes, a link's few milliseconds after the
     * host's last write.
     */
    private void notifyHost(byte[] frame) {
        byte[] data = new byte[frame.length + 2];
        data[0] = (byte) data.length;
        data[1] = (byte) (data.length >> 8);
        System.arraycopy(frame, 0, data, 2, frame.length);
        pause(10);
        for (int offset = 0; offset < data.length && connected; offset += 20) {
            byte[] piece = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + 20));
            toHost.setValue(piece);
            app.onCharacteristicChanged(gatt, toHost, piece);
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
     * Sits between the host's BluetoothGatt and the app's callback.
     */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt changed, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                notifying = false;
                scanEnabled = false;
                extended = false;
            }
            app.onConnectionStateChange(changed, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt discovered, int status) {
            app.onServicesDiscovered(discovered, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt target, BluetoothGattCharacteristic characteristic, int status) {
            written.add(characteristic.getValue().clone());
            app.onCharacteristicWrite(target, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt target, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
            app.onDescriptorWrite(target, descriptor, status);
        }
    }
}
