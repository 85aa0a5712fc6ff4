/*
 * Gives WebView JavaScript connect, disconnect and paired-device listing calls that forward to
 * BleManager. The constructor publishes the newest object through the static instance field.
 */
package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.bluetooth.BleManager;
import com.belronix.mobile.android.util.CommonUtils;

import org.json.JSONException;

public class BluetoothJsInterface {

	public static BluetoothJsInterface instance = null;

	public BluetoothJsInterface() {
		instance = this;
	}

	@JavascriptInterface
	public String connect(String macAddress) {
		// Index 0 is also passed to disconnectDevice, so JavaScript always works with that one
		// index.
		return BleManager.connectDevice(0, macAddress);
	}

	@JavascriptInterface
	public void disconnect() {
		BleManager.disconnectDevice(0);
	}

	@JavascriptInterface
	public String getPairedDevices() throws JSONException {
		return CommonUtils.toStringOrNull(BleManager.getBondedDevicesJson());
	}

}
