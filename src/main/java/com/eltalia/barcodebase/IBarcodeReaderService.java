/*
 * Carries six calls between this app and the barcode service over a binder. Each call has a fixed
 * transaction code and a fixed argument order. The Proxy writes the interface token, then the
 * arguments. Stub.onTransact checks the token, reads the same values in the same order, calls its
 * implementation and writes an exception status followed by any result. A change to any method
 * must change the Proxy's write order and the matching onTransact reads together. Request parcels
 * are recycled inside call, replies by the method that reads them.
 */
package com.eltalia.barcodebase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.eltalia.barcode.settings.KeyboardSettings;

/**
 * The device's barcode service as ReaderManagerApi binds it, in the shape aidl generates: Stub is the
 * service's side, and asInterface gives a Proxy that parcels each call when the binder is in another
 * process. query fills the settings it is given with the service's answer.
 */
public interface IBarcodeReaderService extends IInterface {
    void setParameter(String packageName, String sdkVersion) throws RemoteException;

    int sendCommand(KeyboardSettings settings) throws RemoteException;

    int query(KeyboardSettings settings) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    String getVersion() throws RemoteException;

    boolean isScanning() throws RemoteException;

    abstract class Stub extends Binder implements IBarcodeReaderService {
        private static final String DESCRIPTOR = "com.eltalia.barcodebase.IBarcodeReaderService";
        /**
         * Codes run consecutively: setParameter is FIRST_CALL_TRANSACTION and isScanning is
         * FIRST_CALL_TRANSACTION + 5. onTransact's range check and its default branch rely on
         * isScanning being last, so a new method needs a new highest code and its own case.
         */
        static final int TRANSACTION_setParameter = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_query = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isScanning = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds
            // it when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBarcodeReaderService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) {
                return null;
            }
            // A local match means the service object is in this process, so calls reach it
            // directly without parcelling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBarcodeReaderService) {
                return (IBarcodeReaderService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the six go to Binder's own handling. Within range, enforceInterface
            // throws unless the caller's token matches DESCRIPTOR.
            if (code < TRANSACTION_setParameter || code > TRANSACTION_isScanning) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setParameter:
                    // Read in the order the Proxy wrote them: package name first, then SDK
                    // version.
                    setParameter(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_sendCommand:
                    int sent = sendCommand(KeyboardSettings.CREATOR.createFromParcel(data));
                    reply.writeNoException();
                    reply.writeInt(sent);
                    break;
                case TRANSACTION_query:
                    KeyboardSettings settings = KeyboardSettings.CREATOR.createFromParcel(data);
                    // The reply holds the result int followed by the settings as the
                    // implementation left them, which is the order the Proxy reads back.
                    int answered = query(settings);
                    reply.writeNoException();
                    reply.writeInt(answered);
                    settings.writeToParcel(reply, 0);
                    break;
                case TRANSACTION_setEnabled:
                    // Booleans travel as ints, 1 for true and 0 for false; any non-zero counts as
                    // true.
                    setEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case TRANSACTION_getVersion:
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    break;
                // Only TRANSACTION_isScanning reaches here, because the range check above leaves
                // no other code.
                default:
                    boolean scanning = isScanning();
                    reply.writeNoException();
                    reply.writeInt(scanning ? 1 : 0);
                    break;
            }
            return true;
        }

        private static class Proxy implements IBarcodeReaderService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every request starts with the interface token that onTransact checks before reading
             * arguments.
             */
            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends data (and recycles it); the caller reads and recycles the reply. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote in place of writeNoException, so a
                    // failure surfaces before any result is read.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // No caller will receive this reply, so it is recycled here. On success,
                    // ownership of the reply passes to the caller.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setParameter(String packageName, String sdkVersion) throws RemoteException {
                Parcel data = request();
                data.writeString(packageName);
                data.writeString(sdkVersion);
                // The reply carries only the exception status, so it is recycled at once.
                call(TRANSACTION_setParameter, data).recycle();
            }

            @Override
            public int sendCommand(KeyboardSettings settings) throws RemoteException {
                Parcel data = request();
                settings.writeToParcel(data, 0);
                Parcel reply = call(TRANSACTION_sendCommand, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int query(KeyboardSettings settings) throws RemoteException {
                Parcel data = request();
                settings.writeToParcel(data, 0);
                Parcel reply = call(TRANSACTION_query, data);
                try {
                    // The int must come before the settings, as onTransact wrote them in that
                    // order. readFromParcel then loads the service's answer into the caller's
                    // object.
                    int result = reply.readInt();
                    settings.readFromParcel(reply);
                    return result;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                Parcel data = request();
                data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_setEnabled, data).recycle();
            }

            @Override
            public String getVersion() throws RemoteException {
                // No arguments, so the request holds only the interface token.
                Parcel reply = call(TRANSACTION_getVersion, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isScanning() throws RemoteException {
                Parcel reply = call(TRANSACTION_isScanning, request());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
