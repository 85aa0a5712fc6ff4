/*
 * Process-wide singleton that builds the device subclass matching an advertised type byte and
 * remembers the latest instance for each MAC address so later lookups by address find it.
 */
package com.belronix.mobile.android.ble.device;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Map;

public enum DeviceFactory {

    INSTANCE;

    private final Map<Byte, Class<? extends BaseDevice>> factories = new HashMap<Byte, Class<? extends BaseDevice>>();
    private final Map<String, BaseDevice> devicesByAddress = new HashMap<String, BaseDevice>();

    DeviceFactory() {
        factories.put((byte)0x01, TempoDiscDevice.class);
        factories.put((byte)0x16, TempHumiDevice.class);
    }

    public final BaseDevice createDevice(final byte type, final BluetoothDevice device)
    {
        BaseDevice newDevice = null;

        if (type == (byte)0x01) {
            newDevice = new TempoDiscDevice(device, type);
        } else if (type == (byte)0x16) {
            newDevice = new TempHumiDevice(device, type);
        } else {
            // Any other type falls back to a GeneralDevice whose type is recorded as -1.
            newDevice = new GeneralDevice(device, (byte)-1);
        }

        // A repeated address replaces the earlier instance.
        devicesByAddress.put(device.getAddress(), newDevice);
        return newDevice;
    }

    public final BaseDevice getDeviceByAddress(final String address) {
        return devicesByAddress.get(address);
    }
}
