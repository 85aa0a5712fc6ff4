// Stand-in for com.symbol.emdk.barcode.ScanDataCollection of the Zebra (Symbol) EMDK for Android, a
// device SDK that no registry serves. It is compiled with the app, not part of it, and has the
// members the app calls (emdk/EmdkScanner).
package com.symbol.emdk.barcode;

import java.util.ArrayList;

public class ScanDataCollection {

	public static class ScanData {
		private final String data;

		ScanData(String data) {
			this.data = data;
		}

		public String getData() {
			return data;
		}
	}

	private final ScannerResults result;
	private final ArrayList<ScanData> scanData = new ArrayList<>();

	ScanDataCollection(ScannerResults result, String data) {
		this.result = result;
		scanData.add(new ScanData(data));
	}

	public ScannerResults getResult() {
		return result;
	}

	public ArrayList<ScanData> getScanData() {
		return scanData;
	}
}
