/*
 * Drives the ScanSKU device through a broadcast receiver and forwards each scan to
 * MainActivity.dispatchNativeData as sender "scansku". start opens the device and registers a
 * ScanSkuReceiver for the scan action. The receiver calls deliverScan, which posts the decoded
 * text to this handler for trimming and upper-normalising. stop unregisters the receiver and
 * closes the device. ScanSkuControl.open calls stop before start because start replaces the
 * receiver field, and stop can only unregister the receiver that field holds.
 */
package com.belronix.mobile.android.barcode.scansku;

import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;
import android.os.Handler;
import android.os.Message;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;

/**
 * Minimal handler class for the ScanSKU scanner.
 */
public class ScanSkuHandler extends Handler {

	private static ScanDevice device;
	private static ScanSkuHandler instance;
	private static ScanSkuReceiver receiver;

	private ScanSkuHandler(){
		// do nothing
	}

	/**
	 * Start the ScanSKU device receiver service
	 */
	protected static void start(){

		if(null == instance) {
			instance = new ScanSkuHandler();
		}

		device = new ScanDevice();
		device.setOutScanMode(0);

		receiver = new ScanSkuReceiver(device);
		IntentFilter filter = new IntentFilter();
		filter.addAction("scan.rcv.message");
		MainActivity.instance.registerReceiver(receiver, filter);

		device.openScan();
	}

	protected static void deliverScan(Intent intent){
		byte[] barcode = intent.getByteArrayExtra("barocode");
		int barcodelen = intent.getIntExtra("length", 0);
		// Only the first length bytes form the barcode, decoded with the platform default charset.
		String barcodestr = new String(barcode, 0, barcodelen);
		Message msg = new Message();
		msg.what = 100;
		msg.obj = barcodestr;
		instance.sendMessage(msg);
	}

	/**
	 * Nicely stop the ScanSKU device receiver service
	 */
	protected static void stop(){
		// A null device means start never ran or stop already did; returning here avoids
		// unregisterReceiver throwing for a receiver that is not registered.
		if(null == device){ return; }

		MainActivity.instance.unregisterReceiver(receiver);
		device.stopScan();
		device.closeScan();
		device = null; 
	}

	@Override
	public void handleMessage(Message msg) {
		try{
			String sender,type, tag, data;
			switch(msg.what){
				case 100:
					sender = "scansku";
					type = "barcode";
					String scanned = (String)msg.obj;
					if(null != scanned){ scanned = scanned.trim(); }
					data = CommonUtils.normalizeUpper(scanned);
					tag = "";
					MainActivity.dispatchNativeData(sender, type, tag, data, false);
					break;
			}
		} catch(Exception x){
			DeviceUtils.writeLog("ScanSKU", "scansku error:" + x.getMessage());
			MainActivity.dispatchNativeData("scansku", "status", "-1", "scansku error:" + x.getMessage(), false);
		}
	}
}
