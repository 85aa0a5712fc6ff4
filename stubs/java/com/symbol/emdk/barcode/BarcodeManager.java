// Stand-in for com.symbol.emdk.barcode.BarcodeManager of the Zebra (Symbol) EMDK for Android, a
// device SDK that no registry serves. It is compiled with the app, not part of it, and has the
// members the app calls (emdk/EmdkScanner). It lists the scanners set in EmdkDevice.
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeManager {

	/** For EMDKManager.getInstance (another package); the app does not call it. */
	public BarcodeManager() {
	}

	public List<ScannerInfo> getSupportedDevicesInfo() {
		List<ScannerInfo> list = new ArrayList<>();
		for (int i = 0; i < EmdkDevice.scanners.length; i++)
			list.add(new ScannerInfo(EmdkDevice.scanners[i], EmdkDevice.names[i], i == EmdkDevice.defaultIndex));
		return list;
	}

	public Scanner getDevice(ScannerInfo info) {
		return info.scanner;
	}
}
