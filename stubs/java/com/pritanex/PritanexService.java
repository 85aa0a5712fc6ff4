package com.pritanex;

import android.os.Parcel;
import android.os.RemoteException;

/*
 * Stand-in for the vendor's reader service: the other app on the device that the SDK binds as
 * com.pritanex/com.pritanex.PritanexService (action com.pritanex.android.IPritanexService). This
 * is its binder, written from the SDK's calls. Hand it to Robolectric with
 * shadowOf(application).setComponentNameAndServiceForBindService(component, service).
 * It keeps the callback the SDK registers, opens and closes the reader on startScan and stopScan,
 * reports the trigger button through pressTrigger and releaseTrigger, and answers scanTag with the
 * card it was given by presentCard, or with a timeout when none was given.
 * It lives in com.pritanex because ReplyExtras, the out parameter of scanTag, is package-private.
 */
public class PritanexService extends ScannerService.Stub {
    private final String serialNumber;
    private final String model;
    private final String firmwareVersion;
    private volatile ScannerCallback callback;
    private volatile boolean open;
    private volatile byte[] cardId;
    private volatile int cardType;

    public PritanexService(String serialNumber, String model, String firmwareVersion) {
        this.serialNumber = serialNumber;
        this.model = model;
        this.firmwareVersion = firmwareVersion;
    }

    public String registerCallback(long key, String clientId, ScannerCallback callback) {
        this.callback = callback;
        return firmwareVersion;
    }

    // The stand-in has no beeper to switch.
    public void setBeep(long key, boolean value) {
    }

    public void startScan(long key) throws RemoteException {
        open = true;
        callback.notifyOpened(serialNumber, model, 1);
    }

    public void stopScan(long key) throws RemoteException {
        open = false;
        callback.notifyClosed();
    }

    /**
     * A closed reader answers with the not-connected exception by name, the first one RfidReader.scan
     * checks.
     */
    public void scanTag(long key, ReplyExtras result, boolean triggerable) throws RemoteException {
        if (!open) {
            Parcel reply = Parcel.obtain();
            try {
                reply.writeString(ScannerNotConnectedException.class.getName());
                reply.writeString("no exception");
                reply.writeString("reader not open");
                reply.setDataPosition(0);
                result.readFromParcel(reply);
            } finally {
                reply.recycle();
            }
        } else if (cardId == null) {
            callback.notifyTimeout();
        } else {
            callback.onTagRead(cardId, cardType);
        }
    }

    /** Puts a card on the reader; every later scanTag reads it. */
    public void presentCard(byte[] id, int tagType) {
        cardType = tagType;
        cardId = id;
    }

    public void pressTrigger() throws RemoteException {
        callback.notifyStateChanged(true);
    }

    public void releaseTrigger() throws RemoteException {
        callback.notifyStateChanged(false);
    }
}
