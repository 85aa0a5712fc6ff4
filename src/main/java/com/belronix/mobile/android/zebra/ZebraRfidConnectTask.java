/*
 * Runs ZebraRfidReader.connectReader for params[0] on a background thread and posts the returned
 * text as code 100 on completion. An exception is posted twice: once with a prefix from the
 * background thread, then plain from onPostExecute.
 */
package com.belronix.mobile.android.zebra;

import android.os.AsyncTask;

import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.util.CommonUtils;

class ZebraRfidConnectTask extends AsyncTask<String, Void, String> {
	
	@Override
	protected String doInBackground(String... params) {
		try {
			return ZebraRfidReader.connectReader(params[0]);
		} catch (Exception ex) {
			String err = CommonUtils.errorMessage(ex);
			DeviceUtils.writeLog("ZebraRfidReader", "connect exception:" + err);
			ZebraRfidReader.eventHandler.postResult(100, "connect exception:" + err);
			return err;
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}

	@Override
	protected void onPostExecute(String result) {
		ZebraRfidReader.eventHandler.postResult(100, result);
	}
}
