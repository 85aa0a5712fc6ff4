// Stand-in for android.device.ScanManager, the scan engine class that Urovo handhelds carry in
// their system image (no registry serves it). It is compiled with the app, not part of it.
// It has the members the app calls (urovo/UrovoBarcodeHandler, UrovoBarcodeReceiver); each
// instance is a handle to the one scan engine of the device, whose state is in UrovoDevice.
// Act as the device with UrovoDevice.scan(text).
package android.device;

public class ScanManager {

	public ScanManager() {
	}

	/** 0 sends each decoded barcode as a broadcast; any other mode does not. */
	public void switchOutputMode(int mode) {
		UrovoDevice.outputMode = mode;
	}

	/** The values of the given parameter ids; "" for a parameter that is not set. */
	public String[] getParameterString(int[] ids) {
		String[] values = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			String value = UrovoDevice.parameters.get(ids[i]);
			values[i] = value == null ? "" : value;
		}
		return values;
	}

	public void openScanner() {
		UrovoDevice.open = true;
	}

	/** A decode ends with its broadcast in this stand-in, so no decode is left running to stop. */
	public void stopDecode() {
	}

	public void closeScanner() {
		UrovoDevice.open = false;
	}
}
