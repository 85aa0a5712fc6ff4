/*
 * Forwards barcodes from the serial port scanner to MainActivity.dispatchNativeData as sender
 * "globcomm". start creates the handler once and registers a new SerialBarcodeReceiver. That
 * receiver posts each barcode through postBarcode, and handleMessage strips trailing newlines and
 * upper-normalises it on the handler's thread. stop unregisters the latest receiver.
 */
package com.belronix.mobile.android.barcode.serial;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;

/**
 * Minimal handler class for the serial port barcode scanner.
 */
public class SerialBarcodeScanner extends Handler {

	private static SerialBarcodeScanner handler;
	private static SerialBarcodeReceiver receiver;

	private SerialBarcodeScanner(){
		// do nothing
	}

	/**
	 * Start the Serial device receiver service
	 */
	public static void start(){
		// The handler is kept across restarts, so postBarcode has one whenever start has run.
		if(null == handler) {
			handler = new SerialBarcodeScanner();
		}

		receiver = new SerialBarcodeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION");
		MainActivity.instance.registerReceiver(receiver, intentFilter);
	}

	protected static void postBarcode(String barcodeData){
		Message message = new Message();
		message.what = 100;
		message.obj = barcodeData;
		handler.sendMessage(message);		
	}	

	/**
	 * Nicely stop the Serial device receiver service
	 */
	public static void stop(){
		if(null == handler){ return; }

		if(receiver != null){
			// unregisterReceiver throws for a receiver that was never registered or is already
			// removed; that case clears the reference instead of failing stop.
			try{ MainActivity.instance.unregisterReceiver(receiver); }
			catch(Exception x){ receiver = null; }
		}
	}

	@Override
	public void handleMessage(Message msg) {
		try{
			String sender,type, tag, data;
			switch(msg.what){
				case 100:
					sender = "globcomm";
					type = "barcode";
					data = CommonUtils.normalizeUpper(CommonUtils.trimTrailingNewlines((String)msg.obj));
					tag = "";
					MainActivity.dispatchNativeData(sender, type, tag, data, false);
					break;
			}
		} catch(Exception x){
			DeviceUtils.writeLog("globcomm", "globcomm error:" + x.getMessage());
			MainActivity.dispatchNativeData("globcomm", "status", "-1", "scan error:" + x.getMessage(), false);
		}
	}
}
