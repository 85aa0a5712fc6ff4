/*
 * Holds the single EmdkScanner and the init error that the emdk classes share. init checks that
 * the EMDK classes can be loaded and then builds the scanner. openScanner initializes lazily,
 * closes any open scanner and opens the requested index. Each failure is reported to MainActivity
 * as an emdk status with a negative code: -1 for an init error, -3 for a close error, -4 for an
 * open error and -5 for an exception. shutdown does nothing once an init error is recorded.
 */
package com.belronix.mobile.android.emdk;

import android.content.Context;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;

public class EmdkController {
	public static EmdkScanner scannerInstance = null;
	public static String initError = null;

	public static void shutdown() {
		if (!CommonUtils.isBlank(initError))
			return;
		if (scannerInstance != null) {
			scannerInstance.closeScanner();
			scannerInstance.release();
			scannerInstance = null;
		}
	}

	public static void init(Context context) {
		initError = null;

		try {
			// Passing false only checks that the class can be loaded; its static initializer is
			// not run.
			Class.forName("com.symbol.emdk.EMDKManager", false,
					context.getClassLoader());
		} catch (Throwable e) {
			initError = "Not a Symbol device or EMDk not installed."
					+ e.getMessage();
			return;
		}

		try {
			// The constructor can set initError itself when the EMDKManager request fails, so
			// reaching the next line does not mean init succeeded.
			scannerInstance = new EmdkScanner(context);
		} catch (Throwable ex) {
			initError = "Emdk init exception:"
					+ CommonUtils.stackTraceToString(ex);
		}
	}

	public static boolean openScanner(int deviceIndex) {
		try {
			String scanError;
			// init is retried only while no error is recorded; after a failure, every call reports
			// the stored error instead.
			if (scannerInstance == null && CommonUtils.isBlank(initError))
				init(MainActivity.instance);
			if (!CommonUtils.isBlank(initError)) {
				MainActivity.dispatchNativeData("emdk", "status",
						CommonUtils.longToString(-1), initError, false);
				return false;
			}
			// A close error is reported as -3 but does not stop the open attempt.
			scanError = scannerInstance.closeScanner();
			if (!CommonUtils.isBlank(scanError))
				MainActivity.dispatchNativeData("emdk", "status",
						CommonUtils.longToString(-3), scanError, false);

			// A null result can also mean the open was deferred until EMDK finishes opening, so
			// true does not guarantee an open scanner.
			scanError = scannerInstance.openScanner(deviceIndex);
			if (!CommonUtils.isBlank(scanError)) {
				MainActivity.dispatchNativeData("emdk", "status",
						CommonUtils.longToString(-4), scanError, false);
				return false;
			}
			return true;
		} catch (Exception ex) {
			MainActivity.dispatchNativeData("emdk", "status",
					CommonUtils.longToString(-5), ex.getMessage(),
					false);
		}
		return false;
	}
}
