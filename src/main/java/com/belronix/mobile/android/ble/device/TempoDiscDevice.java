/*
 * Decodes a single temperature from a device's advertising data, keeping the previous value when
 * the data is missing or shorter than eight bytes.
 */
package com.belronix.mobile.android.ble.device;

import android.bluetooth.BluetoothDevice;

public class TempoDiscDevice extends BaseDevice {

    private double temperature;

    public TempoDiscDevice(BluetoothDevice device, byte type) {
        super(device, type);
    }

    @Override
    public String getTypeName() {
        return "TempoDiscT";
    }

    @Override
    public void parseAdvertisement(final int rssi, final byte[] advertisingData, final byte[] manufacturerData) {
        super.parseAdvertisement(rssi, advertisingData, manufacturerData);
        if (advertisingData == null || advertisingData.length < 8) {
            return;
        }
        // Byte 7 is the high byte and byte 6 the low one, so 0xE1 at 6 and 0x00 at 7 give 225,
        // i.e. 22.5.
        this.temperature = toSigned16(advertisingData[7], advertisingData[6]) / 10.0;
    }

    @Override
    public String getDescription() {
        return "RSSI:" + getRssi() + ", Temperature:" + getTemperature();
    }


    //---------------- Getters --------------

    public double getTemperature() { return temperature; }
}
