/*
 * Runs ZebraBarcodeScanner.connectScanner with params[0] and params[1] off the main thread and
 * reports its outcome through the scanner listener.
 */
package com.belronix.mobile.android.zebra;

import android.os.AsyncTask;

import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;

class ZebraScannerConnectTask extends AsyncTask<String, Void, String> {
	
	@Override
	protected String doInBackground(String... params) {
		try {
			return ZebraBarcodeScanner.connectScanner(params[0], params[1]);
		} catch (Exception ex) {
			String err = CommonUtils.errorMessage(ex);
			DeviceUtils.writeLog("ZebraRfidReader", "connect exception:" + err);
			ZebraBarcodeScanner.listener.postResult(5, "connect exception:" + err);
			return err;
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}

	@Override
	protected void onPostExecute(String result) {
		// connectScanner returns the scanner id on success, so text that parses to a positive
		// number posts code 3. Texts such as "Invalid scanner name" do not, and are posted as code
		// 5 with the text itself.
		if(CommonUtils.parseIntOrZero(result) > 0) {
			ZebraBarcodeScanner.listener.postResult(3, "connected ok");
		} else {
			ZebraBarcodeScanner.listener.postResult(5, result);
		}
	}
}
