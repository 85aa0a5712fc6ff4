/*
 * Finds attached USB devices matching one vendor and product ID pair, opens each permitted one as
 * a SnapiReader and adds it to the caller's set, and requests permission for the rest. Devices
 * granted permission later reach the ScannerManager through a broadcast receiver rather than
 * through the set. All four fields are static, so every instance shares them and the latest
 * constructor or setter call wins. setScannerRegistry must be called before
 * collectAvailableScanners runs or a permission reply arrives, since both dereference the
 * registry.
 */
package com.zebra.bluetooth;

import static com.zebra.bluetooth.Logger.LogLevel.TYPE_DEBUG;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class UsbScannerManager {
    private static UsbManager usbManager;
    private static Context context;
    private static String logTag;
    private static ScannerManager scannerRegistry;

    /**
     * Handles the reply to a permission request made in collectAvailableScanners; on a grant it
     * checks that the device is present and permission is really held before handing the device to
     * the registry, and a refusal is only logged.
     */
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.example.USB_PERMISSION".equals(action)) {
                // This locks the receiver instance, not the manager.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null && usbManager != null && usbManager.hasPermission(device)) {
                            Logger.log(TYPE_DEBUG, logTag, "mUsbPermissionReceiverInit() Permission received. Scanner appeared event sent");
                            scannerRegistry.usbDeviceAppeared(device, usbManager);
                        }
                    } else {
                        Logger.log(TYPE_DEBUG, logTag, "mUsbPermissionReceiverInit() Permission NOT received.");
                    }
                }
            }
        }
    };

    /**
     * Both assignments go to static fields, so constructing another instance replaces the context
     * and tag for all instances; logTag becomes the simple class name used in every log line.
     */
    public UsbScannerManager(Context context) {
        this.logTag = this.getClass().getSimpleName();
        this.context = context;
    }

    public void setScannerRegistry(ScannerManager scannerRegistry) {
        this.scannerRegistry = scannerRegistry;
    }

    /**
     * Adds to scannerList each matching device that already has permission, is not yet known to
     * the registry and opens successfully; a device still lacking permission is not added on this
     * call.
     */
    public void collectAvailableScanners(Set<SnapiReader> scannerList) {
        Logger.log(TYPE_DEBUG, logTag, "getAvailableScannersList() Started");
        usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceMap = usbManager.getDeviceList();
        Logger.log(TYPE_DEBUG, logTag, "getAvailableScannersList() System has " + deviceMap.size() + " USB devices");

        Iterator deviceIterator = deviceMap.values().iterator();

        // The two nested do-while loops skip ahead until a device has vendor ID 1504 and product
        // ID 6400; the method returns normally only when the iterator runs out of devices.
        while(true) {
            UsbDevice device;
            int vid;
            do {
                do {
                    if (!deviceIterator.hasNext()) {
                        Logger.log(TYPE_DEBUG, logTag, "getAvailableScannersList() Completed and found " + scannerList.size() + " USB Scanners that has permissions");
                        return;
                    }

                    device = (UsbDevice)deviceIterator.next();
                    Logger.log(TYPE_DEBUG, logTag, "getAvailableScannersList() Device " + device.getDeviceName() + " vendorID is " + device.getVendorId() + " productID is " + device.getProductId());
                } while(device.getVendorId() != 1504);
            } while(device.getProductId() != 6400);

            Logger.log(TYPE_DEBUG, logTag, "getAvailableScannersList() Matching device found");
            if (usbManager.hasPermission(device)) {
                Logger.log(TYPE_DEBUG, logTag, "getAvailableScannersList() manager has permissions to communicate with the device");
                // A device the registry already holds is skipped, so repeated calls do not create
                // a second reader for it.
                if (scannerRegistry.containsUsbScanner(device)) {
                    Logger.log(TYPE_DEBUG, logTag, "getAvailableScannersList() Device is already available");
                    continue;
                }

                Logger.log(TYPE_DEBUG, logTag, "getAvailableScannersList() Creating a new USB device object");
                // The reader is given the device and the UsbManager before open is called with the
                // registry.
                SnapiReader snapiReader = new SnapiReader(context);
                snapiReader.setName(device.getDeviceName());
                snapiReader.setDevicePath(device.getDeviceName());
                snapiReader.setProductId(device.getProductId());
                snapiReader.setVendorId(device.getVendorId());
                snapiReader.setConnectionType(SdkTypes.ConnectionType.DCSSDK_CONNTYPE_USB_SNAPI);
                snapiReader.setUsbManager(usbManager);
                snapiReader.setDevice(device);
                // A reader whose open fails is dropped and not retried on this call.
                if (snapiReader.open(scannerRegistry)) {
                    scannerList.add(snapiReader);
                    Logger.log(TYPE_DEBUG, logTag, "getAvailableScannersList() " + snapiReader.getName() + " has added in to the scannerList");
                } else {
                    Logger.log(TYPE_DEBUG, logTag, "getAvailableScannersList() " + snapiReader.getName() + " Unable to initialize. Ignore that. ");
                }
            } else {
                Logger.log(TYPE_DEBUG, logTag, "getAvailableScannersList() Matching device found and permission requested");
                // The receiver is registered before requestPermission so it is listening when the
                // reply broadcast arrives; setPackage limits the intent to this app's package.
                Intent permissionRequest = new Intent("com.android.example.USB_PERMISSION");
                permissionRequest.setPackage(context.getPackageName());
                PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, permissionRequest, 0);
                IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
                context.registerReceiver(permissionReceiver, filter);
                usbManager.requestPermission(device, permissionIntent);
            }
        }
    }
}
