/*
 * Finds scanners over Bluetooth LE, connects to one over GATT and turns its notifications into
 * whole frames for the BleScanner. A scan reports each new named device to ScannerManager and
 * remembers the returned scanner by address; connect stops scanning, picks that remembered scanner
 * and opens GATT. The GATT callbacks run in order: connected, then service discovery, which wires
 * up the first service with both write and notify characteristics. Enabling notifications comes
 * next, and once the descriptor write completes, a thread runs makeBleConnected. gatt,
 * currentScanner and frameBuffer are shared between these calls and the callback thread.
 */
package com.zebra.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.UUID;

/**
 * Bluetooth LE side of the SSI scanners: scans, reports new devices to ScannerManager, connects
 * GATT, hands the GATT and its write and notify characteristics to the BleScanner and feeds it the
 * notified frames.
 */
class BleConnectionManager {
    /**
     * Standard client characteristic configuration descriptor, written to turn notifications on.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Static, so the tag set by the most recent constructor is used by every instance.
     */
    private static String logTag;
    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * onScanResult and the GATT callbacks call this without a null check, so it must be set before
     * scan or connect.
     */
    private ScannerManager scannerManager;
    /**
     * Scanners already reported to ScannerManager, by device address, so a device appears once.
     */
    private final HashMap<String, BleScanner> knownScanners = new HashMap<>();
    /**
     * disconnect clears this before closing, so a later STATE_DISCONNECTED no longer matches gatt
     * and is not reported as a lost scanner.
     */
    private BluetoothGatt gatt;
    private BluetoothDevice currentDevice;
    /**
     * Stops scan from registering the callback a second time and stops stopScan from stopping a
     * scan that never started.
     */
    private boolean scanning;
    /**
     * Notifications arrive in pieces of at most 20 bytes. Each frame starts with its 2-byte little
     * endian length, which counts those 2 bytes, and BleScanner.readDataFromScanner takes only
     * whole frames.
     */
    private final ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();
    /**
     * Null when the device was never reported by a scan; the GATT setup then stops at
     * onServicesDiscovered.
     */
    BleScanner currentScanner;

    public BleConnectionManager(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
        logTag = getClass().getSimpleName();
    }

    public void setScannerManager(ScannerManager scannerManager) {
        this.scannerManager = scannerManager;
    }

    public void scan() {
        // With no adapter or with Bluetooth off, no scanner is fetched and scan does nothing.
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanning || scanner == null) {
            return;
        }
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "scan started");
        scanner.startScan(scanCallback);
        scanning = true;
    }

    public void stopScan() {
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanning && scanner != null) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "scan stopped");
            scanner.stopScan(scanCallback);
        }
        // The flag is cleared even when no scanner is available, so a scan can start again after
        // the adapter comes back.
        scanning = false;
    }

    public boolean connect(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        // Scanning stops before the GATT connect begins.
        stopScan();
        currentDevice = device;
        currentScanner = knownScanners.get(device.getAddress());
        // Drops bytes left from a previous link so they cannot prefix the first frame on the new
        // one.
        frameBuffer.reset();
        // autoConnect false asks for a direct connection attempt, and the outcome arrives on
        // gattCallback.
        gatt = device.connectGatt(context, false, gattCallback);
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "connect GATT to " + device.getAddress() + " requested = " + (gatt != null));
        return gatt != null;
    }

    /**
     * Closes whatever link is current; the scanner argument is used only for the log line.
     */
    public void disconnect(BleScanner scanner) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "disconnect " + scanner.getName());
        if (gatt != null) {
            // gatt is cleared before disconnect so the callback's changed == gatt test fails for
            // this deliberate close.
            BluetoothGatt closing = gatt;
            gatt = null;
            closing.disconnect();
            closing.close();
        }
    }

    public void reconnect(BleScanner scanner) {
        // After a lost link the scanner was removed from knownScanners, so currentScanner is null
        // here unless a new scan reported the device again.
        connect(scanner.device);
    }

    public BluetoothDevice getCurrentDevice() {
        return currentDevice;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Unnamed and already remembered devices are skipped. A device for which
            // ScannerManager returns null is not remembered, so its later results are offered
            // again.
            if (device == null || device.getName() == null || knownScanners.containsKey(device.getAddress())) {
                return;
            }
            BleScanner scanner = scannerManager.bluetoothLEDeviceAppeared(device);
            if (scanner != null) {
                knownScanners.put(device.getAddress(), scanner);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt changed, int status, int newState) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "onConnectionStateChange status = " + status + " state = " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                changed.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && changed == gatt) {
                // the link went down without disconnect(): the scanner is gone
                gatt = null;
                changed.close();
                // Forgetting the scanner lets a later scan report it again.
                if (currentScanner != null) {
                    knownScanners.remove(currentScanner.device.getAddress());
                }
                scannerManager.bleScannerLost();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt discovered, int status) {
            // On failure or for an unknown scanner nothing is wired up and the link stays open.
            if (currentScanner == null || status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            for (BluetoothGattService service : discovered.getServices()) {
                BluetoothGattCharacteristic write = null;
                BluetoothGattCharacteristic notify = null;
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    // Within one service the last matching characteristic wins each role, and one
                    // characteristic may fill both.
                    if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write = characteristic;
                    }
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = characteristic;
                    }
                }
                if (write != null && notify != null) {
                    currentScanner.setGatt(discovered);
                    currentScanner.setWriteCharacteristic(write);
                    currentScanner.setNotifyCharacteristic(notify);
                    discovered.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        discovered.writeDescriptor(descriptor);
                    } else {
                        // Without a configuration descriptor there is no write to wait for, so the
                        // session starts at once.
                        startSession();
                    }
                    return;
                }
            }
            Logger.log(Logger.LogLevel.TYPE_ERROR, logTag, "onServicesDiscovered no service with write and notify characteristics");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt written, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
                // The session starts whatever the write status was.
                startSession();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt changed, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (currentScanner == null || value == null) {
                return;
            }
            frameBuffer.write(value, 0, value.length);
            // For example, a 26-byte frame (length bytes 0x1A 0x00) arriving as two 20-byte pieces
            // waits after the first. After the second, the 40 buffered bytes yield the frame and
            // the remaining 14 are kept for the next one.
            byte[] data = frameBuffer.toByteArray();
            while (data.length >= 2) {
                int frameLength = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
                // A length below 2 cannot even cover its own header, so the buffer is dropped to
                // start over with the next notification.
                if (frameLength < 2) {
                    frameBuffer.reset();
                    return;
                }
                if (data.length < frameLength) {
                    return;
                }
                // The whole buffer is passed along with the frame's length, then the frame's bytes
                // are cut off the front.
                currentScanner.readDataFromScanner(data, frameLength);
                frameBuffer.reset();
                frameBuffer.write(data, frameLength, data.length - frameLength);
                data = frameBuffer.toByteArray();
            }
        }
    };

    /**
     * makeBleConnected waits for the scanner's replies, which arrive on this callback's thread, so
     * it runs on its own thread.
     */
    private void startSession() {
        // Captured now, so the thread uses this scanner even if a later connect changes
        // currentScanner.
        final BleScanner scanner = currentScanner;
        new Thread(new Runnable() {
            @Override
            public void run() {
                scannerManager.makeBleConnected(scanner);
            }
        }).start();
    }
}
