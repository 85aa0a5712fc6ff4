package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.hardware.eltalia.EltaliaController;

public class ScannerJsInterface {
	
	public static ScannerJsInterface instance = null;

	public ScannerJsInterface() {
		instance = this;
	}

	@JavascriptInterface
	public String openScanner() {
		return EltaliaController.open();
	}

	public void release() {
		EltaliaController.close();
	}
	
}
