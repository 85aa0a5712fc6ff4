// Stand-in for com.symbol.emdk.barcode.StatusData of the Zebra (Symbol) EMDK for Android, a device
// SDK that no registry serves. It is compiled with the app, not part of it, and has the members the
// app calls (emdk/EmdkScanner).
package com.symbol.emdk.barcode;

public class StatusData {

	public enum ScannerStates {
		IDLE, WAITING, SCANNING, DISABLED
	}

	private final ScannerStates state;

	StatusData(ScannerStates state) {
		this.state = state;
	}

	public ScannerStates getState() {
		return state;
	}
}
