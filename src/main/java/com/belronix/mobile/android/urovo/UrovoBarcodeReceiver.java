/*
 * Passes each decode broadcast to UrovoBarcodeHandler.handleIntent, then stops decoding on the
 * ScanManager it was built with.
 */
package com.belronix.mobile.android.urovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.device.ScanManager;

class UrovoBarcodeReceiver extends BroadcastReceiver {

    private ScanManager scanManager = null;

    public UrovoBarcodeReceiver(ScanManager scanManager) {
        this.scanManager = scanManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	UrovoBarcodeHandler.handleIntent(intent);
        scanManager.stopDecode();
    }
}
