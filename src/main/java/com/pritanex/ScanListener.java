package com.pritanex;

/**
 * Fed by Pritanex.notifyScan, notifyScanError and notifyScanEnd; each event goes to every registered
 * listener.
 */
public interface ScanListener {

    void onScanEnd();

    void onScanData(String s);

    void onScanError(String s);
}
