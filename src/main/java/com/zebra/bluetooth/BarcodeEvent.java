package com.zebra.bluetooth;

/**
 * A decoded barcode on its way to the listener: its bytes, the barcode type the scanner gave and
 * the id of the scanner that read it. The array is held by reference, not copied.
 */
class BarcodeEvent {
    int scannerId;
    byte[] bytes;
    int barcodeType;

    public BarcodeEvent(byte[] bytes, int barcodeType, int scannerId) {
        this.bytes = bytes;
        this.barcodeType = barcodeType;
        this.scannerId = scannerId;
    }

    public int getBarcodeType() {
        return barcodeType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getScannerId() {
        return scannerId;
    }
}
