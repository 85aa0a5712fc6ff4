/*
 * Bridges page calls to a TSL reader in BleManager slot 1, the index both connect and disconnect
 * use. findTagByEpc returns TslHandler's result for an inventory aimed at one EPC.
 */
package com.belronix.mobile.android.js;

import android.webkit.JavascriptInterface;

import com.belronix.mobile.android.bluetooth.BleManager;
import com.belronix.mobile.android.barcode.tsl.TslHandler;

public class TslReaderJsInterface {
    public static TslReaderJsInterface instance = null;

    public TslReaderJsInterface() {
        instance = this;
    }

    @JavascriptInterface
    public String connect(String name, String inventoryMode) {
        String errorMessage = BleManager.connectDevice(1, name);

        // Stored whatever connectDevice returned.
        TslHandler.inventoryMode = inventoryMode;
        return errorMessage;
    }

    @JavascriptInterface
    public void disconnect() {
        BleManager.disconnectDevice(1);
    }

    @JavascriptInterface
    public String findTagByEpc(String epc) {
        return TslHandler.startInventory(epc);
    }
}
