/*
 * JavaScript bridge to ScanSkuControl: pages read its error message and open the scanner, getting
 * its result string. release is unannotated, so only Java code closes it.
 */
package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.barcode.scansku.ScanSkuControl;

public class ScanSkuJsInterface {

	public static ScanSkuJsInterface instance = null;

	public ScanSkuJsInterface() {
		instance = this;
	}
	
	@JavascriptInterface
	public String getInitStatus() {
		return ScanSkuControl.errorMessage;
	}

	@JavascriptInterface
	public String openScanner() {
		return ScanSkuControl.open();
	}

	public void release() {
		ScanSkuControl.close();
	}

	
}
