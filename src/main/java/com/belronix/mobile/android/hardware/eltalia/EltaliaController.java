package com.belronix.mobile.android.hardware.eltalia;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.eltalia.EltaLiaManager;

/**
 * Opens and closes the EltaLia scanner for the "EltaLia" page object: EltaLiaManager registers the
 * receiver that binds the barcode service and receives its scans. It registers on the UI thread, where the
 * service connection is delivered, so the receiver is there before the service can announce itself.
 */
public class EltaliaController {

	public static String open() {
		MainActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				EltaLiaManager.unregister();
				EltaLiaManager.register();
			}
		});
		return "Ok";
	}

	public static void close() {
		EltaLiaManager.unregister();
	}
}
