package com.belronix.mobile.android.barcode.scansku;

import android.content.Context;

import com.belronix.mobile.android.util.CommonUtils;

/**
 * Control class for the ScanSKU scanner.
 */
public class ScanSkuControl {

	public static String errorMessage;

	public static String open() {

		if(!CommonUtils.isBlank(errorMessage)){ return errorMessage; }

		try {
			// Reset any existing connection
			ScanSkuHandler.stop();
			ScanSkuHandler.start();
			return "Scan SKU open scanner Ok";

		} catch (Throwable x) {
			return "Scan SKU open scanner failed:"+CommonUtils.stackTraceToString(x);
		}
	}

	public static void checkDriver(Context context) {
		errorMessage = null;

		try{
			// class.forName throws an exception if there is no driver installed
			Class.forName("android.device.ScanDevice", false, context.getClassLoader());

		} catch(ClassNotFoundException x){
			errorMessage = "Not a ScanSKU device.";

		} catch(Throwable x){
			errorMessage = "ScanSKU device driver not installed properly : " + x.getMessage();
		}
	}

	public static void close(){
		if(!CommonUtils.isBlank(errorMessage)){ return; }
		try{
			ScanSkuHandler.stop();
		} catch(Throwable x){
			// errors on close are ignored
		}
	}
}
