/*
 * Keeps a registry of scanners reachable over classic Bluetooth, Bluetooth LE and USB, gives each
 * one a numeric ID, and opens and closes communication sessions with them on behalf of one
 * listener. System broadcasts are turned into small integer codes by systemEventReceiver and
 * handled later on eventHandler. The handler cases add scanners to the shared `scanners` set or
 * remove them from it, but only for transports whose bit is set in the operation-mode mask. A
 * scanner that leaves the set is parked in `backupScanners`, so a scanner with the same name that
 * comes back gets its old ID; any other scanner draws the next value from a static counter.
 * Callers set the delegate, event mask and operational mode before detection reports anything.
 * When a scanner that has auto-reconnect on drops its link, a ConnectionListener thread retries
 * connectToScanner until it succeeds or a stop is requested.
 */
package com.zebra.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zebra.bluetooth.SdkTypes.ConnectionType;
import com.zebra.bluetooth.SdkTypes.OperationMode;
import com.zebra.bluetooth.SdkTypes.ResultCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import static com.zebra.bluetooth.SdkTypes.ConnectionType.DCSSDK_CONNTYPE_BT_LE;
import static com.zebra.bluetooth.SdkTypes.ConnectionType.DCSSDK_CONNTYPE_BT_NORMAL;
import static com.zebra.bluetooth.SdkTypes.ConnectionType.DCSSDK_CONNTYPE_USB_SNAPI;
import static com.zebra.bluetooth.SdkTypes.EventType.DCSSDK_EVENT_SCANNER_APPEARANCE;
import static com.zebra.bluetooth.SdkTypes.EventType.DCSSDK_EVENT_SCANNER_DISAPPEARANCE;

public class ScannerManager {
    /**
     * Upper-case hex digits indexed by a 4-bit nibble; toHex reads two entries per byte.
     */
    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static String logTag;
    /**
     * Holds the result of searchAuxScanners. findScannerById clears it before each search and
     * reads it afterwards. The field is static, so every ScannerManager instance shares it.
     */
    private static ScannerConnection foundScanner;
    /**
     * While this is true the receiver returns on ACTION_FOUND before anything is posted, so
     * handler case 2 runs only if the flag is cleared elsewhere.
     */
    private static boolean ignoreFound = true;
    /**
     * Static ID counter that the constructor resets to 1. Because IDs start at 1, the assign
     * methods can use 0 to mean "no ID found in the backup list". Creating a second ScannerManager
     * restarts the numbering.
     */
    static int nextScannerId;
    /**
     * Thread running a ConnectionListener. A new one is created only when this is null or the
     * previous thread is no longer alive, so the removal paths start at most one reconnect loop at
     * a time.
     */
    Thread connectionListenerThread;
    /**
     * connectToScanner notifies this object's monitor while discovery is running, which ends the
     * thread's 10-second wait early so discovery is cancelled at once.
     */
    DelayedStopThread stopTimer;
    private BluetoothClassicManager connectionManager;
    private UsbScannerManager usbManager;
    private BleConnectionManager bleManager;
    /**
     * Scanners currently offered to callers. The add and remove helpers that take scannersLock can
     * call each other while holding it, because a ReentrantLock can be acquired again by the
     * thread that already holds it.
     */
    private Set<ScannerConnection> scanners = new HashSet<>();
    Lock scannersLock = new ReentrantLock();
    /**
     * Scanners that disappeared, kept only so their IDs can be handed out again. An assign method
     * removes the entry when it reuses that entry's ID.
     */
    private Set<ScannerConnection> backupScanners = new HashSet<>();
    Lock backupLock = new ReentrantLock();
    /**
     * Devices reported by ACTION_FOUND. bondScanner searches them by address before it asks
     * connectionManager to find the device.
     */
    private Set<BluetoothDevice> bluetoothDevices = new HashSet<>();
    /**
     * connectToScanner waits on this monitor for up to 25 seconds while a scanner bonds. The
     * bond-state handler notifies it when the bond completes.
     */
    private Object monitor = new Object();
    private boolean bondCompleted = false;
    /**
     * True while connectToScanner is running or waiting for a bond. The bond-state handler reads
     * it to choose between waking the waiting connect and adding the newly bonded device as a
     * scanner.
     */
    private boolean waitingForBond = false;
    /**
     * The device connectToScanner is bonding; only its pairing request is confirmed here.
     */
    private volatile BluetoothDevice bondingDevice;
    private ScannerListener delegate;
    /**
     * When true, setOperationalMode runs discovery with notifications as soon as a classic or USB
     * mode is enabled.
     */
    private boolean availableScannerDetection;
    /**
     * Bitmask of OperationMode values. Modes are OR-ed in and only DCSSDK_OPMODE_DISABLED clears
     * it. Zero means no transport is active, and then every handler case that checks a mode bit
     * ignores its event.
     */
    private int operationMode;
    /**
     * Event bitmask copied into each scanner and tested by raiseAppearanceNotification. Bits are
     * only ever added.
     */
    private int eventMask;
    /**
     * Ends ConnectionListener retry loops. It is set to false when a listener is started and set
     * to true after any successful classic or LE session setup.
     */
    private boolean stopRequested;
    /**
     * Cleared for the length of a classic connect. A ConnectionListener that finishes its initial
     * sleep during that time exits without retrying.
     */
    private boolean autoReconnect;
    private final Context context;

    /**
     * Starts the classic Bluetooth manager and registers the broadcast receiver at once.
     * Broadcasts can therefore arrive before any mode is set; they are dropped while operationMode
     * is still 0, except for bond completion. eventHandler is a plain Handler, so this constructor
     * must run on a thread that has a Looper.
     */
    public ScannerManager(Context context) {
        this.context = context;
        connectionManager = new BluetoothClassicManager(context);
        connectionManager.start();
        usbManager = new UsbScannerManager(context);
        registerReceivers();
        ScannerManager.logTag = this.getClass().getSimpleName();
        // No reconnect loop should run until a removal path starts one and clears this flag.
        stopRequested = true;
        autoReconnect = true;
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "Initialized");
        nextScannerId = 1;
        // Broadcasts a stop action, so any component registered for that action is told to stop
        // when this manager is created.
        context.sendBroadcast(new Intent("symbol.intent.BTScannerService.stop"));
    }

    /**
     * Returns whatever open returns, which callers use in place of the object they passed in. A
     * device with no name is opened under the name "Unknown".
     */
    private SsiScanner createBluetoothScanner(BluetoothDevice device, SsiScanner scanner, String shortName) {
        if (device.getName() != null) {
            scanner = scanner.open(device.getName(), device.getAddress(), shortName, this);
        } else {
            scanner = scanner.open("Unknown", device.getAddress(), shortName, this);
        }

        return scanner;
    }

    /**
     * Each byte becomes two characters, high nibble first. Masking with 0xFF stops negative bytes
     * from sign-extending: the byte -1 becomes 255 and yields "FF", and 0x3A yields "3A". An empty
     * array gives an empty string.
     */
    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Runs on ACL disconnect and matches the first scanner whose name equals the device name. It
     * does not take scannersLock itself. If removeBluetoothScanner drops the scanner from the set,
     * the loop still ends at the break without calling next() again, so the iterator is never
     * advanced over a modified set.
     */
    private void deactivateBluetoothScanner(BluetoothDevice device, boolean notifyChange) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "makeInactive started for " + device.getName());

        Iterator iter = scanners.iterator();
        while (iter.hasNext()) {
            ScannerConnection scanner = (ScannerConnection) iter.next();
            if (scanner.getName().equals(device.getName())) {
                if (scanner.isConnected()) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "makeInactive scanner is active");
                    if (scanner.getConnectionType() == DCSSDK_CONNTYPE_BT_NORMAL) {
                        SsiScanner bluetoothScanner = (SsiScanner) scanner;

                        // A scanner with connection direction 1 is unpaired and removed with
                        // notification. That removal already clears its connected flag, so the
                        // notify block below sees it as disconnected and does not start a second
                        // listener.
                        if (1 == bluetoothScanner.getConnectionDirection()) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "makeInactive scanner ConnectionDirection is 1. So unpair it.");
                            connectionManager.unpairDevice(device);
                            removeBluetoothScanner(bluetoothScanner, true);
                        }

                        // connectionManager keeps its own reference to the connected scanner, and
                        // it is cleared here when that reference names this device.
                        if ((connectionManager.connectedScanner != null) && (connectionManager.connectedScanner.getName().equals(device.getName()))) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "makeInactive scanner matches with the connectedScanner. So make it null.");
                            connectionManager.connectedScanner = null;
                        }
                    }
                }
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "makeInactive found the device and remove it");
                // Only a scanner that is still marked connected is torn down here. If it has
                // auto-reconnect on (isActive), a ConnectionListener is started for its ID unless
                // one is already alive.
                if (notifyChange) {
                    if (scanner.isConnected()) {
                        scanner.setConnected(false);
                        scanner.onSessionTerminated();

                        if (scanner.isActive()) {

                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "makeInactive device has automatic communication session establishment on");
                            if (this.connectionListenerThread != null) {
                                if (this.connectionListenerThread.isAlive()) {
                                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "makeInactive ConnectionListener is already alive. Skipping..");
                                } else {
                                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "makeInactive thConnectionListner is not live. Creating ConnectionListener thread");
                                    stopRequested = false;
                                    this.connectionListenerThread = new Thread(new ConnectionListener(scanner.getScannerId()));
                                    this.connectionListenerThread.start();
                                }
                            } else {
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "makeInactive thConnectionListner is null. Creating ConnectionListener thread");
                                stopRequested = false;
                                this.connectionListenerThread = new Thread(new ConnectionListener(scanner.getScannerId()));
                                this.connectionListenerThread.start();
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Matches USB scanners by device path and ignores other transports. If scannersLock cannot be
     * acquired within 10 seconds the method returns without doing anything. With notification on,
     * a connected scanner is terminated and reset before its disappearance is raised.
     */
    private void removeUsbScanner(UsbDevice device, boolean notifyChange) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "findAndRemoveUSB started for " + device.getDeviceName());
        try {
            if (scannersLock.tryLock(10, TimeUnit.SECONDS)) {
                Iterator iter = scanners.iterator();
                while (iter.hasNext()) {
                    ScannerConnection scanner = (ScannerConnection) iter.next();
                    if (scanner.getConnectionType() == DCSSDK_CONNTYPE_USB_SNAPI) {
                        SnapiReader reader = (SnapiReader) scanner;
                        if (reader.getDevicePath().equals(device.getDeviceName())) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "findAndRemoveUSB found the device and remove it");
                            if (notifyChange) {
                                if (scanner.isConnected()) {
                                    scanner.setConnected(false);
                                    scanner.onSessionTerminated();
                                    scanner.onSessionReset();
                                }
                                scanner.onScannerDisappeared();
                            }
                            // If backupLock times out the scanner is still removed but not backed
                            // up, so a later reappearance gets a fresh ID instead of its old one.
                            if (backupLock.tryLock(10, TimeUnit.SECONDS)) {
                                backupScanners.add(scanner);
                                backupLock.unlock();
                            }
                            // Removing through the set while iterating is allowed here only
                            // because the loop breaks straight after, so next() is never called on
                            // the modified set.
                            scanners.remove(scanner);

                            break;
                        }
                    }

                }
                scannersLock.unlock();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like the classic removal but without taking either lock. A scanner with auto-reconnect
     * on is handed to bleManager.reconnect rather than to a ConnectionListener, so bleManager must
     * already exist.
     */
    private void removeBleScanner(BleScanner device, boolean notifyChange) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "removeBTScanner started for " + device.getName());
        Iterator iter = scanners.iterator();
        while (iter.hasNext()) {
            ScannerConnection scanner = (ScannerConnection) iter.next();

            if (scanner.getName().equals(device.getName())) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "removeBTScanner found the device and remove it");
                if (notifyChange) {
                    if (scanner.isConnected()) {
                        scanner.setConnected(false);
                        scanner.onSessionTerminated();
                    }
                    scanner.onScannerDisappeared();
                    if (scanner.isActive()) {

                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "removeBTScanner device has automatic communication session establishment on");
                        bleManager.reconnect(device);
                    }
                }
                backupScanners.add(scanner);
                scanners.remove(scanner);

                break;
            }
        }
    }

    /**
     * Skips a scanner whose name is already listed. Otherwise it assigns an ID (reused from the
     * backup list or newly drawn), gives the scanner the current delegate and event mask, adds it,
     * and raises an appearance event if asked. If scannersLock times out, nothing is added and
     * only a log line is written.
     */
    private void addBluetoothScannerWithNotification(SsiScanner scanner, boolean notifyChange) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "addAvailableScannerWithNotification() Started");

        try {
            if (scannersLock.tryLock(10, TimeUnit.SECONDS)) {
                if (containsScanner(scanner)) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "addAvailableScannerWithNotification() Device already available. Ignore this.");
                } else {
                    int id = assignScannerIdBluetooth(scanner);
                    if (id != 0) {
                        scanner.setScannerId(id);
                        scanner.setEventListener(delegate);
                        scanner.setEventMask(this.eventMask);
                        this.scanners.add(scanner);

                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "addAvailableScannerWithNotification() New device added into the list. Name = " + scanner.getName() + " ID = " + scanner.getScannerId());
                        if (notifyChange) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "addAvailableScannerWithNotification() call raiseScannerAppearanceDisappearanceNotification");
                            raiseAppearanceNotification(scanner, true);
                        }
                    } else {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "addAvailableScannerWithNotification: Failed to assign a scanner ID");
                    }
                }
                scannersLock.unlock();
            } else Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "addAvailableScannerWithNotification() Unable to access devicesList");
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends nothing without a delegate. The event goes out only when its bit is in eventMask: with
     * only the appearance bit subscribed, appearances reach the delegate and disappearances are
     * dropped.
     */
    private void raiseAppearanceNotification(ScannerInfo scanner, boolean appeared) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "raiseScannerAppearanceDisappearanceNotification() called");
        if (this.delegate == null) {
            return;
        }
        if (appeared) {
            if ((this.eventMask & DCSSDK_EVENT_SCANNER_APPEARANCE.value) == DCSSDK_EVENT_SCANNER_APPEARANCE.value) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "raiseScannerAppearanceDisappearanceNotification(): DCSSDK_EVENT_SCANNER_APPEARANCE event sent for " + scanner.getName());
                delegate.onScannerAppeared(scanner);
            }
        } else {
            if ((this.eventMask & DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value) == DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "raiseScannerAppearanceDisappearanceNotification(): DCSSDK_EVENT_SCANNER_DISAPPEARANCE event sent for " + scanner.getName());
                delegate.onScannerDisappeared(scanner.getScannerId());
            }
        }
    }

    /**
     * Adds the reader without taking scannersLock, then gives IDs to its auxiliary scanners. Those
     * auxiliary scanners are not added to `scanners`; findScannerById reaches them through the
     * tree instead.
     */
    private void addUsbScannerWithNotification(SnapiReader reader, boolean notifyChange) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "addAvailableUSBScannerWithNotification() called");

        int id = assignScannerIdUsb(reader);
        if (id != 0) {
            reader.setScannerId(id);
            reader.setEventListener(delegate);
            reader.setEventMask(eventMask);
            this.scanners.add(reader);
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "addAvailableScannerWithNotification() New device added into the list. Name = " + reader.getName() + " ID = " + reader.getScannerId());
            if (notifyChange) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "addAvailableScannerWithNotification() call raiseScannerAppearanceDisappearanceNotification");
                raiseAppearanceNotification(reader, true);
            }

            addAuxUsbScanners(reader, notifyChange);
        } else {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "addAvailableScannerWithNotification: Failed to assign a scanner ID");
        }
    }

    /**
     * Depth-first search of the auxScanners map values. A direct child that matches is stored in
     * foundScanner and true is returned. A match found by a recursive call is reported only
     * through foundScanner, so callers read that field instead of the return value.
     */
    private boolean searchAuxScanners(ScannerConnection parent, int id) {
        if (parent.auxScanners != null) {
            Iterator i = parent.auxScanners.values().iterator();
            while (i.hasNext()) {
                ScannerConnection scanner = (ScannerConnection) i.next();
                if (scanner != null) {
                    if (scanner.getScannerId() == id) {
                        foundScanner = scanner;

                        return true;
                    } else searchAuxScanners(scanner, id);
                }
            }
        }
        return false;
    }

    /**
     * Runs when a device goes from bonded to unbonded and matches scanners by name. It removes the
     * scanner from the set before backing it up, the reverse of removeBluetoothScanner, so a
     * backupLock timeout drops the scanner without keeping its ID.
     */
    private void removeBluetoothDevice(BluetoothDevice device, boolean notifyChange) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "findAndRemoveBT started for " + device.getName());
        try {
            if (scannersLock.tryLock(10, TimeUnit.SECONDS)) {
                Iterator iter = scanners.iterator();
                while (iter.hasNext()) {
                    ScannerConnection scanner = (ScannerConnection) iter.next();
                    if (scanner.getName().equals(device.getName())) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "findAndRemoveBT found the device and remove it");
                        if (notifyChange) {
                            if (scanner.isConnected()) {
                                scanner.setConnected(false);
                                scanner.onSessionTerminated();
                            }
                            scanner.onScannerDisappeared();

                            if (scanner.isActive()) {

                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "findAndRemoveBT device has automatic communication session establishment on");
                                if (this.connectionListenerThread != null) {
                                    if (this.connectionListenerThread.isAlive()) {
                                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "findAndRemoveBT ConnectionListener is already alive. Skipping..");
                                    } else {
                                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "findAndRemoveBT thConnectionListner is not live. Creating ConnectionListener thread");
                                        stopRequested = false;
                                        this.connectionListenerThread = new Thread(new ConnectionListener(scanner.getScannerId()));
                                        this.connectionListenerThread.start();
                                    }
                                } else {
                                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "findAndRemoveBT thConnectionListner is null. Creating ConnectionListener thread");
                                    stopRequested = false;
                                    this.connectionListenerThread = new Thread(new ConnectionListener(scanner.getScannerId()));
                                    this.connectionListenerThread.start();
                                }
                            }
                        }
                        // Safe to remove here because the loop breaks before the iterator is
                        // advanced again.
                        scanners.remove(scanner);

                        if (backupLock.tryLock(10, TimeUnit.SECONDS)) {
                            backupScanners.add(scanner);
                            backupLock.unlock();
                        }
                        break;
                    }
                }

                scannersLock.unlock();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same match and notification steps as removeBluetoothDevice. A connected scanner is marked
     * disconnected and terminated, its disappearance is raised, and a reconnect listener starts if
     * it has auto-reconnect on. The scanner is then backed up before it leaves the set.
     */
    private void removeBluetoothScanner(SsiScanner device, boolean notifyChange) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "removeBTScanner started for " + device.getName());
        try {
            if (scannersLock.tryLock(10, TimeUnit.SECONDS)) {
                Iterator iter = scanners.iterator();
                while (iter.hasNext()) {
                    ScannerConnection scanner = (ScannerConnection) iter.next();
                    if (scanner.getName().equals(device.getName())) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "removeBTScanner found the device and remove it");
                        if (notifyChange) {
                            if (scanner.isConnected()) {
                                scanner.setConnected(false);
                                scanner.onSessionTerminated();
                            }

                            scanner.onScannerDisappeared();

                            if (scanner.isActive()) {

                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "removeBTScanner device has automatic communication session establishment on");
                                if (this.connectionListenerThread != null) {
                                    if (this.connectionListenerThread.isAlive()) {
                                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "removeBTScanner ConnectionListener is already alive. Skipping..");
                                    } else {
                                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "removeBTScanner thConnectionListner is not live. Creating ConnectionListener thread");
                                        stopRequested = false;
                                        this.connectionListenerThread = new Thread(new ConnectionListener(scanner.getScannerId()));
                                        this.connectionListenerThread.start();
                                    }
                                } else {
                                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "removeBTScanner thConnectionListner is null. Creating ConnectionListener thread");
                                    stopRequested = false;
                                    this.connectionListenerThread = new Thread(new ConnectionListener(scanner.getScannerId()));
                                    this.connectionListenerThread.start();
                                }
                            }
                        }
                        if (backupLock.tryLock(10, TimeUnit.SECONDS)) {
                            backupScanners.add(scanner);
                            backupLock.unlock();
                        }
                        scanners.remove(scanner);

                        break;
                    }
                }

                scannersLock.unlock();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recursively gives IDs to every auxiliary reader under a parent. Each one's address is the
     * parent address plus "-" plus the last character of its tunnel address: a parent "AB12" with
     * a tunnel address ending in "3" gives "AB12-3". The method recurses into children even when
     * an ID could not be assigned, and it casts each child to SnapiReader.
     */
    private void addAuxUsbScanners(SnapiReader reader, boolean notifyChange) {
        if (reader.auxScanners != null) {
            Iterator i = reader.auxScanners.values().iterator();
            while (i.hasNext()) {
                ScannerConnection scanner = (ScannerConnection) i.next();
                if (scanner != null) {
                    int id = assignScannerIdUsb((SnapiReader) scanner);
                    if (id != 0) {
                        scanner.setScannerId(id);
                        scanner.setEventListener(delegate);
                        scanner.setEventMask(this.eventMask);
                        scanner.setAddress(reader.getAddress() + "-" + scanner.getTunnelAddress().charAt(scanner.getTunnelAddress().length() - 1));
                        if (notifyChange) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "addAvailableUSBAuxScannersWithNotification() call raiseScannerAppearanceDisappearanceNotification");
                            raiseAppearanceNotification(scanner, true);
                        }
                    }

                    addAuxUsbScanners((SnapiReader) scanner, notifyChange);
                }
            }
        }
    }

    /**
     * Collects scanners from each transport whose mode bit is set, then adds only those not
     * already listed. Classic scanners are compared by name and USB readers by device path. The
     * managers get this instance as factory or registry before listing, because they can call back
     * into it while collecting.
     */
    private void discoverAvailableScanners(boolean notifyChange) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "discoverAvailableScannersWithNotification() Started");

        Set<SsiScanner> discoveredBtScanners = new HashSet<SsiScanner>();
        Set<SnapiReader> discoveredUsbScanners = new HashSet<SnapiReader>();

        if ((operationMode & OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) == OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "discoverAvailableScannersWithNotification() Operational mode is DCSSDK_OPMODE_BT_NORMAL");
            connectionManager.setScannerFactory(this);
            connectionManager.listAvailableScanners(discoveredBtScanners);
        }
        if ((operationMode & OperationMode.DCSSDK_OPMODE_SNAPI.value) == OperationMode.DCSSDK_OPMODE_SNAPI.value) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "discoverAvailableScannersWithNotification() Operational mode is DCSSDK_OPMODE_SNAPI");
            usbManager.setScannerRegistry(this);
            usbManager.collectAvailableScanners(discoveredUsbScanners);
        }

        Iterator iter = discoveredBtScanners.iterator();
        while (iter.hasNext()) {
            SsiScanner discoveredScanner = (SsiScanner) iter.next();
            boolean scannerAvailable = false;
            Iterator iter2 = scanners.iterator();
            while (iter2.hasNext()) {
                ScannerConnection availableScanner = (ScannerConnection) iter2.next();
                if (discoveredScanner.getName().equals(availableScanner.getName())) {
                    scannerAvailable = true;
                    break;
                }
            }
            if (!scannerAvailable) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "Add newly discovered Bluetooth scanner " + discoveredScanner.getName());
                this.addBluetoothScannerWithNotification(discoveredScanner, notifyChange);
            }
        }
        iter = discoveredUsbScanners.iterator();
        while (iter.hasNext()) {
            SnapiReader discoveredReader = (SnapiReader) iter.next();
            boolean scannerAvailable = false;
            Iterator iter2 = scanners.iterator();
            while (iter2.hasNext()) {
                ScannerConnection availableScanner = (ScannerConnection) iter2.next();
                if (availableScanner.getConnectionType() == DCSSDK_CONNTYPE_USB_SNAPI) {
                    SnapiReader avialableReader = (SnapiReader) availableScanner;
                    if (discoveredReader.getDevicePath().equals(avialableReader.getDevicePath())) {
                        scannerAvailable = true;
                        break;
                    }
                }
            }
            if (!scannerAvailable) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "Add new discovered USB scanner " + discoveredReader.getName());

                addUsbScannerWithNotification(discoveredReader, notifyChange);
            }
        }
    }

    private void setWaitingForBond(boolean waitingForBond) {
        this.waitingForBond = waitingForBond;
    }

    /**
     * Name-only comparison, so two scanners that share a name count as the same scanner.
     */
    private boolean containsScanner(SsiScanner scanner) {
        boolean found = false;

        Iterator iter = scanners.iterator();
        while (iter.hasNext()) {
            ScannerConnection scannerObj = (ScannerConnection) iter.next();
            if (scannerObj.getName().equals(scanner.getName())) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Closes a session but leaves the scanner in the set. It returns NOT_AVAILABLE for an unknown
     * ID and NOT_ACTIVE when not connected. Classic and LE scanners are disconnected through their
     * managers and marked disconnected; those with connection direction 1 also raise
     * disappearance. USB readers are only marked and terminated. Any other connection type returns
     * FAILURE.
     */
    private ResultCode disconnectScanner(int scannerId) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "disconnectScanner() started");

        ScannerConnection scanner = findScannerById(scannerId);
        if (scanner == null) {
            return ResultCode.DCSSDK_RESULT_SCANNER_NOT_AVAILABLE;
        }
        if (!scanner.isConnected()) {
            return ResultCode.DCSSDK_RESULT_SCANNER_NOT_ACTIVE;
        }
        if (scanner.getConnectionType() == DCSSDK_CONNTYPE_BT_NORMAL) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "disconnectScanner() scanner is a Bluetooth Scanner");
            SsiScanner bluetoothScanner = (SsiScanner) scanner;
            this.connectionManager.disconnect(bluetoothScanner);
            bluetoothScanner.setConnected(false);
            bluetoothScanner.onSessionTerminated();
            if (1 == bluetoothScanner.getConnectionDirection()) {
                bluetoothScanner.onScannerDisappeared();
            }
            return ResultCode.DCSSDK_RESULT_SUCCESS;
        }
        if (scanner.getConnectionType() == DCSSDK_CONNTYPE_USB_SNAPI) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "disconnectScanner() scanner is a SNAPI Scanner");
            scanner.setConnected(false);
            scanner.onSessionTerminated();
            return ResultCode.DCSSDK_RESULT_SUCCESS;
        }
        if (scanner.getConnectionType() == DCSSDK_CONNTYPE_BT_LE) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "disconnectScanner() scanner is a BTLE Scanner");
            BleScanner ble = (BleScanner) scanner;
            bleManager.disconnect(ble);
            ble.setConnected(false);
            ble.onSessionTerminated();
            if (1 == ble.getConnectionDirection()) {
                ble.onScannerDisappeared();
            }
            return ResultCode.DCSSDK_RESULT_SUCCESS;
        }
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "disconnectScanner Error occurred");
        return ResultCode.DCSSDK_RESULT_FAILURE;
    }

    /**
     * Removes the first scanner with the device's name without backing it up. A scanner that
     * reappears through this path therefore gets a new ID from the counter, not its old one.
     */
    private void removeScannerByDevice(BluetoothDevice device) {
        Iterator iter = scanners.iterator();
        while (iter.hasNext()) {
            ScannerConnection scanner = (ScannerConnection) iter.next();
            if (scanner.getName().equals(device.getName())) {
                scanner.onScannerDisappeared();
                scanners.remove(scanner);

                break;
            }
        }
    }

    /**
     * Synchronized, so ConnectionListener retries and client calls run one at a time, and
     * containsDevice, which locks the same object, waits too. An unpaired classic scanner is
     * bonded first, with a wait of up to 25 seconds. A classic connect then sets up the session in
     * a fixed order, with sleeps of 1 and 2 seconds on the calling thread. USB readers are only
     * marked connected. LE scanners are passed to bleManager.connect.
     */
    private synchronized ResultCode connectToScanner(int scannerId) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "connectToAvailableScanner() scannerID = " + scannerId);

        this.setWaitingForBond(true);

        // While discovery is running, wakes the delayed-stop thread so that it cancels discovery
        // now instead of after its timeout.
        if (this.connectionManager != null) {
            if (this.stopTimer != null) {
                if (this.connectionManager.isDiscovering()) {
                    synchronized (this.stopTimer) {
                        this.stopTimer.notify();
                    }
                }
            }
        }

        // Local flag: true only when the device was already paired. After a bond wait it is set to
        // false whatever the outcome, and the connect attempt goes ahead either way.
        boolean bondCompleted = false;
        ScannerConnection scanner = findScannerById(scannerId);

        if (scanner == null) {
            return ResultCode.DCSSDK_RESULT_SCANNER_NOT_AVAILABLE;
        }

        if ((this.operationMode & OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) == OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) {
            if (scanner.getConnectionType() == DCSSDK_CONNTYPE_BT_NORMAL) {
                bondCompleted = connectionManager.isDevicePaired(scanner);
                if (scanner != null) {
                    if (!bondCompleted) {
                        synchronized (monitor) {
                            bondScanner(scanner);
                            try {
                                // Waiting releases monitor, which lets the bond-state handler
                                // enter its synchronized block and notify. A timeout after 25
                                // seconds falls through exactly like a notify.
                                monitor.wait(25000);
                                bondCompleted = false;
                                setWaitingForBond(false);
                                // Clearing bondingDevice here means later pairing requests are no
                                // longer auto-confirmed for this device.
                                bondingDevice = null;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }

        if (scanner == null && !bondCompleted) {
            return ResultCode.DCSSDK_RESULT_SCANNER_NOT_AVAILABLE;
        }
        // The bond step may already have run before this check reports ALREADY_ACTIVE.
        if (scanner.isConnected()) {
            return ResultCode.DCSSDK_RESULT_SCANNER_ALREADY_ACTIVE;
        }
        if (scanner.getConnectionType() == DCSSDK_CONNTYPE_BT_NORMAL) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "connectToAvailableScanner() scanner is a Bluetooth Scanner");
            SsiScanner bluetoothScanner = (SsiScanner) scanner;
            // While the connect runs, auto-reconnect is off and every other scanner loses its
            // active flag, so listeners that wake up now exit and the dropped scanners are not
            // reconnected later.
            autoReconnect = false;
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "connectToAvailableScanner() Before connecting Disable auto session reestablishment of other scanners");
            disableOthersAutoReconnect(scannerId);
            boolean connected = connectionManager.connect(bluetoothScanner);
            autoReconnect = true;

            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "connectToAvailableScanner() connMgr.connect returns " + connected);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (connected) {
                stopRequested = true;
                bluetoothScanner.sendOp32();
                bluetoothScanner.setAttribute1698();
                bluetoothScanner.updateAssetInfo();

                // Multi-packet mode is on only when the model is known, does not start with the
                // excluded prefix, and sendHostInit returns 1. A null model, the excluded prefix,
                // or any other reply from sendHostInit leaves it off.
                if (bluetoothScanner.getModel() != null) {
                    if (!bluetoothScanner.getModel().startsWith("PL3300")) {
                        if (1 == bluetoothScanner.sendHostInit()) {
                            bluetoothScanner.setMultiPacketMode(true);
                        } else {
                            bluetoothScanner.setMultiPacketMode(false);
                        }
                    } else {
                        bluetoothScanner.setMultiPacketMode(false);
                    }
                } else {
                    bluetoothScanner.setMultiPacketMode(false);
                }
                // The scanner is marked connected and tunnelled before onSessionEstablished runs,
                // so listeners notified of the session see it as connected.
                bluetoothScanner.setConnected(true);
                bluetoothScanner.setTunnelEnabled(true);
                this.setWaitingForBond(false);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bluetoothScanner.onSessionEstablished();
                return ResultCode.DCSSDK_RESULT_SUCCESS;
            }
        } else if (scanner.getConnectionType() == DCSSDK_CONNTYPE_USB_SNAPI) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "connectToAvailableScanner() scanner is a SNAPI Scanner. Name = " + scanner.getName());
            scanner.setConnected(true);
            scanner.setTunnelEnabled(true);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scanner.onSessionEstablished();

            this.setWaitingForBond(false);

            return ResultCode.DCSSDK_RESULT_SUCCESS;
        } else if (scanner.getConnectionType() == DCSSDK_CONNTYPE_BT_LE) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "connectToAvailableScanner() scanner is a Bluetooth LE Scanner");
            BleScanner ble = (BleScanner) scanner;
            // On success this returns without setting the connected flag; makeBleConnected is the
            // method in this class that marks an LE scanner connected.
            boolean connected = bleManager.connect(ble.device);
            if (connected) {
                return ResultCode.DCSSDK_RESULT_SUCCESS;
            }
        }
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "connectToAvailableScanner Error occurred");

        return ResultCode.DCSSDK_RESULT_FAILURE;
    }

    /**
     * For each top-level scanner, checks its ID and then searches its auxiliary tree, moving on to
     * the next top-level entry only when both miss. Returns null when nothing matches.
     * foundScanner is reset before each tree search, so a result left over from an earlier search
     * is not returned.
     */
    private ScannerConnection findScannerById(int id) {
        ScannerConnection res = null;
        Iterator iter = scanners.iterator();
        while (iter.hasNext()) {
            ScannerConnection scanner = (ScannerConnection) iter.next();
            if (scanner != null) {
                if (scanner.getScannerId() == id) {
                    res = scanner;

                    break;
                }
            }

            if (scanner.auxScanners != null) {
                foundScanner = null;

                // a match at any depth of the auxiliary tree is left in foundScanner
                searchAuxScanners(scanner, id);
                if (foundScanner != null) {
                    res = foundScanner;
                    break;
                }
            }
        }

        return res;
    }

    /**
     * Clears the active flag on every listed scanner except the one being connected. The target's
     * own flag is left as it was, so only the target can still be reconnected automatically after
     * this.
     */
    private void disableOthersAutoReconnect(int scannerId) {
        try {
            if (scannersLock.tryLock(10, TimeUnit.SECONDS)) {
                Iterator iter = scanners.iterator();
                while (iter.hasNext()) {
                    ScannerConnection scanner = (ScannerConnection) iter.next();
                    if (scanner == null || scanner.getScannerId() != scannerId) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "disableOthersAutoSessionReestablishment() set auto reconnection of " + scanner.getName() + " to false");
                        scanner.setActive(false);
                    }
                }
                scannersLock.unlock();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One receiver handles all eight actions. ACL_CONNECTED is registered, but the receiver maps
     * it to no event code and drops it.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        context.registerReceiver(systemEventReceiver, intentFilter);
    }

    private boolean isWaitingForBond() {
        return this.waitingForBond;
    }

    /**
     * Classic scanners are copied to a list first, because removeBluetoothScanner removes from
     * `scanners` and iterating the live set while that happens would fail.
     */
    private void disconnectBluetoothScanners() {
        ArrayList<SsiScanner> bluetoothScannersList = new ArrayList<SsiScanner>();
        Iterator iter = scanners.iterator();
        while (iter.hasNext()) {
            ScannerConnection scanner = (ScannerConnection) iter.next();
            if (scanner.getConnectionType() == DCSSDK_CONNTYPE_BT_NORMAL) {
                bluetoothScannersList.add((SsiScanner) scanner);
            }
        }

        iter = bluetoothScannersList.iterator();
        while (iter.hasNext()) {
            SsiScanner obj = (SsiScanner) iter.next();
            removeBluetoothScanner(obj, true);
        }
    }

    /**
     * Reuses the ID of the first backed-up scanner with the same name and drops that backup entry.
     * Otherwise it draws the next counter value. It iterates over an array copy so the backup set
     * can be changed inside the loop, and it does not take backupLock.
     */
    int assignScannerIdBle(BleScanner scanner) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() called for BTLE scanner named " + scanner.getName());

        int id = 0;

        ScannerConnection[] arr = new ScannerConnection[backupScanners.size()];
        backupScanners.toArray(arr);

        for (ScannerConnection scannerObj : arr) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() ID backup name = " + scannerObj.getName() + " scanner name = " + scanner.getName());
            if (scannerObj.getName().equals(scanner.getName())) {

                id = scannerObj.getScannerId();
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() ID " + id + " Assigned from the backup list");
                backupScanners.remove(scannerObj);
                break;
            }
        }

        if (id == 0) {

            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() device not found in the backup list. Creating a new ID.");
            id = ScannerManager.nextScannerId;
            ScannerManager.nextScannerId++;
        }

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() returning " + id);
        return id;
    }

    /**
     * Example: a scanner named "A" removed with ID 3 sits in the backup list; when "A" appears
     * again it gets 3 and the backup entry is removed. A new name with the counter at 5 gets 5 and
     * leaves the counter at 6. If backupLock times out, the counter is used.
     */
    int assignScannerIdBluetooth(SsiScanner scanner) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() called for BT scanner named " + scanner.getName());

        int id = 0;
        try {
            if (backupLock.tryLock(10, TimeUnit.SECONDS)) {
                ScannerConnection[] arr = new ScannerConnection[backupScanners.size()];
                backupScanners.toArray(arr);

                for (ScannerConnection scannerObj : arr) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() ID backup name = " + scannerObj.getName() + " scanner name = " + scanner.getName());
                    if (scannerObj.getName().equals(scanner.getName())) {

                        id = scannerObj.getScannerId();
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() ID " + id + " Assigned from the backup list");
                        backupScanners.remove(scannerObj);
                        break;
                    }
                }
                backupLock.unlock();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        if (id == 0) {

            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() device not found in the backup list. Creating a new ID.");
            id = ScannerManager.nextScannerId;
            ScannerManager.nextScannerId++;
        }

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() returning " + id);
        return id;
    }

    /**
     * Only backed-up USB readers are compared, by name, which usbDeviceAppeared sets to the device
     * path. The loop does not break, so every matching backup entry is removed and the ID of the
     * last match wins.
     */
    int assignScannerIdUsb(SnapiReader scanner) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() called for USB scanner named " + scanner.getDevicePath());

        int id = 0;
        try {
            if (backupLock.tryLock(10, TimeUnit.SECONDS)) {
                ScannerConnection[] arr = new ScannerConnection[backupScanners.size()];
                backupScanners.toArray(arr);

                for (ScannerConnection scannerObj : arr) {
                    if (scannerObj.getConnectionType() == DCSSDK_CONNTYPE_USB_SNAPI) {
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() ID backup name = " + ((SnapiReader) scannerObj).getName() + " scanner name = " + scanner.getName());
                        if (((SnapiReader) scannerObj).getName().equals(scanner.getName())) {

                            id = scannerObj.getScannerId();
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() ID " + id + " Assigned from the backup list");
                            backupScanners.remove(scannerObj);
                        }
                    }
                }
                backupLock.unlock();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        if (id == 0) {

            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() device not found in the backup list. Creating a new ID.");
            id = ScannerManager.nextScannerId;
            ScannerManager.nextScannerId++;
        }

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "assignNextScannerID() returning " + id);
        return id;
    }

    /**
     * Replaces any listed scanner with the same name; the old entry is not backed up, so the
     * replacement gets a fresh ID. Returns null if scannersLock times out. The short name is the
     * text before the first space, or empty when there is no space or no name: "Scan Unit 7" gives
     * "Scan".
     */
    SsiScanner bluetoothDeviceAppeared(BluetoothDevice device) {
        SsiScanner scanner = null;

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "bluetoothDeviceAppeared Appeared BT scanner " + device.getName());

        try {
            if (scannersLock.tryLock(10, TimeUnit.SECONDS)) {
                if (containsDevice(device)) {
                    removeScannerByDevice(device);
                }

                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "bluetoothDeviceAppeared Add new discovered BT scanner " + device.getName());
                scanner = new SsiScanner(this.context);
                scanner.setName(device.getName());

                int id = assignScannerIdBluetooth(scanner);
                if (id != 0) {
                    scanner.setScannerId(id);
                    scanner.setEventListener(delegate);
                    String shortString = device.getName() != null && device.getName().indexOf(" ") != -1 ? device.getName().substring(0, device.getName().indexOf(" ")) : "";
                    // The object returned by open replaces the local scanner, so the connection
                    // type, mask and set entry apply to that returned object.
                    scanner = createBluetoothScanner(device, scanner, shortString);
                    scanner.setConnectionType(DCSSDK_CONNTYPE_BT_NORMAL);
                    scanner.setEventMask(eventMask);
                    scanners.add(scanner);
                    scanner.onScannerAppeared();
                }

                scannersLock.unlock();
            } else {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, " Unable to access device list");
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        return scanner;
    }

    /**
     * Adds bits and never removes them: a mask of 1 followed by subscribing 4 gives 5. Every
     * listed scanner gets the merged mask. Scanners added later copy it when they are added.
     */
    public ResultCode subscribeForEvents(int events) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkSubsribeForEvents() called");
        eventMask |= events;
        Iterator iter = scanners.iterator();
        while (iter.hasNext()) {
            ScannerConnection scanner = (ScannerConnection) iter.next();
            scanner.setEventMask(eventMask);
        }
        return ResultCode.DCSSDK_RESULT_SUCCESS;
    }

    /**
     * DISABLED clears every mode, and any other mode is OR-ed in, so modes accumulate over calls.
     * BT_NORMAL passes the detection setting to connectionManager, turns reconnection on, and
     * discovers when detection is enabled. SNAPI only discovers. BT_LE builds a new
     * BleConnectionManager on each call and starts scanning. Null returns INVALID_PARAMS. An
     * unrecognised mode also returns INVALID_PARAMS, but its bits stay in operationMode.
     */
    public ResultCode setOperationalMode(OperationMode mode) {
        if (mode == OperationMode.DCSSDK_OPMODE_DISABLED) {
            operationMode = 0;
        } else if (mode != null) {
            operationMode |= mode.value;
            if (mode == OperationMode.DCSSDK_OPMODE_BT_NORMAL) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkSetOperationalMode() Received operational mode is DCSSDK_OPMODE_BT_NORMAL ");

                connectionManager.setDeviceDetection(availableScannerDetection);
                connectionManager.setReconnectEnabled(true);
                if (availableScannerDetection) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "Perform discovering according to [Auto Detection] option");
                    discoverAvailableScanners(true);

                    Iterator iter = scanners.iterator();
                    while (iter.hasNext()) {
                        ScannerConnection scanner = (ScannerConnection) iter.next();

                        if (scanner.isConnected()) {
                            break;
                        }
                    }
                } else {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkSetOperationalMode() availableScannerDetection is false ");
                }
                return ResultCode.DCSSDK_RESULT_SUCCESS;
            } else if (mode == OperationMode.DCSSDK_OPMODE_SNAPI) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkSetOperationalMode() Received operational mode is DCSSDK_OPMODE_SNAPI ");
                if (availableScannerDetection) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkSetOperationalMode() availableScannerDetection is true ");
                    discoverAvailableScanners(true);
                } else {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkSetOperationalMode() availableScannerDetection is false ");
                }
                return ResultCode.DCSSDK_RESULT_SUCCESS;
            } else if (mode == OperationMode.DCSSDK_OPMODE_BT_LE) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkSetOperationalMode() Received operational mode is DCSSDK_OPMODE_BT_LE ");

                bleManager = new BleConnectionManager(context);
                bleManager.setScannerManager(this);
                bleManager.scan();
                return ResultCode.DCSSDK_RESULT_SUCCESS;
            } else {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkSetOperationalMode() received operational mode is not DCSSDK_OPMODE_SNAPI or DCSSDK_OPMODE_BT_NORMAL ");
            }
        } else {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkSetOperationalMode() received operational mode is NULL. Returning DCSSDK_RESULT_INVALID_PARAMS");
        }
        return ResultCode.DCSSDK_RESULT_INVALID_PARAMS;
    }

    /**
     * Scanners already listed get the new listener here. Scanners added later pick up the delegate
     * field when they are added. A null listener silences appearance notifications.
     */
    public ResultCode setDelegate(ScannerListener listener) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkSetDelegate() called...");

        delegate = listener;

        Iterator iter = scanners.iterator();
        while (iter.hasNext()) {
            ScannerConnection scanner = (ScannerConnection) iter.next();
            scanner.setEventListener(delegate);
        }

        return ResultCode.DCSSDK_RESULT_SUCCESS;
    }

    /**
     * Runs discovery without notifications, then appends every scanner that is not connected; the
     * list is not cleared first. Before a scanner is appended, its auxiliary tree is copied into
     * its children map. Auxiliary scanners themselves are not appended.
     */
    public ResultCode getAvailableScanners(List<ScannerInfo> availableScannersList) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkGetAvailableScannersList() called");
        if (availableScannersList == null) {
            return ResultCode.DCSSDK_RESULT_INVALID_PARAMS;
        }
        discoverAvailableScanners(false);
        Iterator iter = scanners.iterator();
        while (iter.hasNext()) {
            ScannerConnection scanner = (ScannerConnection) iter.next();
            if (!scanner.isConnected()) {
                copyAuxiliaryScanners(scanner, scanner);
                availableScannersList.add(scanner);
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkGetAvailableScannersList: Device ID = " + scanner.getScannerId() + ". Name= " + scanner.getName() + " added into the availableScannersList");
            } else {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkGetAvailableScannersList: Device ID = " + scanner.getScannerId() + ". Name= " + scanner.getName() + " is not active");
            }

        }

        return ResultCode.DCSSDK_RESULT_SUCCESS;
    }

    /**
     * Discovery with notifications runs on any change, including a switch from true to false.
     * Calling with the current value does nothing.
     */
    public ResultCode enableAvailableScannersDetection(boolean enable) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkEnableAvailableScannersDetection() called");
        if (availableScannerDetection != enable) {
            availableScannerDetection = enable;
            discoverAvailableScanners(true);
        } else {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkEnableAvailableScannersDetection() No change in availableScannerDetection");
        }

        return ResultCode.DCSSDK_RESULT_SUCCESS;
    }

    /**
     * bleManager is created only by setOperationalMode with BT_LE, so this is reached after that
     * call. The current LE scanner is removed with notification and its device unpaired.
     */
    void bleScannerLost() {
        if (bleManager.currentScanner != null) {
            removeBleScanner(bleManager.currentScanner, true);
            connectionManager.unpairDevice(bleManager.getCurrentDevice());
        }
    }

    /**
     * The USB device name serves as both the scanner name and the device path, and the later
     * duplicate checks and ID reuse rely on it. An ID is assigned only after open succeeds. A
     * reader that fails to open is dropped and never listed.
     */
    void usbDeviceAppeared(UsbDevice device, UsbManager usbManager) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "usbDeviceAppeared new discovered USB scanner " + device.getDeviceName());
        if (!containsUsbScanner(device)) {
            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "usbDeviceAppeared Add new discovered USB scanner " + device.getDeviceName());
            SnapiReader reader = new SnapiReader(this.context);
            reader.setEventListener(delegate);
            reader.setName(device.getDeviceName());
            reader.setDevicePath(device.getDeviceName());
            reader.setProductId(device.getProductId());
            reader.setVendorId(device.getVendorId());
            reader.setConnectionType(DCSSDK_CONNTYPE_USB_SNAPI);
            reader.setDevice(device);
            reader.setUsbManager(usbManager);

            boolean opened = reader.open(this);

            if (opened) {
                reader.setScannerId(assignScannerIdUsb(reader));
                reader.setEventMask(eventMask);

                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "usbDeviceAppeared Scanner ID " + reader.getScannerId() + " assigned for " + device.getDeviceName());
                scanners.add(reader);
                reader.onScannerAppeared();
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "usbDeviceAppeared() " + reader.getName() + " has added in to the scannerList");
            } else {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "usbDeviceAppeared() " + reader.getName() + " Unable to initialize. Ignore that. ");
            }
        } else Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "usbDeviceAppeared " + device.getDeviceName() + " is already available");
    }

    /**
     * Gives dest a new children map built from src's auxScanners; the map holds the same scanner
     * objects as src. It then recurses so every auxiliary scanner gets a children map of its own.
     * Callers pass the same object as both dest and src.
     */
    void copyAuxiliaryScanners(ScannerInfo dest, ScannerConnection src) {
        if (src.auxScanners != null) {
            dest.children = new HashMap<>(src.auxScanners);
            Iterator i = src.auxScanners.values().iterator();
            while (i.hasNext()) {
                ScannerConnection scanner = (ScannerConnection) i.next();

                copyAuxiliaryScanners(scanner, scanner);
            }
        }
    }

    void addToBackup(ScannerConnection scanner) {
        try {
            if (backupLock.tryLock(10, TimeUnit.SECONDS)) {
                backupScanners.add(scanner);
                backupLock.unlock();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares USB readers by device path against the UsbDevice name.
     */
    boolean containsUsbScanner(UsbDevice device) {
        boolean found = false;

        Iterator iter = scanners.iterator();
        while (iter.hasNext()) {
            ScannerConnection scanner = (ScannerConnection) iter.next();
            if (scanner.getConnectionType() == DCSSDK_CONNTYPE_USB_SNAPI) {
                SnapiReader reader = (SnapiReader) scanner;
                if (reader.getDevicePath().equals(device.getDeviceName())) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Mirrors bluetoothDeviceAppeared for LE devices, but the device name must not be null because
     * it is used to build the short name. The object returned by connect replaces the local
     * scanner before it is typed, masked and listed. Returns null if scannersLock times out.
     */
    BleScanner bluetoothLEDeviceAppeared(BluetoothDevice device) {
        BleScanner scanner = null;

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "bluetoothLEDeviceAppeared Appeared BT scanner " + device.getName());

        try {
            if (scannersLock.tryLock(10, TimeUnit.SECONDS)) {
                if (containsDevice(device)) {
                    removeScannerByDevice(device);
                }
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "bluetoothLEDeviceAppeared Add new discovered BT scanner " + device.getName());

                scanner = new BleScanner(this.context, device);
                scanner.setName(device.getName());
                int id = assignScannerIdBle(scanner);
                if (id != 0) {
                    scanner.setScannerId(id);
                    scanner.setEventListener(delegate);
                    String shortString = device.getName().indexOf(" ") != -1 ? device.getName().substring(0, device.getName().indexOf(" ")) : "";
                    scanner = scanner.connect(device.getAddress(), device.getName(), shortString, this);
                    scanner.setConnectionType(ConnectionType.DCSSDK_CONNTYPE_BT_LE);
                    scanner.setEventMask(eventMask);
                    scanners.add(scanner);
                    scanner.onScannerAppeared();
                }
                scannersLock.unlock();
            } else {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, " Unable to access device list");
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        return scanner;
    }

    /**
     * Discovery is cancelled before connecting. The call blocks for as long as connectToScanner
     * does, which includes a possible 25-second bond wait and fixed sleeps.
     */
    public ResultCode establishCommunicationSession(int scannerId) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkEstablishCommunicationSession() called");
        if (connectionManager.isDiscovering()) {
            connectionManager.cancelDiscovery();
        }

        return connectToScanner(scannerId);
    }

    /**
     * Appends only connected scanners and, unlike getAvailableScanners, runs no discovery.
     * Auxiliary scanners are not listed.
     */
    public ResultCode getActiveScanners(List<ScannerInfo> activeScannersList) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkGetActiveScannersList() called");

        if (activeScannersList == null) {
            Logger.log(Logger.LogLevel.TYPE_ERROR, logTag, "dcssdkGetActiveScannersList() returning. activeScannersList is null.");
            return ResultCode.DCSSDK_RESULT_INVALID_PARAMS;
        }

        Iterator iter = scanners.iterator();
        while (iter.hasNext()) {
            ScannerConnection scanner = (ScannerConnection) iter.next();
            if (scanner.isConnected()) {
                activeScannersList.add(scanner);
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkGetActiveScannersList: Device ID = " + scanner.getScannerId() + ". Name= " + scanner.getName() + " added into the activeScannersList");
            } else {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkGetActiveScannersList: Device ID = " + scanner.getScannerId() + ". Name= " + scanner.getName() + " is NOT active");
            }
        }

        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkGetActiveScannersList() returning DCSSDK_RESULT_SUCCESS");
        return ResultCode.DCSSDK_RESULT_SUCCESS;
    }

    public ResultCode terminateCommunicationSession(int scannerID) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "dcssdkTerminateCommunicationSession() called");
        return this.disconnectScanner(scannerID);
    }

    /**
     * Maps each action to an event code: 0 ACL disconnect, 1 bond change, 2 found, 3 USB attach, 4
     * USB detach, 5 pairing request, 6 adapter state. Unmatched actions return. The intent travels
     * as the message object, so the real work runs later on eventHandler's looper thread.
     */
    final BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int eventType;

            if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                eventType = 1;
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                if (ignoreFound) {
                    return;
                }
                eventType = 2;
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                eventType = 0;
            } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                eventType = 3;
            } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                eventType = 4;
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                eventType = 5;
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                eventType = 6;
            } else return;

            eventHandler.sendMessage(eventHandler.obtainMessage(eventType, intent));
        }
    };

    /**
     * Every case except bond completion first checks that its transport's mode bit is set. Intents
     * arriving while the matching mode is off are logged as uninteresting and otherwise ignored.
     */
    Handler eventHandler = new Handler() {
        public void handleMessage(Message msg) {
            final Intent intent = (Intent) msg.obj;

            Logger.LogLevel logLevel = Logger.LogLevel.TYPE_DEBUG;
            String logMessage = "Received an un-interested event";

            switch (msg.what) {
                case 0:
                    if ((operationMode & OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) == OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ACTION_ACL_DISCONNECTED received for " + device.getName());

                        deactivateBluetoothScanner(device, true);
                    } else {
                        Logger.log(logLevel, logTag, logMessage);
                    }
                    break;
                case 1:
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    int prevBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                    // A bond that completes while connectToScanner is waiting only wakes that
                    // call. Otherwise the device is added as a new scanner unless its address is
                    // already listed. With operationMode at SNAPI only, both tests fail and the
                    // SNAPI branch returns; with operationMode at 0, the second test passes and
                    // the device is still added.
                    if (bondState == BluetoothDevice.BOND_BONDED && prevBondState == BluetoothDevice.BOND_BONDING) {

                        if (isWaitingForBond()) {
                            synchronized (monitor) {
                                bondCompleted = true;
                                monitor.notify();
                            }
                        } else {
                            if ((operationMode & OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) == OperationMode.DCSSDK_OPMODE_BT_NORMAL.value
                                || ((operationMode & OperationMode.DCSSDK_OPMODE_SNAPI.value) != OperationMode.DCSSDK_OPMODE_SNAPI.value)) {

                                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                String address = device.getAddress();
                                if (device.getName() != null) {
                                    boolean avaialble = false;

                                    ScannerConnection[] arr = new ScannerConnection[scanners.size()];
                                    scanners.toArray(arr);

                                    for (ScannerConnection scannerObj : arr) {
                                        String address2 = scannerObj.getAddress();
                                        if ((address != null) && (address2 != null)) {
                                            if ((scannerObj.getAddress().equals(address))) {
                                                avaialble = true;
                                            }
                                        }
                                    }
                                    if (!avaialble) {
                                        SsiScanner temp = new SsiScanner(context);
                                        SsiScanner scanner2 = null;
                                        String name = device.getName();
                                        String aliasName = device.getName();
                                        try {
                                            Method method = null;
                                            // getAliasName is looked up by reflection. Any failure
                                            // is logged and aliasName keeps the device name.
                                            method = device.getClass().getMethod("getAliasName");
                                            if (method != null) {
                                                aliasName = (String) method.invoke(device);
                                            }
                                        } catch (NoSuchMethodException e) {
                                            e.printStackTrace();
                                        } catch (InvocationTargetException e) {
                                            e.printStackTrace();
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                        }
                                        // Unlike bluetoothDeviceAppeared, this falls back to the
                                        // full name when there is no space: "Scan Unit 7" gives
                                        // "Scan", and "Scanner" stays "Scanner".
                                        String shortName = (device.getName() != null) && (device.getName().indexOf(" ") != -1) ? device.getName().substring(0, device.getName().indexOf(" ")) : name;
                                        scanner2 = createBluetoothScanner(device, temp, shortName);
                                        addBluetoothScannerWithNotification(scanner2, true);
                                    }
                                }
                            } else if ((operationMode & OperationMode.DCSSDK_OPMODE_SNAPI.value) == OperationMode.DCSSDK_OPMODE_SNAPI.value) {
                                return;
                            }
                        }
                    } else if (bondState == BluetoothDevice.BOND_NONE && prevBondState == BluetoothDevice.BOND_BONDED) {
                        BluetoothDevice device2 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        removeBluetoothDevice(device2, true);
                    }
                    break;
                case 2:
                    if ((operationMode & OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) == OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) {
                        BluetoothDevice device2 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        BluetoothClass deviceClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
                        // Only devices whose major class is misc, uncategorized, peripheral,
                        // imaging or wearable are considered. A missing class ends handling.
                        if (deviceClass != null) {
                            if (deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.MISC
                                || deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED
                                || deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL
                                || deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING
                                || deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.WEARABLE) {

                                String address = device2.getAddress();

                                boolean avaialble = false;

                                Iterator iter = scanners.iterator();
                                while (iter.hasNext()) {
                                    ScannerConnection scannerObj = (ScannerConnection) iter.next();

                                    String address2 = scannerObj.getAddress();

                                    if ((address != null) && (address2 != null)) {
                                        if ((scannerObj.getAddress().equals(address))) {
                                            avaialble = true;
                                        }
                                    }
                                }
                                if (!avaialble) {

                                    // The device is recorded so that bondScanner can find it by
                                    // address later without asking connectionManager.
                                    bluetoothDevices.add(device2);
                                    SsiScanner temp = new SsiScanner(context);
                                    SsiScanner scanner2 = null;
                                    Log.d("JDOE", "Added new Scanner!");
                                    String name = device2.getName();
                                    String aliasName = device2.getName();
                                    try {
                                        Method method = null;
                                        method = device2.getClass().getMethod("getAliasName");
                                        if (method != null) {
                                            aliasName = (String) method.invoke(device2);
                                        }
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    }
                                    String shortName = (device2.getName() != null) && (device2.getName().indexOf(" ") != -1) ? device2.getName().substring(0, device2.getName().indexOf(" ")) : name;

                                    scanner2 = createBluetoothScanner(device2, temp, shortName);

                                    addBluetoothScannerWithNotification(scanner2, true);
                                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "SCANNER_FOUND Address = " + device2.getAddress() + ". Name = " + device2.getName() + " added into the scannersList");

                                }
                            } else {
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "SCANNER_FOUND Name = " + device2.getName() + " class = " + deviceClass.getMajorDeviceClass() + ". Ignore it.");
                            }
                        } else {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "SCANNER_FOUND Class is null. Ignore it.");
                            return;
                        }
                    }
                    break;
                case 3:
                    if ((operationMode & OperationMode.DCSSDK_OPMODE_SNAPI.value) == OperationMode.DCSSDK_OPMODE_SNAPI.value) {
                        UsbDevice usb = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (usb != null) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ACTION_USB_DEVICE_ATTACHED received for " + usb.getDeviceName() + " vendorID is " + usb.getVendorId() + " productID is " + usb.getProductId());
                            // Only a device with this exact vendor and product ID pair starts a
                            // USB scan. The 1-second sleep blocks the handler thread before the
                            // readers are collected.
                            if (usb.getVendorId() == 1504 && usb.getProductId() == 0x1900) {
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "mPnPReceiver Matching device found");
                                Set<SnapiReader> discoveredReaders = new HashSet<SnapiReader>();

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                usbManager.collectAvailableScanners(discoveredReaders);

                                Iterator iter = discoveredReaders.iterator();
                                while (iter.hasNext()) {
                                    SnapiReader discoveredReader = (SnapiReader) iter.next();
                                    boolean scannerAvailable = false;
                                    Iterator iter2 = scanners.iterator();
                                    while (iter2.hasNext()) {
                                        ScannerConnection availableScanner = (ScannerConnection) iter2.next();
                                        // Readers are matched by device path, so a reader already
                                        // listed under the same path is not added twice.
                                        if (availableScanner.getConnectionType() == DCSSDK_CONNTYPE_USB_SNAPI
                                            && discoveredReader.getDevicePath().equals(((SnapiReader) availableScanner).getDevicePath())) {
                                            scannerAvailable = true;
                                            break;
                                        }
                                    }
                                    if (!scannerAvailable) {

                                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "Add new discovered USB scanner " + discoveredReader.getName());
                                        addUsbScannerWithNotification(discoveredReader, true);
                                    }
                                }
                            }
                        }
                    } else {
                        Logger.log(logLevel, logTag, logMessage);
                    }
                    break;
                case 4:
                    if ((operationMode & OperationMode.DCSSDK_OPMODE_SNAPI.value) == OperationMode.DCSSDK_OPMODE_SNAPI.value) {
                        UsbDevice usb = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (usb != null) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ACTION_USB_DEVICE_DETACHED received for " + usb.getDeviceName());
                            // Detach removes the reader by device path, raises its disappearance,
                            // and backs it up for ID reuse.
                            removeUsbScanner(usb, true);
                        }
                    } else {
                        Logger.log(logLevel, logTag, logMessage);
                    }
                    break;
                case 5:
                    if ((operationMode & OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) == OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ACTION_PAIRING_REQUEST received for " + device.getName());

                        // The pairing request is confirmed only when connectionManager reports
                        // that the security-patch check is false and the device equals
                        // bondingDevice. Requests from other devices are left to the system's
                        // normal pairing flow.
                        if (connectionManager.isSecurityPatchUpdated()) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ACTION_PAIRING_REQUEST 2016-11-01 security patch Installed. Skip sending confirmation.");
                        } else if (!device.equals(bondingDevice)) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ACTION_PAIRING_REQUEST not from the scanner being connected. Left to the user.");
                        } else {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ACTION_PAIRING_REQUEST 2016-11-01 security patch not installed. Send confirmation as usual.");
                            if (device.setPairingConfirmation(true)) {
                                logLevel = Logger.LogLevel.TYPE_DEBUG;
                                logMessage = "ACTION_PAIRING_REQUEST confirmation has been sent out";
                            } else {
                                logLevel = Logger.LogLevel.TYPE_DEBUG;
                                logMessage = "ACTION_PAIRING_REQUEST confirmation sent error";
                            }
                            Logger.log(logLevel, logTag, logMessage);
                        }
                    } else {
                        Logger.log(logLevel, logTag, logMessage);
                    }
                    break;
                case 6:
                    if ((operationMode & OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) == OperationMode.DCSSDK_OPMODE_BT_NORMAL.value) {
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "BluetoothAdapter ACTION_STATE_CHANGED received ");
                        switch (state) {
                            case BluetoothAdapter.STATE_OFF:
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "BluetoothAdapter ACTION_STATE_CHANGED received: STATE_OFF");
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "BluetoothAdapter ACTION_STATE_CHANGED received: STATE_TURNING_OFF ");

                                // Turning off removes every classic scanner with notification
                                // before connectionManager is stopped. Turning on restarts it and
                                // runs discovery with notifications again.
                                disconnectBluetoothScanners();
                                connectionManager.stop();
                                break;
                            case BluetoothAdapter.STATE_ON:
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "BluetoothAdapter ACTION_STATE_CHANGED received: STATE_ON ");

                                connectionManager.start();

                                discoverAvailableScanners(true);
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "BluetoothAdapter ACTION_STATE_CHANGED received: STATE_TURNING_ON ");
                                break;
                        }
                    } else {
                        logLevel = Logger.LogLevel.TYPE_DEBUG;
                        logMessage = "Received an un-interested event (BT_ADAPTER_STATE_CHANGE)";
                        Logger.log(logLevel, logTag, logMessage);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hex-encodes the device serial and forces the result to 12 characters. The serial "AB" is
     * bytes 0x41 0x42, giving "4142", which is padded to "414200000000". A serial longer than 6
     * bytes is cut to the hex of its first 6 bytes.
     */
    String getSerialPrefix() {
        String serialNumber = "";
        serialNumber += toHex(Build.SERIAL.getBytes());

        if (serialNumber.length() > 12) {
            serialNumber = serialNumber.substring(0, 12);
        } else {
            while (serialNumber.length() < 12) {
                serialNumber += "0";
            }
        }

        return serialNumber;
    }

    /**
     * Only cancels classic discovery; sessions stay open. Returns FAILURE only when
     * connectionManager is null.
     */
    public ResultCode stopCommunication() {
        if (connectionManager != null) {
            connectionManager.cancelDiscovery();
            return ResultCode.DCSSDK_RESULT_SUCCESS;
        } else {
            return ResultCode.DCSSDK_RESULT_FAILURE;
        }
    }

    void startBleScan() {
        if (bleManager != null) {
            bleManager.scan();
        }
    }

    /**
     * Locks the same monitor as the synchronized connectToScanner, so a name check here waits
     * until any connect in progress has finished.
     */
    boolean containsDevice(BluetoothDevice scanner) {
        synchronized (this) {
            boolean found = false;

            Iterator iter = scanners.iterator();
            while (iter.hasNext()) {
                ScannerConnection scannerObj = (ScannerConnection) iter.next();
                if (scannerObj.getName().equals(scanner.getName())) {
                    found = true;
                    break;
                }
            }
            return found;
        }
    }

    void stopBleScan() {
        if (bleManager != null) {
            bleManager.stopScan();
        }
    }

    /**
     * The reply to sendHostInit decides the extended protocol: 1 turns it on, anything else turns
     * it off. The session is set up and reported only if sendOp32 returns true; otherwise the
     * scanner stays marked disconnected.
     */
    void makeBleConnected(BleScanner d) {
        Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "makeConnected BluetoothLEScanner  " + d.getName());
        stopRequested = true;

        if (1 == d.sendHostInit()) {
            d.setExtendedProtocol(true);
        } else {
            d.setExtendedProtocol(false);
        }
        if (d.sendOp32()) {
            d.setAttribute1698();
            d.updateAssetInfo();
            d.setConnected(true);
            d.setTunnelEnabled(true);
            d.onSessionEstablished();
        }
    }

    /**
     * Runs the same setup sequence as a successful classic connect in connectToScanner, including
     * the multi-packet rule and the 2-second sleep before onSessionEstablished.
     */
    void makeBluetoothConnected(SsiScanner d) {
        stopRequested = true;
        d.sendOp32();
        d.setAttribute1698();
        d.updateAssetInfo();
        if (d.getModel() != null) {
            if (!d.getModel().startsWith("PL3300")) {
                if (1 == d.sendHostInit()) {
                    d.setMultiPacketMode(true);
                } else {
                    d.setMultiPacketMode(false);
                }
            } else {
                d.setMultiPacketMode(false);
            }
        } else {
            d.setMultiPacketMode(false);
        }

        d.setConnected(true);
        d.setTunnelEnabled(true);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        d.onSessionEstablished();
    }

    /**
     * Prefers a device seen by discovery with the same address and falls back to
     * connectionManager.findDevice. bondingDevice is set before pairDevice so that the
     * pairing-request handler can recognise and confirm this device's request.
     */
    void bondScanner(ScannerConnection d) {
        Iterator iter = bluetoothDevices.iterator();

        BluetoothDevice btDevice = null;
        while (iter.hasNext()) {

            BluetoothDevice candidate = (BluetoothDevice) iter.next();
            if (candidate.getAddress().equals(d.getAddress())) {
                btDevice = candidate;

                break;
            }

        }
        if (btDevice == null) {
            btDevice = connectionManager.findDevice(d);
        }
        bondingDevice = btDevice;
        connectionManager.pairDevice(btDevice);
    }

    /**
     * Waits up to 10 seconds, or until connectToScanner notifies it, and then cancels discovery.
     * manager must be set before the thread starts, because run dereferences it.
     */
    class DelayedStopThread extends Thread {
        ScannerManager manager;

        @Override
        public void run() {
            synchronized (this) {
                try {
                    this.wait(10000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                manager.connectionManager.cancelDiscovery();
            }
        }
    }

    /**
     * Reconnect loop for one scanner ID. It sleeps 6 seconds, then exits at once if autoReconnect
     * is false. Otherwise it calls connectToScanner, sleeping 5 seconds after each failure.
     * stopRequested is checked only after that sleep, so a stop takes effect after the next failed
     * attempt. Success on the third try takes about 6 + 5 + 5 seconds plus the time of three
     * connect calls.
     */
    private class ConnectionListener implements Runnable {

        int scannerId;

        public ConnectionListener(int idsInfo) {
            this.scannerId = idsInfo;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(6000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            if (autoReconnect) {
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ConnectionListener ID = " + Thread.currentThread().getId() + " thread started");
                while (ResultCode.DCSSDK_RESULT_SUCCESS != connectToScanner(this.scannerId)) {
                    Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ConnectionListener ID = " + Thread.currentThread().getId() + " thread: Connection is not successful. Retry in 5 seconds.");
                    try {
                        Thread.sleep(5000);
                        if (stopRequested) {
                            Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ConnectionListener ID = " + Thread.currentThread().getId() + "thread: Stop required.");
                            break;
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ConnectionListener ID = " + Thread.currentThread().getId() + " thread: Connection successful. Exiting");
            } else Logger.log(Logger.LogLevel.TYPE_DEBUG, logTag, "ConnectionListener ID = " + Thread.currentThread().getId() + " thread: Not started.");
        }
    }
}
