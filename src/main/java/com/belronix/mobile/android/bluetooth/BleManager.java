/*
 * Static entry point for Bluetooth serial readers. initAdapter must run first to fetch the default
 * adapter. addDevice registers a ReaderConnection per slot index, and connectDevice, sendData and
 * disconnectDevice act on that slot. Checks return a message on failure and null or an empty
 * string on success, so callers test with isBlank.
 */
package com.belronix.mobile.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.service.LocationHelper;
import com.belronix.mobile.android.util.CommonUtils;

import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class BleManager {

    public static BluetoothAdapter adapter;
    private static Vector<ReaderConnection> devices = new Vector<>();
    /**
     * Set by the first checkAvailability(true) call and never cleared here, so later such calls
     * skip all checks and return null.
     */
    private static boolean permissionRequested = false;

    public static String connectDevice(int index, String address) {

        // Passing false means this call always runs the checks, whatever permissionRequested
        // holds.
        String ret = checkAvailability(false);
        if (!CommonUtils.isBlank(ret)) {
            return ret;
        }
        if (CommonUtils.isBlank(address)) {
            return "mac address empty.";
        }
        ReaderConnection obs = devices.get(index);
        if (obs == null) {
            return "obs init failed.";
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return "mac address(" + address + ") invalid.";
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            obs.connect(device);
        } catch (Exception e) {
            // Failures from the adapter or the connection are reported as text instead of being
            // thrown.
            return "connection failed:" + e.getLocalizedMessage();
        }
        return "";
    }

    public static String checkAvailability(boolean requestEnable) {
        if (requestEnable) {
            if (permissionRequested) {
                return null;
            }
            permissionRequested = true;
        }
        if (adapter == null) {
            return "Bluetooth is not supported";
        } else if (!adapter.isEnabled()) {
            // When the adapter is off, the system enable dialog is started from the main activity,
            // yet this call still reports Bluetooth as off.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            MainActivity.instance.startActivity(enableBtIntent);
            return "Bluetooth is off";
        } else if (!DeviceUtils.requestPermission(android.Manifest.permission.BLUETOOTH, true)) {
            return "Bluetooth permission is not granted";
        }
        return null;
    }

    public static void initAdapter() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static void disconnectDevice(int index) {
        ReaderConnection obs = devices.get(index);
        if (obs != null) {
            obs.disconnect();
        }
    }

    public static void addDevice(int index, ReaderListener listener) {
        SppClient reader = new SppClient(listener);
        // Inserts at index and shifts any later slots up by one, so index must lie between 0 and
        // the current size.
        devices.add(index, new ReaderConnection(reader, listener));
    }

    public static String sendData(int index, String data) {
        ReaderConnection obs = devices.get(index);
        if (obs == null) {
            return "BLE device index[" + index + "] is invalid!";
        }
        // ReaderConnection.sendCommand throws UnsupportedOperationException when the reader is not
        // connected; it is not caught here.
        obs.sendCommand(data);
        return null;
    }

    public static JSONArray getBondedDevicesJson() throws JSONException {
        if (adapter == null) {
            // No adapter gives null, while an adapter with no bonded devices gives an empty array.
            return null;
        }
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        // If there are paired devices
        JSONArray ret = new JSONArray();
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                JSONArray row = new JSONArray();
                // Each row is [MAC, name]; the MAC is trimmed and upper-cased before validation,
                // and a name whose address is still invalid gets an (Invalid) suffix.
                String mac = CommonUtils.trimOrEmpty(device.getAddress());
                String deviceName = device.getName();
                if (!CommonUtils.isBlank(mac)) {
                    mac = mac.toUpperCase();
                }
                if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                    deviceName += " (Invalid)";
                }
                row.put(0, mac);
                row.put(1, deviceName);
                ret.put(row);
            }
        }
        return ret;
    }

    public static String getStatus() {
        String ret = checkAvailability(false);
        // On API 23 and later, when Bluetooth reports no problem, the location check's result is
        // returned in place of the Bluetooth result.
        if (CommonUtils.isBlank(ret) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return LocationHelper.checkLocationAvailable(false);
        }
        return ret;
    }

}
