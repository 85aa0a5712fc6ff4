// Stand-in for android.device.ScanDevice, the scanner class in the system image of the handhelds
// the app calls "ScanSKU" (no registry serves it). It is compiled with the app, not part of it.
// It has the members the app calls (barcode/scansku/ScanSkuHandler, ScanSkuReceiver); each
// instance is a handle to the one scanner of the device, whose state is in ScanSkuDevice.
// Act as the device with ScanSkuDevice.scan(text).
package android.device;

public class ScanDevice {

	public ScanDevice() {
	}

	/** 0 sends each scanned barcode as a broadcast; any other mode does not. */
	public void setOutScanMode(int mode) {
		ScanSkuDevice.outScanMode = mode;
	}

	public void openScan() {
		ScanSkuDevice.open = true;
	}

	/** A scan ends with its broadcast in this stand-in, so no scan is left running to stop. */
	public void stopScan() {
	}

	public void closeScan() {
		ScanSkuDevice.open = false;
	}
}
