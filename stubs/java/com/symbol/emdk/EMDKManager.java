// Stand-in for com.symbol.emdk.EMDKManager of the Zebra (Symbol) EMDK for Android, a device SDK
// that no registry serves. It is compiled with the app, not part of it, and has the members the
// app calls (emdk/EmdkScanner). The device's scanners are set and triggered through
// com.symbol.emdk.barcode.EmdkDevice.
package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {

	public interface EMDKListener {
		void onOpened(EMDKManager emdkManager);

		void onClosed();
	}

	public enum FEATURE_TYPE {
		BARCODE
	}

	private BarcodeManager barcodeManager;
	private boolean released = false;

	private EMDKManager() {
	}

	/** Opens the EMDK: the manager comes later, on the main thread, through listener.onOpened. */
	public static EMDKResults getEMDKManager(Context context, final EMDKListener listener) {
		if (context == null || listener == null)
			return new EMDKResults(EMDKResults.STATUS_CODE.NULL_POINTER, "context and listener are required");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onOpened(new EMDKManager());
			}
		});
		return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS, "");
	}

	/** The manager of a feature; null once this EMDKManager is released. */
	public Object getInstance(FEATURE_TYPE feature) {
		if (released)
			return null;
		if (barcodeManager == null)
			barcodeManager = new BarcodeManager();
		return barcodeManager;
	}

	public void release() {
		released = true;
		barcodeManager = null;
	}
}
