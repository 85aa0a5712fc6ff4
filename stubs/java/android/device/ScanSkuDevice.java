// Not part of any SDK: the control of the stand-in android.device.ScanDevice, for tests and the
// start runner to act as the device.
package android.device;

import android.app.ActivityThread;
import android.content.Intent;

public final class ScanSkuDevice {

	static final String ACTION = "scan.rcv.message";

	static int outScanMode = 0;
	static boolean open = false;

	private ScanSkuDevice() {
	}

	/**
	 * The trigger is pressed over a barcode holding text. When the scanner is open and in mode 0,
	 * the device broadcasts it under "scan.rcv.message" (extras "barocode" byte[] and "length"
	 * int). Returns whether it was broadcast.
	 */
	public static boolean scan(String text) {
		if (!open || outScanMode != 0)
			return false;
		byte[] barcode = text.getBytes();
		Intent intent = new Intent(ACTION);
		intent.putExtra("barocode", barcode);
		intent.putExtra("length", barcode.length);
		ActivityThread.currentApplication().sendBroadcast(intent);
		return true;
	}
}
