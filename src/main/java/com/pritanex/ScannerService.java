/*
 * Defines the binder protocol between a scanner client and the scanner service. On the client
 * side, Proxy writes the interface token, the session key and the arguments into a parcel, sends
 * it with the transaction code and reads back the exception header and any result. On the service
 * side, Stub.onTransact reads those values back in the same order and calls the abstract command
 * methods that subclasses implement. The TRANSACTION_ constants are the contract both sides share,
 * and asInterface decides whether calls cross a process or go straight to a local Stub.
 */
package com.pritanex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Commands to the scanner service, carried over binder under the descriptor
 * "com.pritanex.android.IPritanexService", the action the connector binds with. Every call carries
 * the session key first and waits for the service's reply.
 */
interface ScannerService extends IInterface {
    /**
     * Registers the callback for clientId and returns the firmware version.
     */
    public String registerCallback(long key, String clientId, ScannerCallback callback) throws RemoteException ;
    public void setBeep(long key, boolean value) throws RemoteException ;
    public void startScan(long key) throws RemoteException ;
    public void stopScan(long key) throws RemoteException ;
    /**
     * result is an out parameter: the service fills in the names of the exceptions to rethrow, and
     * reading it back rethrows the runtime ones at once.
     */
    public void scanTag(long key, ReplyExtras result, boolean triggerable) throws RemoteException ;

    /**
     * Service side: subclasses implement the commands, and onTransact unpacks each parcel.
     */
    public static abstract class Stub extends Binder implements ScannerService {
        /**
         * Proxy writes this as the interface token of every call, and each case checks it with
         * enforceInterface. The constructor also registers it with attachInterface, so changing it
         * on only one side breaks every call.
         */
        static final String DESCRIPTOR = "com.pritanex.android.IPritanexService";

        /**
         * Client side, used when the service lives in another process. Each method writes the
         * token, then its arguments in the order the matching case reads them.
         */
        private static class Proxy implements ScannerService {
            /**
             * The service's binder. Each call goes through it with transact, and asBinder returns
             * it.
             */
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            public IBinder asBinder() {
                return remote;
            }
            public String registerCallback(long key, String clientId, ScannerCallback callback) throws RemoteException {
                // Both parcels come from the platform pool. The finally block recycles them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(key);
                    data.writeString(clientId);
                    // A null callback is written as a null binder, so the parcel layout is the
                    // same in both cases.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call two-way, so transact blocks until the service has
                    // filled reply.
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // The exception header comes before the result, so it must be read first. It
                    // rethrows any exception the service wrote instead of a result.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public void setBeep(long key, boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(key);
                    // The boolean travels as an int, 1 or 0, and the service side reads any
                    // nonzero value as true.
                    data.writeInt(value ? 1 : 0);
                    remote.transact(TRANSACTION_setBeep, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public void startScan(long key) throws RemoteException {
                call(TRANSACTION_startScan, key);
            }
            public void stopScan(long key) throws RemoteException {
                call(TRANSACTION_stopScan, key);
            }
            /**
             * startScan and stopScan carry only the key, so they share this helper and differ only
             * in the transaction code.
             */
            private void call(int code, long key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(key);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public void scanTag(long key, ReplyExtras result, boolean triggerable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(key);
                    // The key goes first and the flag second. The scanTag case reads a long and
                    // then an int; building its ReplyExtras in between consumes nothing from the
                    // parcel.
                    data.writeInt(triggerable ? 1 : 0);
                    remote.transact(TRANSACTION_scanTag, data, reply, 0);
                    reply.readException();
                    // Presence marker, then the out parameter's fields.
                    if (0 != reply.readInt()) {
                        // The service side always writes 1 here, so this line always runs and
                        // result must not be null.
                        result.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        public Stub() {
            // Registering this Stub under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface skips marshalling inside one process.
            attachInterface(this, DESCRIPTOR);
        }
        /**
         * Null in gives null out. In the same process the local Stub is returned; otherwise a new
         * Proxy around the binder.
         */
        public static ScannerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ScannerService) {
                return (ScannerService) iin;
            }
            return new Proxy(binder);
        }
        public IBinder asBinder() {
            return this;
        }
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The descriptor query is answered before any token check, so a caller can learn
                // the interface name without sending one.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // Reads the token that Proxy wrote first and rejects the call if it differs,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    String _arg1 = data.readString();
                    ScannerCallback _arg2 = ScannerCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = registerCallback(_arg0, _arg1, _arg2);
                    // The "no exception" header goes first so that Proxy's readException finds it
                    // before the result string.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setBeep: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    boolean _arg1 = (0 != data.readInt());
                    setBeep(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startScan: {
                    data.enforceInterface(DESCRIPTOR);
                    startScan(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopScan: {
                    data.enforceInterface(DESCRIPTOR);
                    stopScan(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_scanTag: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // The out parameter carries nothing in, so it starts empty here and only the
                    // implementation fills it.
                    ReplyExtras _arg1 = new ReplyExtras();
                    boolean _arg2 = (0 != data.readInt());
                    scanTag(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Writes the presence marker 1 unconditionally, then the filled fields that
                    // Proxy.scanTag reads back in readFromParcel.
                    reply.writeInt(1);
                    _arg1.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            // Any other code, including Binder's own, goes to the base class.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, so scanTag is FIRST_CALL_TRANSACTION + 4.
         * Reordering or renumbering them changes what both ends of the protocol understand.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setBeep = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startScan = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopScan = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_scanTag = IBinder.FIRST_CALL_TRANSACTION + 4;
    }
}
