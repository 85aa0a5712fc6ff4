/*
 * Lollipop-and-later scan callback that sends every single result and every batched result through
 * the same UI-thread hand-off to BleScanner.addDevice.
 */
package com.belronix.mobile.android.ble;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.belronix.mobile.android.MainActivity;

import java.util.List;

class BleScanCallback extends ScanCallback {

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        handleResult(result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // Each batched result is handled exactly like a single result, in list order.
        for (ScanResult r : results) {
            handleResult(r);
        }
    }

    /**
     * Failures produce no status. The scanning flag is cleared only by BleScanner's 10-second
     * timer or stop().
     */
    @Override
    public void onScanFailed(int errorCode) {
    }

    /**
     * The result object is captured by the posted Runnable and read later, on the UI thread.
     */
    private void handleResult(final ScanResult result) {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BleScanner.addDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        });
    }
}
