// Not part of any SDK: the control of the stand-in Zebra (Symbol) EMDK, for tests and the start
// runner to act as the device: which scanners it has, and scanning a barcode.
package com.symbol.emdk.barcode;

public final class EmdkDevice {

	static String[] names;
	static Scanner[] scanners;
	static int defaultIndex;

	static {
		setScanners(0, "Internal Imager");
	}

	private EmdkDevice() {
	}

	/**
	 * Gives the device these scanners, by friendly name, in place of the ones it had; defaultIndex
	 * names the default one (-1 for none). A BarcodeManager lists them when asked.
	 */
	public static void setScanners(int defaultIndex, String... friendlyNames) {
		Scanner[] newScanners = new Scanner[friendlyNames.length];
		for (int i = 0; i < newScanners.length; i++)
			newScanners[i] = new Scanner();
		EmdkDevice.names = friendlyNames.clone();
		EmdkDevice.scanners = newScanners;
		EmdkDevice.defaultIndex = defaultIndex;
	}

	/**
	 * The trigger is pressed over a barcode holding text: the first enabled scanner with a pending
	 * read reads it (status SCANNING, the data, then IDLE). Returns whether one read it.
	 */
	public static boolean scan(String text) {
		for (Scanner scanner : scanners) {
			if (scanner.isEnabled() && scanner.trigger(text))
				return true;
		}
		return false;
	}
}
