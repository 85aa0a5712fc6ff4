/*
 * Decodes a temperature and humidity sensor's broadcast: parseAdvertisement fills battery,
 * temperature, humidity, dew point and status bytes from the advertising data, and thirteen
 * further tenth-scaled values from the manufacturer data, while getDescription formats the first
 * group for display. Fields keep their last parsed values when a later packet is too short.
 */
package com.belronix.mobile.android.ble.device;

import android.bluetooth.BluetoothDevice;

import java.util.regex.Pattern;

public class TempHumiDevice extends BaseDevice {

    private static final Pattern PATTERN = Pattern.compile("T([0-9]*\\.[0-9])H([0-9]*\\.[0-9])D([0-9]*\\.[0-9])");

    private int battery;
    private double temperature;
    private double humidity;
    private double dewPoint;
    private int sensorStatus;
    private double reading1;
    private double reading2;
    private double reading3;
    private double reading4;
    private double reading5;
    private double reading6;
    private double reading7;
    private double reading8;
    private double reading9;
    private double reading10;
    private double reading11;
    private double reading12;
    private double reading13;

    public TempHumiDevice(BluetoothDevice device, byte type) {
        super(device, type);
    }

    @Override
    public String getTypeName() {
        return "TempHumi";
    }

    @Override
    public void parseAdvertisement(final int rssi, final byte[] advertisingData, final byte[] manufacturerData) {
        super.parseAdvertisement(rssi, advertisingData, manufacturerData);

        // Indices up to 16 are read below, so shorter or missing data leaves every field except
        // the signal strength unchanged.
        if (advertisingData == null || advertisingData.length < 17) {
            return;
        }

        // Read as a signed byte, so raw values above 127 come out negative.
        battery = advertisingData[4];

        // Each value is a big-endian signed 16-bit count of tenths, e.g. bytes 0x00,0xEB give 235
        // and so 23.5.
        temperature = toSigned16(advertisingData[9], advertisingData[10]) / 10.0;
        humidity = toSigned16(advertisingData[11], advertisingData[12]) / 10.0;
        dewPoint = toSigned16(advertisingData[13], advertisingData[14]) / 10.0;
        // Stored in the inherited status field, which isFahrenheit reads.
        status = advertisingData[15];
        sensorStatus = advertisingData[16];

        // The manufacturer data is checked separately and needs indices up to 28; when it is
        // short, the advertising fields parsed above are still kept.
        if (manufacturerData == null || manufacturerData.length < 29) {
            return;
        }

        reading1 = toSigned16(manufacturerData[3], manufacturerData[4]) / 10.0;
        reading2 = toSigned16(manufacturerData[5], manufacturerData[6]) / 10.0;
        reading3 = toSigned16(manufacturerData[7], manufacturerData[8]) / 10.0;
        reading4 = toSigned16(manufacturerData[9], manufacturerData[10]) / 10.0;
        reading5 = toSigned16(manufacturerData[11], manufacturerData[12]) / 10.0;
        reading6 = toSigned16(manufacturerData[13], manufacturerData[14]) / 10.0;
        reading7 = toSigned16(manufacturerData[15], manufacturerData[16]) / 10.0;
        reading8 = toSigned16(manufacturerData[17], manufacturerData[18]) / 10.0;
        reading9 = toSigned16(manufacturerData[19], manufacturerData[20]) / 10.0;
        reading10 = toSigned16(manufacturerData[21], manufacturerData[22]) / 10.0;
        reading11 = toSigned16(manufacturerData[23], manufacturerData[24]) / 10.0;
        reading12 = toSigned16(manufacturerData[25], manufacturerData[26]) / 10.0;
        reading13 = toSigned16(manufacturerData[27], manufacturerData[28]) / 10.0;
    }

    @Override
    public String getDescription() {
        // The unit suffix comes from the status byte, and the percent sign is appended to the raw
        // battery byte.
        return "RSSI:" + getRssi() +
                ", Temperature:" + getTemperature() + (isFahrenheit()? "F" : "C") +
                ", Humidity:" + getHumidity() +
                ", DewPoint:" + getDewPoint() +
                ", Battery:" + getBattery() + "%";
    }

    //---------------- Getters --------------

    public int getBattery() { return battery; }
    public double getTemperature() { return temperature; }
    public double getHumidity() { return humidity; }
    public double getDewPoint() { return dewPoint; }
    /**
     * status is a signed byte, so only raw values 100 to 127 select Fahrenheit.
     */
    public boolean isFahrenheit() { return status >= 100; }
}
