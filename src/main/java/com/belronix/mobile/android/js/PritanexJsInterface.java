/*
 * Exposes the Pritanex scanner's open call and error message to WebView JavaScript. Construction
 * publishes the object through the static instance field.
 */
package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.barcode.pritanex.PritanexScanner;

public class PritanexJsInterface {
	
	public static PritanexJsInterface instance = null;

	public PritanexJsInterface() {
		instance = this;
	}
	
	@JavascriptInterface
	public String reconnectScanner() {
		return PritanexScanner.open();		
	}
	
	@JavascriptInterface
	public String getInitStatus() {
		return PritanexScanner.errorMessage;
	}

	/**
	 * Without the annotation, JavaScript cannot close the scanner.
	 */
	public void release() {
		PritanexScanner.close();
	}
	
}
