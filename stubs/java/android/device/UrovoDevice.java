// Not part of any SDK: the control of the stand-in android.device.ScanManager (Urovo scan engine),
// for tests and the start runner to act as the device.
package android.device;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class UrovoDevice {

	/** Parameter id of the action the decoded barcodes are broadcast under. */
	public static final int DECODE_ACTION = 200000;
	static final String DEFAULT_ACTION = "android.intent.ACTION_DECODE_DATA";

	static final Map<Integer, String> parameters = new HashMap<>();
	static int outputMode = 0;
	static boolean open = false;

	private UrovoDevice() {
	}

	/** Sets a device parameter, e.g. DECODE_ACTION; null clears it. */
	public static void setParameter(int id, String value) {
		if (value == null)
			parameters.remove(id);
		else
			parameters.put(id, value);
	}

	/**
	 * The trigger is pressed over a barcode holding text. When the scanner is open and in output
	 * mode 0, the device broadcasts it (extras "barcode" byte[] and "length" int) under the
	 * configured decode action, or the default one. Returns whether it was broadcast.
	 */
	public static boolean scan(String text) {
		if (!open || outputMode != 0)
			return false;
		String action = parameters.get(DECODE_ACTION);
		byte[] barcode = text.getBytes();
		Intent intent = new Intent(action == null || action.isEmpty() ? DEFAULT_ACTION : action);
		intent.putExtra("barcode", barcode);
		intent.putExtra("length", barcode.length);
		ActivityThread.currentApplication().sendBroadcast(intent);
		return true;
	}
}
