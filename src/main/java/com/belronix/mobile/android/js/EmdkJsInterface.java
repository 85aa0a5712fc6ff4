/*
 * Lets WebView JavaScript list scanners, reopen one by index, and read the default index and init
 * error, all through EmdkController. The constructor stores this object in the static instance
 * field.
 */
package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.emdk.EmdkController;
import com.belronix.mobile.android.util.CommonUtils;

public class EmdkJsInterface {

	public static EmdkJsInterface instance = null;

	public EmdkJsInterface() {
		instance = this;
	}

	@JavascriptInterface
	public String getScannerList() {
		// This call and getDefaultScanner read EmdkController.scannerInstance directly, so it must
		// be set before JavaScript calls them.
		return CommonUtils.toStringOrNull(EmdkController.scannerInstance.deviceNameList);
	}
	
	@JavascriptInterface
	public void reconnectScanner(int index) {
		// Retry once if the first attempt fails
		if (!EmdkController.openScanner(index)) {
			// The retry's result is dropped and the method returns nothing, so JavaScript cannot
			// tell if the second attempt worked.
			EmdkController.openScanner(index);
		}
		
	}
	
	@JavascriptInterface
	public int getDefaultScanner() {
		return EmdkController.scannerInstance.defaultScannerIndex;
	}
	
	@JavascriptInterface
	public String getInitStatus() {
		return EmdkController.initError;
	}
	
	public void release() {
		EmdkController.shutdown();
	}
	
}
