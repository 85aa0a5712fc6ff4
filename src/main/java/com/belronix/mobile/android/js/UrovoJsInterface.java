/*
 * JavaScript bridge to UrovoScanner: pages read its error message and open the scanner, getting
 * its result string back. closeScanner is unannotated, so only Java code can close it.
 */
package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.urovo.UrovoScanner;

public class UrovoJsInterface {
    public static UrovoJsInterface instance = null;

    public UrovoJsInterface() {
        instance = this;
    }

    @JavascriptInterface
    public String getInitStatus() {
        return UrovoScanner.errorMessage;
    }


    @JavascriptInterface
    public String openScanner() {
        return UrovoScanner.openScanner();
    }

    public void closeScanner() {
        UrovoScanner.closeScanner();
    }
}
