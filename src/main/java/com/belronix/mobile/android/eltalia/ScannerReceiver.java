/*
 * Reacts to the reader service's broadcasts. On the connect action it switches the reader's
 * keyboard emulation to None and activates the reader. On the data action it forwards non-blank
 * Decoder_Data text to EltaLiaManager.sendBarcode. The ReaderManagerFacade obtained at
 * construction is kept until release.
 */
package com.belronix.mobile.android.eltalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltalia.barcode.settings.KeyboardSettings;
import com.eltalia.barcode.decoder.KeyboardEmulationType;
import com.eltalia.barcode.ReaderManagerFacade;
import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;

class ScannerReceiver extends BroadcastReceiver {
    private ReaderManagerFacade manager = null;

    public ScannerReceiver() {
        // Uses MainActivity.instance, so the activity must exist before a receiver is built.
        manager = ReaderManagerFacade.getInstance(MainActivity.instance);
    }

    public void release() {
        manager.release();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.eltalia.barcodebaseapi.SERVICE_CONNECTED")) {
            // turn off keyboard emulation so scans are delivered by broadcast, then activate the reader
            KeyboardSettings settings = new KeyboardSettings();
            // Query runs first so the settings object holds the reader's current values before
            // emulationType is overwritten and sent back.
            manager.query(settings);
            settings.emulationType = KeyboardEmulationType.None;
            manager.sendCommand(settings);
            manager.setActive(true);
        } else if (action.equals("com.eltalia.barcodebaseapi.PASS_DATA_2_APP")) {
            String barCodeData = intent.getStringExtra("Decoder_Data");

            // Blank or missing data is dropped, so an empty decode never reaches the app.
            if (!CommonUtils.isBlank(barCodeData))
                EltaLiaManager.sendBarcode(barCodeData);
        }
    }
}
