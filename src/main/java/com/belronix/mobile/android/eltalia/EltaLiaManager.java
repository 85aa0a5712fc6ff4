/*
 * Carries barcode broadcasts from the Eltalia reader service to the app. register creates the
 * singleton handler and a ScannerReceiver for the two service actions. The receiver hands decoded
 * text to sendBarcode, which posts it as a message. handleMessage then trims trailing newlines,
 * normalizes the text with CommonUtils.normalizeUpper and dispatches it to MainActivity.
 * unregister detaches the receiver and releases its reader.
 */
package com.belronix.mobile.android.eltalia;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;

public class EltaLiaManager extends Handler {
	/**
	 * Only one receiver is held; unregister uses this reference to detach it.
	 */
	private static ScannerReceiver receiver = null;

	private static EltaLiaManager instance = null;

	private EltaLiaManager() {

	}

	public static void register() {
		if (instance == null) {
			instance = new EltaLiaManager();
		}
		receiver = new ScannerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.eltalia.barcodebaseapi.SERVICE_CONNECTED");
		filter.addAction("com.eltalia.barcodebaseapi.PASS_DATA_2_APP");
		// MainActivity.instance must already be set, because registration and the receiver's
		// reader lookup both use it.
		MainActivity.instance.registerReceiver(receiver, filter);
	}


	protected static void sendBarcode(String str) {
		final Message msg = new Message();
		// 100 is the only message code that handleMessage acts on.
		msg.what = 100;
		msg.obj = str;
		// Needs register to have run first; until then instance is null.
		instance.sendMessage(msg);
	}

	public static void unregister() {
		if (instance == null) {
			return ;
		}
		
		if (receiver != null) {
			try {
				// Unregister and release failures are swallowed, so the receiver is still cleared.
				MainActivity.instance.unregisterReceiver(receiver);
				receiver.release();
			} catch (Exception e) {
			}
			receiver = null;
			}

	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (msg.what == 100) {
				MainActivity.dispatchNativeData("eltalia", "barcode", "",
						CommonUtils.normalizeUpper(CommonUtils
								.trimTrailingNewlines((String) msg.obj)), false);
			}
		} catch (Exception ex) {
			// Any error is logged and also reported to MainActivity as status -1 with its message.
			DeviceUtils.writeLog("eltalia", "eltalia error:"
					+ ex.getMessage());
			MainActivity.dispatchNativeData("eltalia", "status", "-1",
					"scan error:" + ex.getMessage(), false);
		}
	}
}
