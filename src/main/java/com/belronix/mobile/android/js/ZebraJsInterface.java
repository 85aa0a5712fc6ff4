/*
 * Forwards page calls to the Zebra barcode scanner and RFID reader, returning their result strings
 * unchanged. Each connect passes a device name plus one option string: a beep setting for barcode,
 * an inventory mode for RFID. Every method is annotated, so pages can also disconnect.
 */
package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.zebra.ZebraBarcodeScanner;
import com.belronix.mobile.android.zebra.ZebraRfidReader;

public class ZebraJsInterface {
    public static ZebraJsInterface instance = null;

    public ZebraJsInterface() {
        instance = this;
    }

    @JavascriptInterface
    public void barcodeDisconnect() {
        ZebraBarcodeScanner.disconnect();
    }

    @JavascriptInterface
    public String barcodeConnect(String deviceName, String playBeep) {
        return ZebraBarcodeScanner.connect(deviceName, playBeep);
    }

    @JavascriptInterface
    public void rfidDisconnect() {
        ZebraRfidReader.disconnect();
    }

    @JavascriptInterface
    public String rfidConnect(String deviceName, String inventoryMode) {
        return ZebraRfidReader.connect(deviceName, inventoryMode);
    }

    @JavascriptInterface
    public String rfidFindTagByEpc(String epc) {
        return ZebraRfidReader.startFinding(epc);
    }
}
