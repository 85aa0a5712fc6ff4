/*
 * JavaScript bridge for the Globcomm scanner: pages call openScanner, which returns
 * GlobcommController.open's result. release lacks the annotation, so only Java closes it.
 */
package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.hardware.globcomm.GlobcommController;

public class GlobcommJsInterface {
	
	public static GlobcommJsInterface instance = null;

	public GlobcommJsInterface() {
		instance = this;
	}

	@JavascriptInterface
	public String openScanner() {
		return GlobcommController.open();
	}

	public void release() {
		GlobcommController.close();
	}
	
}
