package com.zebra.bluetooth;

public interface ScannerListener {

    public abstract void onScannerDisappeared(int scannerId);

    public abstract void onScannerAppeared(ScannerInfo scanner);

    public abstract void onScannerUpdated(ScannerInfo scanner, ScannerInfo auxScanner);

    /**
     * The whole array is the barcode, barcodeType the code the scanner gave for its symbology.
     */
    public abstract void onDataReceived(byte[] data, int barcodeType, int scannerId);

    public abstract void onSessionTerminated(int scannerId);

    public abstract void onSessionEstablished(ScannerInfo scanner);

}
