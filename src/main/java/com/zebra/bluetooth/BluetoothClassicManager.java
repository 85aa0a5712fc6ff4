package com.zebra.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth classic side of the SSI scanners: lists the bonded scanners, bonds and unbonds them,
 * opens the RFCOMM (serial port profile) socket, gives its output stream to the SsiScanner and
 * hands every SSI frame read from it to SsiScanner.readDataFromScanner.
 */
class BluetoothClassicManager {
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static String logTag;
    private BluetoothAdapter adapter;
    private ScannerManager scannerManager;
    /**
     * Scanners already reported to ScannerManager, by device address, so a device appears once.
     */
    private final HashMap<String, SsiScanner> knownScanners = new HashMap<>();
    private BluetoothSocket socket;
    private Thread readerThread;
    private boolean deviceDetection;
    /**
     * Kept for ScannerManager, which turns it on with BT_NORMAL mode; the reconnecting itself is
     * ScannerManager's ConnectionListener.
     */
    private boolean reconnectEnabled;
    SsiScanner connectedScanner;

    public BluetoothClassicManager(Context context) {
        logTag = getClass().getSimpleName();
    }

    public void start() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "start adapter available = " + (adapter != null));
    }

    /**
     * The adapter is turning off: the link is gone, and ScannerManager has dropped its scanners, so
     * they are reported again once it is back on.
     */
    public void stop() {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "stop");
        closeSocket();
        connectedScanner = null;
        knownScanners.clear();
    }

    public void setScannerFactory(ScannerManager scannerManager) {
        this.scannerManager = scannerManager;
    }

    public void setDeviceDetection(boolean deviceDetection) {
        this.deviceDetection = deviceDetection;
    }

    public void setReconnectEnabled(boolean reconnectEnabled) {
        this.reconnectEnabled = reconnectEnabled;
    }

    /**
     * Adds a scanner for each bonded device of a scanner's device class. A device not seen before
     * is reported to ScannerManager, which makes its SsiScanner. Only already known scanners are
     * listed while detection is off.
     */
    public void listAvailableScanners(Set<SsiScanner> scanners) {
        if (adapter == null || !adapter.isEnabled()) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "listAvailableScanners Bluetooth is off");
            return;
        }
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if (bondedDevices == null) {
            return;
        }
        Set<String> bonded = new HashSet<>();
        for (BluetoothDevice device : bondedDevices) {
            if (!isScannerClass(device.getBluetoothClass()) || device.getName() == null) {
                continue;
            }
            bonded.add(device.getAddress());
            SsiScanner scanner = knownScanners.get(device.getAddress());
            // a scanner bonded while ScannerManager listened is already in its list
            if (scanner == null && deviceDetection && scannerManager != null && !scannerManager.containsDevice(device)) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "listAvailableScanners new bonded scanner " + device.getName());
                scanner = scannerManager.bluetoothDeviceAppeared(device);
                if (scanner != null) {
                    knownScanners.put(device.getAddress(), scanner);
                }
            }
            if (scanner != null) {
                scanners.add(scanner);
            }
        }
        knownScanners.keySet().retainAll(bonded);
    }

    private static boolean isScannerClass(BluetoothClass deviceClass) {
        if (deviceClass == null) {
            return false;
        }
        int major = deviceClass.getMajorDeviceClass();
        return major == BluetoothClass.Device.Major.MISC
            || major == BluetoothClass.Device.Major.UNCATEGORIZED
            || major == BluetoothClass.Device.Major.PERIPHERAL
            || major == BluetoothClass.Device.Major.IMAGING
            || major == BluetoothClass.Device.Major.WEARABLE;
    }

    public boolean isDiscovering() {
        return adapter != null && adapter.isDiscovering();
    }

    public void cancelDiscovery() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    public boolean isDevicePaired(ScannerConnection scanner) {
        BluetoothDevice device = findDevice(scanner);
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public void pairDevice(BluetoothDevice device) {
        if (device != null) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "pairDevice " + device.getName() + " started = " + device.createBond());
        }
    }

    /**
     * removeBond is hidden from apps, so it is reached by reflection.
     */
    public void unpairDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        try {
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.TYPE_ERROR, logTag, "unpairDevice failed: " + e);
        }
    }

    /**
     * Opens the serial port socket to the scanner's device and starts the thread that reads from
     * it. Returns false when the device is unknown or the socket does not connect.
     */
    public boolean connect(SsiScanner scanner) {
        BluetoothDevice device = findDevice(scanner);
        if (device == null) {
            return false;
        }
        closeSocket();
        try {
            cancelDiscovery();
            BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            newSocket.connect();
            socket = newSocket;
            scanner.setOutputStream(newSocket.getOutputStream());
            connectedScanner = scanner;
            readerThread = new Thread(new SocketReader(newSocket, scanner));
            readerThread.start();
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "connect connected to " + scanner.getName());
            return true;
        } catch (IOException e) {
            Logger.log(Logger.LogLevel.TYPE_ERROR, logTag, "connect failed for " + scanner.getName() + ": " + e.getMessage());
            return false;
        }
    }

    public void disconnect(SsiScanner scanner) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "disconnect " + scanner.getName());
        closeSocket();
        connectedScanner = null;
    }

    /**
     * The 2016-11-01 security patch changed who confirms a pairing request.
     */
    public boolean isSecurityPatchUpdated() {
        return Build.VERSION.SECURITY_PATCH.compareTo("2016-11-01") >= 0;
    }

    BluetoothDevice findDevice(ScannerConnection scanner) {
        if (adapter == null || scanner == null || !BluetoothAdapter.checkBluetoothAddress(scanner.getAddress())) {
            Logger.log(Logger.LogLevel.TYPE_ERROR, logTag, "no Bluetooth device for address " + (scanner == null ? null : scanner.getAddress()));
            return null;
        }
        return adapter.getRemoteDevice(scanner.getAddress());
    }

    private void closeSocket() {
        if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.log(Logger.LogLevel.TYPE_ERROR, logTag, "closing the socket failed: " + e.getMessage());
            }
            socket = null;
        }
    }

    /**
     * SsiScanner's parser starts afresh on every call, so it is given one whole frame at a time: a
     * length byte L, L - 1 more bytes and the 2-byte checksum.
     */
    private class SocketReader implements Runnable {
        private final BluetoothSocket readSocket;
        private final SsiScanner scanner;

        SocketReader(BluetoothSocket readSocket, SsiScanner scanner) {
            this.readSocket = readSocket;
            this.scanner = scanner;
        }

        @Override
        public void run() {
            try {
                InputStream in = readSocket.getInputStream();
                while (!Thread.currentThread().isInterrupted()) {
                    int length = in.read();
                    if (length < 0) {
                        break;
                    }
                    byte[] frame = new byte[length + 2];
                    frame[0] = (byte) length;
                    int count = 1;
                    while (count < frame.length) {
                        int read = in.read(frame, count, frame.length - count);
                        if (read < 0) {
                            throw new IOException("stream ended inside a frame");
                        }
                        count += read;
                    }
                    scanner.readDataFromScanner(frame, frame.length);
                }
            } catch (IOException e) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "SocketReader stopped: " + e.getMessage());
            }
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "SocketReader ended for " + scanner.getName());
        }
    }
}
