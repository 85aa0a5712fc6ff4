package com.zebra.bluetooth;

public interface ScannerListener {

    public abstract void onScannerEvent(int notification);

    public abstract void onScannerAppeared(ScannerInfo scanner);

    public abstract void onScannerUpdated(ScannerInfo scanner, ScannerInfo scanner2);

    /**
     * Only data[offset] through data[offset + length - 1] belongs to this event, not the whole
     * array.
     */
    public abstract void onDataReceived(byte[] data, int offset, int length);

    public abstract void onSessionEvent(int event);

    public abstract void onSessionEstablished(ScannerInfo scanner);

}
