/*
 * Binder callback that hands scanned data over as one string.
 */
package com.eltalia.barcodebase;

import android.os.IInterface;
import android.os.RemoteException;

public interface BarcodeCallback extends IInterface {
    void onBarcode(String data) throws RemoteException;
}
