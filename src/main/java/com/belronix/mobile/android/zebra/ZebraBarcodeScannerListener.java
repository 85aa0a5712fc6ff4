/*
 * Receives Zebra scanner SDK callbacks and turns each into a Handler message with a numeric code:
 * 1 appeared, 2 disappeared, 3 connected, 4 disconnected, 10 barcode data. handleMessage then
 * dispatches the message to MainActivity under source "zebra". Posting through the Handler moves
 * that dispatch onto the thread of the looper this handler is bound to.
 */
package com.belronix.mobile.android.zebra;

import android.os.Handler;
import android.os.Message;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;
import com.zebra.bluetooth.ScannerInfo;
import com.zebra.bluetooth.ScannerListener;

public class ZebraBarcodeScannerListener extends Handler implements ScannerListener {

	@Override
	public void onScannerDisappeared(int eventId) {
		DeviceUtils.writeLog("ZebraBarcodeScannerListener", "disappear");
		postResult(2, "disappear");
	}

	/**
	 * ZebraScannerConnectTask also calls this with codes 3 and 5, so connect results arrive here
	 * alongside SDK events.
	 */
	public void postResult(int resultCode, String message) {
		Message msg = new Message();
		msg.what = resultCode;
		msg.obj = message;
		sendMessage(msg);
	}
	
	@Override
	public void onScannerAppeared(ScannerInfo scanner) {
		DeviceUtils.writeLog("ZebraBarcodeScannerListener", "appear");
		postResult(1, "appeared");
	}

	@Override
	public void onScannerUpdated(ScannerInfo scannerInf, ScannerInfo newScannerInfo) {
		DeviceUtils.writeLog("ZebraBarcodeScannerListener", "aux");
	}
	
 	@Override
	public void onDataReceived(byte[] charBuffer, int length, int dataType) {
 		DeviceUtils.writeLog("ZebraBarcodeScannerListener", "barcode");
 		// Decodes the whole buffer with the platform default charset.
 		postResult(10, new String(charBuffer));
	}
 	
	@Override
	public void onSessionTerminated(int eventId) {
		DeviceUtils.writeLog("ZebraBarcodeScannerListener", "terminated");
		postResult(4, "disconnected");
	}

	@Override
	public void onSessionEstablished(ScannerInfo scannerInf) {
		DeviceUtils.writeLog("ZebraBarcodeScannerListener", "connected");
		postResult(3, "connected");
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			String type;
			String tag;
			String data;
			// Every code except 10 is dispatched as a status, with the code as its tag.
			if(msg.what != 10) {
				type = "status";
				tag = CommonUtils.longToString(msg.what);
				data = (String)msg.obj;		
			} else {
				type = "barcode";
				tag = CommonUtils.longToString(msg.what);
				// Only barcode data is upper-cased through normalizeUpper; status texts go out
				// unchanged.
				data = CommonUtils.normalizeUpper((String)msg.obj);
			}
			MainActivity.dispatchNativeData("zebra", type, tag, data, false);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Dispatch errors are reported as status code 5, the same code the connect task uses
			// for failures.
			MainActivity.dispatchNativeData("zebra", "status", CommonUtils.longToString(5L), "zebra error:" + ex.getMessage(), false);
		}	
	}
}
