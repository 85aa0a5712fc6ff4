/*
 * Pre-Lollipop LE scan callback that passes each advertisement, with its signal strength and raw
 * record, to BleScanner.addDevice on the UI thread.
 */
package com.belronix.mobile.android.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.belronix.mobile.android.MainActivity;

class BleLeScanCallback implements BluetoothAdapter.LeScanCallback {

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        // Posting to the UI thread keeps addDevice and the listener it calls on the main thread,
        // the same as the Lollipop callback path.
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BleScanner.addDevice(device, rssi, scanRecord);
            }
        });
    }

}
