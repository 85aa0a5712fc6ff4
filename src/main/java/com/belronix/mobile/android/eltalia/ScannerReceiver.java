package com.belronix.mobile.android.eltalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltalia.barcode.settings.al;
import com.eltalia.barcode.decoder.KeyboardEmulationType;
import com.eltalia.barcode.e;
import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;

class ScannerReceiver extends BroadcastReceiver {
    private e manager = null;

    public ScannerReceiver() {
        manager = e.a(MainActivity.instance);
    }

    public void connect() {
        manager.a();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.eltalia.barcodebaseapi.SERVICE_CONNECTED")) {
            // turn off keyboard emulation so scans are delivered by broadcast, then activate the reader
            al settings = new al();
            manager.b(settings);
            settings.a = KeyboardEmulationType.None;
            manager.a(settings);
            manager.a(true);
        } else if (action.equals("com.eltalia.barcodebaseapi.PASS_DATA_2_APP")) {
            String barCodeData = intent.getStringExtra("Decoder_Data");

            if (!CommonUtils.isBlank(barCodeData))
                EltaLiaManager.sendBarcode(barCodeData);
        }
    }
}
