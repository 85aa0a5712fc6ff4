/*
 * Hands each scan broadcast to ScanSkuHandler, then stops scanning on the device it was created
 * with.
 */
package com.belronix.mobile.android.barcode.scansku;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.device.ScanDevice;

class ScanSkuReceiver extends BroadcastReceiver {

	private ScanDevice device = null;
	public ScanSkuReceiver(ScanDevice device){
		this.device = device;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ScanSkuHandler.deliverScan(intent);
		this.device.stopScan(); 
	}
}
