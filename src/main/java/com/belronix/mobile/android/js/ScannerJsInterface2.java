package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.urovo.UrovoScanner;

public class ScannerJsInterface2 {
    public static ScannerJsInterface2 instance = null;

    public ScannerJsInterface2() {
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
