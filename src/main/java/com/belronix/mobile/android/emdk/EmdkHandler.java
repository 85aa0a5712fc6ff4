/*
 * Moves scanner events onto the thread that created the handler and dispatches them to
 * MainActivity. Code 10 carries barcode text, which is passed through normalizeUpper. Any other
 * code is sent as an emdk status, with the code as its value and the text as its message. Errors
 * while dispatching are reported as status -2.
 */
package com.belronix.mobile.android.emdk;

import android.os.Handler;
import android.os.Message;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;

class EmdkHandler extends Handler {

	protected EmdkHandler() {

	}

	@Override
	public void handleMessage(Message msg) {
		try {
			String str;
			if (msg.what != 10) {
				str = (String) msg.obj;
				MainActivity.dispatchNativeData("emdk", "status",
						CommonUtils.longToString(msg.what), str, false);
			} else {
				MainActivity.dispatchNativeData("emdk", "barcode", "",
						CommonUtils
								.normalizeUpper((String) msg.obj),
						false);
			}
		} catch (Exception ex) {
			MainActivity.dispatchNativeData("emdk", "status",
					CommonUtils.longToString(-2), ex.getMessage(),
					false);
		}
	}

	/**
	 * Posts asynchronously, so EMDK callbacks return without waiting for the dispatch.
	 */
	public void sendScanMessage(int what, String text) {
		final Message msg = new Message();
		msg.what = what;
		msg.obj = text;
		sendMessage(msg);
	}
}
