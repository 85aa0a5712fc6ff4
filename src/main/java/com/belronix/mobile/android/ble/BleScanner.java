/*
 * Runs Bluetooth LE scans that each stop after 10 seconds, using shared static state. init must
 * run first, because start and addDevice call the listener it sets. start refuses to begin when a
 * scan is running, the adapter reports an error or LE is missing. The platform callbacks feed
 * addDevice, which parses the advertisement, reuses or creates the device model by address, and
 * reports it to the listener.
 */
package com.belronix.mobile.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.ble.advert.AdvertData;
import com.belronix.mobile.android.ble.device.BaseDevice;
import com.belronix.mobile.android.ble.device.DeviceFactory;
import com.belronix.mobile.android.bluetooth.BleManager;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;

public class BleScanner {


    private static BleScanListener listener;

    /**
     * Created on the first start with the calling thread's Looper; the auto-stop timer runs on
     * that thread.
     */
    private static Handler handler;

    /**
     * Scanning.
     */
    private static boolean scanning = false;

    private static BleScanCallback scanCallback = new BleScanCallback();
    private static BleLeScanCallback leCallback = new BleLeScanCallback();
    /**
     * Obtained once, on API 21 and above only; older versions scan through the adapter instead.
     */
    private static BluetoothLeScanner leScanner;

    /**
     * Is bluetooth LE supported.
     */
    private static boolean leSupported;

    /**
     * Sets the listener that gets every result and status, and whether the device has Bluetooth LE.
     */
    public static void init(BleScanListener scanListener) {
        listener = scanListener;
        leSupported = MainActivity.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Starts the Bluetooth LE scan.
     */
    public static synchronized void start() {
        // A second start while a scan is running does not extend the 10-second timer.
        if (scanning) {
            listener.onStatus("", "status", "in scanning");
            return;
        }
        // Any non-blank string from BleManager.getStatus is treated as the error message and
        // forwarded as the status.
        String err=BleManager.getStatus();
        if (!CommonUtils.isBlank(err)){
			listener.onStatus("", "status", err);
			return;
		}

        if (!leSupported) {
            listener.onStatus("", "status", "Bluetooth LE not supported");
            return;
        }


        if (null == handler) {
            handler = new Handler();

            // validate device is capable of bluetooth LE
            if (!MainActivity.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                listener.onStatus("", "status", "Bluetooth LE not supported");
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                leScanner = BleManager.adapter.getBluetoothLeScanner();
            }
        }

        updateScan(true);
    }


    /**
     * Drops packets whose header fails validation and devices with no name. A device already known
     * by its address is reused, so its parsed state carries over between advertisements.
     */
    protected static void addDevice(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
        DeviceUtils.writeLog("BMScanner", "addDevice[" + device.getAddress() + "]rssi[" + rssi + "]");
        AdvertData data = new AdvertData(scanRecord);
        if (!BaseDevice.isValidPacket(data.getHeader())) {
            return;
        }
        if (device.getName() == null) {
            return;
        }

        // The device type is the fourth header byte, except that a device named "Tempo Disc T" is
        // always given type 1.
        byte type = data.getHeader()[3];
        if ("Tempo Disc T".equals(device.getName())) {
            type = 1;
        }

        BaseDevice baseDevice = DeviceFactory.INSTANCE.getDeviceByAddress(device.getAddress());
        if (null == baseDevice) {
            baseDevice = DeviceFactory.INSTANCE.createDevice(type, device);
        }
        // If parsing runs past the end of an array, the error is logged and the device is still
        // reported with whatever fields were parsed.
        try {
            baseDevice.parseAdvertisement(rssi, data.getHeader(), data.getPayload());
        } catch (ArrayIndexOutOfBoundsException e) {
            DeviceUtils.writeLog("BMDeviceMap", "Exception: Device " + device.getAddress() + "(" + device.getName() + ") is still in development.");
        }
        listener.onDeviceFound(device, baseDevice);
    }

    public static synchronized void setScanning(boolean isScanning) {
        scanning = isScanning;
    }

    /**
     * Stops the Bluetooth LE scan.
     */
    public static synchronized void stop() {
        // Returning early when no scan is running avoids a duplicate "scanStopped" status.
        if (!scanning) {
            return;
        }
        updateScan(false);
    }

    /**
     * Starts a scan that stops itself after 10 seconds, or stops the scan.
     */
    private static void updateScan(boolean start) {
        if (start) {
            // Example: a start at t=0 posts a stop for t=10s that clears the flag, stops the radio
            // scan and reports "scanStopped".
            handler.postDelayed(new Runnable() {
                public void run() {
                    setScanning(false);
                    stopLeScan();
                    listener.onStatus("", "status", "scanStopped");
                }
            }, 10000);
            setScanning(true);
            startLeScan();
            listener.onStatus("", "status", "scanStarted");
        } else {
            // Cancelling every pending post removes the auto-stop timer, so a stale timer cannot
            // end a later scan.
            handler.removeCallbacksAndMessages(null);
            setScanning(false);
            stopLeScan();
            listener.onStatus("", "status", "scanStopped");
        }
    }

    public static synchronized boolean isScanning() {
        return scanning;
    }

    /**
     * Stopping must use the same API branch and callback object that started the scan, which is
     * why both methods choose them the same way.
     */
    private static synchronized void startLeScan() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BleManager.adapter.startLeScan(leCallback);
        } else {
            leScanner.startScan(scanCallback);
        }
    }

    private static synchronized void stopLeScan() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BleManager.adapter.stopLeScan(leCallback);
        } else {
            leScanner.stopScan(scanCallback);
        }
    }

}
