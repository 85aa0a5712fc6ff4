/*
 * Fallback device for unrecognised types; it parses nothing beyond the signal strength and
 * describes itself only by it.
 */
package com.belronix.mobile.android.ble.device;

import android.bluetooth.BluetoothDevice;

public class GeneralDevice extends BaseDevice
{
    public GeneralDevice(BluetoothDevice device, byte type) {
        super(device, type);
    }

    @Override
    public String getTypeName() {
        return "General";
    }

    @Override
    public String getDescription() {
        return "RSSI:" + getRssi();
    }
}
