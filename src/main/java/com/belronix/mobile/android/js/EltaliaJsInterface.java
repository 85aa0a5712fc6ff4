/*
 * JavaScript bridge for the EltaLia scanner: pages call openScanner and get
 * EltaliaController.open's result, while release is Java-only.
 */
package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.hardware.eltalia.EltaliaController;

public class EltaliaJsInterface {
	
	public static EltaliaJsInterface instance = null;

	public EltaliaJsInterface() {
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
