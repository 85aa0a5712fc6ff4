/*
 * Exposes Bluemaestro device reads and BLE scan controls to WebView JavaScript by forwarding to
 * EnvMonitorService and BleScanner. Each construction stores itself in the static instance field.
 */
package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.ble.BleScanner;
import com.belronix.mobile.android.service.EnvMonitorService;
import com.belronix.mobile.android.util.CommonUtils;

public class BlueMaestroJsInterface {
	public static BlueMaestroJsInterface instance = null;

	public BlueMaestroJsInterface() {
		instance = this;
	}

	@JavascriptInterface
	public String readAllDevice() {
		// At an interval of 10 or more (e.g. 10), this stops the monitor and returns an empty
		// string. Below that (e.g. 9), it returns the loaded devices.
		if (EnvMonitorService.pollInterval >= 10) {
			EnvMonitorService.stopMonitor();
			return "";
		}
		else {
			return CommonUtils.toStringOrNull(EnvMonitorService.loadDevices());
		}
	}
	
	@JavascriptInterface
	public void startScan() {
		BleScanner.start();
	}
	
	@JavascriptInterface
	public void stopScan() {
		BleScanner.stop();
	}
	
	@JavascriptInterface
	public boolean isScanning() {
		return BleScanner.isScanning();
	}
	
}
