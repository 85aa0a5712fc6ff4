// Stand-in for com.symbol.emdk.barcode.ScannerResults of the Zebra (Symbol) EMDK for Android, a
// device SDK that no registry serves. It is compiled with the app, not part of it, and has the
// members the app calls (emdk/EmdkScanner).
package com.symbol.emdk.barcode;

public enum ScannerResults {
	SUCCESS
}
