package com.belronix.mobile.android.hardware.eltalia;

import com.belronix.mobile.android.eltalia.EltaLiaManager;

/**
 * Opens and closes the EltaLia scanner for the "EltaLia" page object: EltaLiaManager registers the
 * receiver that binds the barcode service and receives its scans.
 */
public class EltaliaController {

	public static String open() {
		EltaLiaManager.unregister();
		EltaLiaManager.register();
		return "Ok";
	}

	public static void close() {
		EltaLiaManager.unregister();
	}
}
