// Stand-in for com.symbol.emdk.barcode.ScannerInfo of the Zebra (Symbol) EMDK for Android, a
// device SDK that no registry serves. It is compiled with the app, not part of it, and has the
// members the app calls (emdk/EmdkScanner).
package com.symbol.emdk.barcode;

public class ScannerInfo {

	final Scanner scanner;
	private final String friendlyName;
	private final boolean defaultScanner;

	ScannerInfo(Scanner scanner, String friendlyName, boolean defaultScanner) {
		this.scanner = scanner;
		this.friendlyName = friendlyName;
		this.defaultScanner = defaultScanner;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public boolean isDefaultScanner() {
		return defaultScanner;
	}
}
