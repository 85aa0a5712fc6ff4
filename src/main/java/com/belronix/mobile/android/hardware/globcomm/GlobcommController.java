package com.belronix.mobile.android.hardware.globcomm;

import com.belronix.mobile.android.barcode.serial.SerialBarcodeScanner;

/**
 * Opens and closes the Globcomm serial-port scanner for the "Globcomm" page object: its scans come
 * as broadcasts that SerialBarcodeScanner receives.
 */
public class GlobcommController {

	public static String open() {
		SerialBarcodeScanner.stop();
		SerialBarcodeScanner.start();
		return "Ok";
	}

	public static void close() {
		SerialBarcodeScanner.stop();
	}
}
