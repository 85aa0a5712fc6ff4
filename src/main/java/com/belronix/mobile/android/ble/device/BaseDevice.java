/*
 * Holds the shared state of a scanned Bluetooth LE device, taken from the platform device at
 * construction, and leaves type naming, description and payload parsing to subclasses, which call
 * parseAdvertisement here first to record the signal strength.
 */
package com.belronix.mobile.android.ble.device;

import android.bluetooth.BluetoothDevice;

public abstract class BaseDevice {

    protected final byte type;
    protected final String address; //MAC address in hex format 00:11:22:33:44:55
    protected final String name;

    protected int bondState;
    protected byte rssi;
    protected byte status;

    public BaseDevice(BluetoothDevice device, byte type) {

        this.address = device.getAddress();
        this.name = device.getName();
        this.type = type;
        this.bondState = device.getBondState();
        this.status = 0;
    }

    /**
     * Joins two bytes big-endian and maps results of 0x8000 and above to negatives, e.g. 0xFF,0x9C
     * gives 65436 - 65536 = -100.
     */
    protected static final int toSigned16(final byte highByte, final byte lowByte) {
        int i = (highByte & 0xff)*256 + (lowByte & 0xff);
        return i - (i >= 0x8000 ? 0x10000 : 0);
    }

    public static final boolean isValidPacket(final byte[] data) {
        return (data.length >= 3 && (data[1] & 0xff) == 0x33 && (data[2] & 0xff) == 0x01);
    }

    public abstract String getTypeName();

    public void parseAdvertisement(final int rssi, final byte[] advertisingData, final byte[] manufacturerData) {
        this.rssi = (byte)rssi;
    }

    public abstract String getDescription();

    public byte getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof BaseDevice)) {
            return false;
        }
        // Identity is the MAC address alone, so devices of different subclasses with the same
        // address compare equal, and hashCode follows the same address.
        return this.address.equals(((BaseDevice)object).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
