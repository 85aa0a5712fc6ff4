/*
 * Singleton entry point for tag reads. scan() asks the bound scanner service to read a tag and
 * turns the reply into exceptions. The static fire methods are called by the service callback in
 * ScannerServiceConnector and fan connection events and tag data out to registered
 * ConnectionListeners. Listeners are held weakly, so a caller must keep its own reference or it
 * stops getting events, and each event reaches each listener on a separate thread.
 */
package com.pritanex;

import android.os.DeadObjectException;
import android.os.RemoteException;

public class RfidReader {
    private static WeakListenerList<ConnectionListener> listeners = new WeakListenerList<>();
    private static RfidReader instance = new RfidReader();

    /**
     * Maps the numeric tag type passed with onData to a display name.
     */
    public static final class TagType {
        public static final String tagTypeName(int tagType) {
            // Codes 0 to 30 and 32 to 35 have names; 31, negative values and anything above 35
            // fall to UNKNOWN.
            switch (tagType) {
                case 0:
                    return "iCLASS";
                case 1:
                    return "Mifare";
                case 2:
                    return "Mifare 4k";
                case 3:
                    return "Mifare UL";
                case 4:
                    return "Mifare Prox";
                case 5:
                    return "SLE55RXX";
                case 6:
                    return "SLE66CL160S";
                case 7:
                    return "ICODE";
                case 8:
                    return "ICODESLI";
                case 9:
                    return "TAGIT";
                case 10:
                    return "TAGITHFI";
                case 11:
                    return "ICODEEPC";
                case 12:
                    return "ICODEUID";
                case 13:
                    return "ISO15693";
                case 14:
                    return "LRI512";
                case 15:
                    return "SRF55VXXP";
                case 16:
                    return "SRF55VXXS";
                case 17:
                    return "TEMPSENSE";
                case 18:
                    return "SR176";
                case 19:
                    return "FELICA";
                case 20:
                    return "EM4X02";
                case 21:
                    return "EM4X05";
                case 22:
                    return "EM4X50";
                case 23:
                    return "HITAG1";
                case 24:
                    return "HITAG2";
                case 25:
                    return "Q5";
                case 26:
                    return "HIDPROX";
                case 27:
                    return "ISO14443A";
                case 28:
                    return "ISO14443B";
                case 29:
                    return "ISO14443C";
                case 30:
                    return "ICLASS_PROGRAMMED_ID";
                case 32:
                    return "UHF";
                case 33:
                    return "DESFIRE";
                case 34:
                    return "HDX";
                case 35:
                    return "FDX-B";
                default:
                    return "UNKNOWN";
            }
        }
    }

    private RfidReader() {
    }

    public static RfidReader getInstance() {
        return instance;
    }

    /**
     * Called from the service callback's onTagRead. The same array object is handed to every
     * listener, so one listener changing it affects what the others see.
     */
    static void fireData(final byte[] data, final int type) {
        listeners.dispatch(new WeakListenerList.Consumer<ConnectionListener>() {
            public void accept(ConnectionListener t) {
                t.onData(data, type);
            }
        });
    }

    /**
     * Fired by the service's notifyStart, not by a connect callback of that name.
     */
    static void fireConnected() {
        listeners.dispatch(new WeakListenerList.Consumer<ConnectionListener>() {
            public void accept(ConnectionListener t) {
                t.onConnected();
            }
        });
    }

    /**
     * Fired by the service's notifyTimeout.
     */
    static void fireDisconnected() {
        listeners.dispatch(new WeakListenerList.Consumer<ConnectionListener>() {
            public void accept(ConnectionListener t) {
                t.onDisconnected();
            }
        });
    }

    /**
     * Fired by the service's notifyStop.
     */
    static void fireError() {
        listeners.dispatch(new WeakListenerList.Consumer<ConnectionListener>() {
            public void accept(ConnectionListener t) {
                t.onError();
            }
        });
    }

    /**
     * Blocks in getService, which throws on the main thread and waits up to ten seconds for a
     * binding, then passes the session key and trigger flag with a reply object the service fills.
     * The reply checks run in a fixed order, so when several conditions hold, the first check that
     * throws decides the exception.
     */
    public void scan(boolean triggerable) throws ScannerNotConnectedException, GeneralPritanexException, UnsupportedException, AccessDeniedException {
        ReplyExtras reply = new ReplyExtras();
        try {
            ScannerServiceConnector.getService().scanTag(Pritanex.getSessionKey(), reply, triggerable);
        } catch (DeadObjectException e) {
            // DeadObjectException extends RemoteException, so its handler must stay before the
            // generic one. The service is gone, so the scanner is not connected.
            throw new ScannerNotConnectedException();
        } catch (RemoteException e) {
            // Any other remote failure becomes the unchecked DriverNotOpenException, which the
            // throws clause does not list.
            throw new DriverNotOpenException();
        }
        reply.throwIfNotConnected();
        reply.throwIfGeneral();
        reply.throwIfUnsupported();
        reply.throwIfAccessDenied();
    }

    public void addListener(ConnectionListener listener) {
        // Adding a listener that is already present moves it to the end instead of duplicating it;
        // only a weak reference is kept.
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        // Matches by identity, not equals.
        listeners.remove(listener);
    }
}
