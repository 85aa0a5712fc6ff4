/*
 * Receives the serial port's data broadcasts and passes each non-blank DATA string to
 * SerialBarcodeScanner.postBarcode. Other actions, and blank or missing data, are dropped.
 */
package com.belronix.mobile.android.barcode.serial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belronix.mobile.android.util.CommonUtils;

/**
 * Internal broadcast receiver for barcodes read by the serial port scanner
 */
class SerialBarcodeReceiver extends BroadcastReceiver {

	public SerialBarcodeReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION".equals(intent.getAction())) {
			String barcode = intent.getStringExtra("DATA");
			if(!CommonUtils.isBlank(barcode)){
				SerialBarcodeScanner.postBarcode(barcode);
			}
		}
	}
}
