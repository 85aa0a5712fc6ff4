// Stand-in for com.symbol.emdk.barcode.ScannerException of the Zebra (Symbol) EMDK for Android, a
// device SDK that no registry serves. It is compiled with the app, not part of it.
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {

	ScannerException(String message) {
		super(message);
	}
}
