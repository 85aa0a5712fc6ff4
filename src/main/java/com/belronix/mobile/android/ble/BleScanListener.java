/*
 * Callback contract BleScanner uses to report each parsed device and each status; the address is
 * "" for scanner-wide statuses.
 */
package com.belronix.mobile.android.ble;

import android.bluetooth.BluetoothDevice;

import com.belronix.mobile.android.ble.device.BaseDevice;

public interface BleScanListener {

    public void onDeviceFound(BluetoothDevice device, BaseDevice baseDevice);

    public void onStatus(String deviceAddr, String what, String message);

}
