/*
 * Public entry points for the Urovo scanner. A non-blank errorMessage disables both calls.
 * openScanner restarts scanning by stopping before starting and returns a status string.
 * closeScanner stops scanning and swallows any Throwable.
 */
package com.belronix.mobile.android.urovo;

import com.belronix.mobile.android.util.CommonUtils;

public class UrovoScanner {

	public static String errorMessage;
	
	public static String openScanner() {
		if(!CommonUtils.isBlank(errorMessage)) {
			return errorMessage;
		}
		try {
			UrovoBarcodeHandler.stopScanning();
			UrovoBarcodeHandler.startScanning();
		} catch(Throwable ex) {
			
			return "Urovo open scanner failed:"+CommonUtils.stackTraceToString(ex);
		}
		return "Urovo open scanner Ok";
	}
	
	public static void closeScanner() {
		if(!CommonUtils.isBlank(errorMessage)) {
			return;
		}
		try {
			UrovoBarcodeHandler.stopScanning();
		} catch(Throwable ex) {
		}
	}
}
