package com.eltalia.clbarcodeservice;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.eltalia.barcode.decoder.ClResult;
import com.eltalia.barcode.decoder.KeyboardEmulationType;
import com.eltalia.barcode.settings.KeyboardSettings;
import com.eltalia.barcodebase.IBarcodeReaderService;

/**
 * Stand-in for the device's barcode service: the app com.eltalia.clbarcodeservice, whose MainService
 * ReaderManagerApi binds; it is not to be had off the device. This is the Binder that service hands out.
 * It keeps the keyboard settings it is sent and answers query from them (the device's own defaults until
 * then), reports its version and whether its scan engine is up, and scan(text) delivers a decoded text as
 * the device does once keyboard emulation is off and the reader is enabled: the broadcast
 * com.eltalia.barcodebaseapi.PASS_DATA_2_APP with the text in Decoder_Data. With emulation on, the device
 * types the text into the focused field instead, which the stand-in does not do (scan returns false).
 */
public class BarcodeServiceStandIn extends IBarcodeReaderService.Stub {
    private final Context context;
    private final String version;
    private final KeyboardSettings settings = new KeyboardSettings();
    private volatile boolean scanning = true;
    private boolean enabled = false;

    public BarcodeServiceStandIn(Context context, String version) {
        this.context = context;
        this.version = version;
    }

    /** The scan engine coming up (true, the default) or not yet. */
    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /** A barcode read by the device; returns whether it went out as the broadcast. */
    public synchronized boolean scan(String text) {
        if (!enabled || settings.emulationType != KeyboardEmulationType.None) {
            return false;
        }
        Intent intent = new Intent("com.eltalia.barcodebaseapi.PASS_DATA_2_APP");
        intent.putExtra("Decoder_Data", text);
        context.sendBroadcast(intent);
        return true;
    }

    @Override
    public void setParameter(String packageName, String sdkVersion) {
        // The device tells its callers apart by this; the stand-in serves one app.
    }

    @Override
    public synchronized int sendCommand(KeyboardSettings sent) {
        copy(sent, settings);
        return ClResult.S_OK.ordinal();
    }

    @Override
    public synchronized int query(KeyboardSettings asked) {
        copy(settings, asked);
        return ClResult.S_OK.ordinal();
    }

    @Override
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    private static void copy(KeyboardSettings from, KeyboardSettings to) {
        Parcel parcel = Parcel.obtain();
        try {
            from.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            to.readFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
