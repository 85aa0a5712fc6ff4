/*
 * Defines a callback contract of thirty-four one-way binder calls, together with the two classes
 * that carry those calls between processes. A sender gets its callback object from
 * Stub.asInterface. In the same process that is the receiving Stub itself, so calls run directly
 * on the caller's thread. Across processes it is a Proxy, which packs the descriptor token and the
 * arguments into a Parcel and transacts it under a numeric code. Stub.onTransact matches that
 * code, checks the token, reads the arguments back in the order they were written and calls the
 * subclass's method. Both sides must agree on the descriptor string, the TRANSACTION values and
 * each method's argument order.
 */
package com.pritanex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback contract carried over binder under the descriptor "com.pritanex.IPritanexCallback". Every
 * call in the proxy is sent one-way, so the sender never waits for the receiver and no result or
 * exception comes back.
 */
public interface ScannerCallback extends IInterface {
    /**
     * Calls with no arguments, like this one, send only the descriptor token, so their receiving
     * case has nothing to read after the token check.
     */
    public void notifyClosed() throws RemoteException ;
    /**
     * The int crosses unchanged, with no range check on either side, so zero, negative values and
     * values above 100 all reach the receiver as sent.
     */
    public void notifyProgress(int progress) throws RemoteException ;
    /**
     * The region may be null. The Proxy writes a presence marker before it so that the receiver
     * can rebuild null as null.
     */
    public void onFrame(int width, int height, int bytesPerPixel, RegionConfig region) throws RemoteException ;
    /**
     * The string may be null and is delivered as null.
     */
    public void notifyScan(String data) throws RemoteException ;
    /**
     * Both leading arguments are strings. Swapping their order in only the Proxy or only
     * onTransact would hand the receiver swapped values with no error, because both sides still
     * read a string at each position.
     */
    public void notifyOpened(String serial, String model, int deviceCount) throws RemoteException ;
    /**
     * The flag is carried as an int on the wire, not as a boolean type.
     */
    public void notifyStateChanged(boolean low) throws RemoteException ;
    public void notifyModeChanged(boolean auto) throws RemoteException ;
    public void notifyScanStart() throws RemoteException ;
    public void notifyScanEnd() throws RemoteException ;
    public void notifyToggled() throws RemoteException ;
    /**
     * The address comes first on the wire and the category second.
     */
    public void notifyDevice(String address, int category) throws RemoteException ;
    /**
     * notifyConnected and notifyDisconnected take no arguments and differ only in their
     * transaction codes.
     */
    public void notifyConnected() throws RemoteException ;
    public void notifyDisconnected() throws RemoteException ;

    /**
     * Values travel by position, not by name: whatever the Proxy writes second reaches the second
     * parameter here, whatever the Proxy calls it. In the same process no parceling happens, so an
     * array argument reaches the receiver as the very object the sender passed, and changes on
     * either side are visible to the other.
     */
    public void onBytes(byte[] bytes, int id) throws RemoteException ;
    /**
     * The first int the Proxy writes after the array arrives as the second parameter here, and the
     * remaining two ints follow in the same positions.
     */
    public void onRegion(byte[] data, int offset, int width, int height) throws RemoteException ;
    /**
     * Each of the three arrays is encoded on its own, so any one of them can be null or empty
     * while the others carry data.
     */
    public void onSegments(byte[] lengths, byte[] iseries, byte[] oseries) throws RemoteException ;
    /**
     * The boolean is the third value on the wire, between the two arrays and the final int.
     */
    public void onFrameData(byte[] bytes, byte[] extra, boolean jpeg, int id) throws RemoteException ;
    /**
     * Across processes the receiver gets a new array built through TagPosition.CREATOR, not the
     * sender's array.
     */
    public void onTags(TagPosition[] tags) throws RemoteException ;
    /**
     * The message may be null and arrives as null.
     */
    public void notifyScanError(String message) throws RemoteException ;
    public void notifyError() throws RemoteException ;
    /**
     * The array is written before the int. A null array arrives as null, and the int is still read
     * after it.
     */
    public void onTagRead(byte[] tagId, int tagType) throws RemoteException ;
    /**
     * Every call from notifyReset through notifyAbort takes no arguments and is sent as a
     * token-only parcel, so only its transaction code tells the calls apart.
     */
    public void notifyReset() throws RemoteException ;
    public void notifyStart() throws RemoteException ;
    public void notifyStop() throws RemoteException ;
    public void notifyTimeout() throws RemoteException ;
    public void notifyBusy() throws RemoteException ;
    public void notifyIdle() throws RemoteException ;
    public void notifyReady() throws RemoteException ;
    public void notifyEnd() throws RemoteException ;
    public void notifyAbort() throws RemoteException ;
    /**
     * notifyFailure and notifyWarning each carry a single string that may be null.
     */
    public void notifyFailure(String message) throws RemoteException ;
    public void notifyWarning(String message) throws RemoteException ;
    /**
     * Three independent arrays, read back by the onPositions case in the order written.
     */
    public void onPositions(byte[] lengths, byte[] offsets, byte[] sizes) throws RemoteException ;
    /**
     * The int is sent as is; zero gets no special handling.
     */
    public void notifyCount(int count) throws RemoteException ;

    /**
     * Receiving side: subclasses implement the callbacks, and onTransact unpacks each parcel. The
     * descriptor must be the identical string in attachInterface, asInterface, every
     * writeInterfaceToken and every enforceInterface. Otherwise same-process lookup fails and
     * remote calls are rejected.
     */
    public static abstract class Stub extends Binder implements ScannerCallback {
        /**
         * Sending side, used when the callback object lives in another process. Each method writes
         * the token, then its arguments in a fixed order that the matching case reads back in the
         * same order. Changing the order on one side only would shift every later value.
         */
        private static class Proxy implements ScannerCallback {
            /**
             * The binder of the receiving object in another process. Every call goes through its
             * transact, and one-way calls to the same binder are delivered in the order they were
             * sent.
             */
            private IBinder remote;
            /**
             * Only asInterface builds a Proxy, because the class is private to Stub, and it does
             * so only after queryLocalInterface found no local object.
             */
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            /**
             * Every Proxy method follows this pattern. Parcel.obtain sits outside the try, so a
             * failure there leaves nothing to recycle. Inside the try the method writes the token,
             * then its arguments, transacts one-way, and recycles the parcel in finally.
             */
            public void notifyClosed() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The token has to come before every argument because the receiving case
                    // checks it first. A parcel with no token, or the wrong one, is rejected
                    // before anything is read.
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    // The reply parcel is null because nothing is read back.
                    remote.transact(TRANSACTION_notifyClosed, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Parcels come from a shared pool; recycling in finally returns this one even
                    // when transact throws RemoteException.
                    data.recycle();
                }
            }
            /**
             * Example: notifyProgress(50) sends the token and then the int 50, and the
             * notifyProgress case reads 50 back with readInt.
             */
            public void notifyProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    data.writeInt(progress);
                    // A one-way transact returns without waiting for the receiver, but it can
                    // still throw RemoteException, for instance when the remote process has died.
                    // The finally block recycles the parcel in that case too.
                    remote.transact(TRANSACTION_notifyProgress, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * Example: onFrame(640, 480, 2, null) writes the token, 640, 480, 2 and then marker 0.
             * The receiver reads the three ints, sees 0 and passes null as the region.
             */
            public void onFrame(int width, int height, int bytesPerPixel, RegionConfig region) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    data.writeInt(width);
                    data.writeInt(height);
                    data.writeInt(bytesPerPixel);
                    // Presence marker: 1 followed by the region's fields, or 0 with nothing after
                    // it. The receiving case reads this int first and builds a RegionConfig only
                    // when it is nonzero, so a null region arrives as null.
                    if (region != null) {
                        data.writeInt(1);
                        // RegionConfig.writeToParcel writes nothing, so for a non-null region the
                        // parcel ends with the marker 1. The receiving createFromParcel reads
                        // nothing either, so both sides stay aligned.
                        region.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The three ints are written before the marker.
                    remote.transact(TRANSACTION_onFrame, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyScan(String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    // A null string is carried as null, and readString returns null on the other
                    // side.
                    data.writeString(text);
                    // The call is sent even when the text is null. Nothing filters it out, and
                    // notifyScan receives null.
                    remote.transact(TRANSACTION_notifyScan, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyDevice(String mac, int category) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    // Example: a null address with category 3 is written as a null string and then
                    // 3. The receiving case reads null first and then 3.
                    data.writeString(mac);
                    data.writeInt(category);
                    // The string goes first, then the int.
                    remote.transact(TRANSACTION_notifyDevice, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * The count is not bounds-checked here or in the receiving case, so zero or a negative
             * value passes through unchanged.
             */
            public void notifyOpened(String serial, String model, int deviceCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    data.writeString(serial);
                    data.writeString(model);
                    data.writeInt(deviceCount);
                    // Wire order is the first string, the second string, then the int.
                    remote.transact(TRANSACTION_notifyOpened, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyStateChanged(boolean low) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    // Booleans travel as int 1 or 0; the receiving case treats any nonzero int as
                    // true.
                    data.writeInt(low ? 1 : 0);
                    remote.transact(TRANSACTION_notifyStateChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * The int travels separately from the array and is not compared with the array's
             * length on either side. A 5-byte array sent with 2 arrives as a new 5-byte array plus
             * the value 2.
             */
            public void onBytes(byte[] packet, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    // A null array is written with length -1 and comes back from createByteArray
                    // as null; an empty array stays empty.
                    data.writeByteArray(packet);
                    // Must follow the array, because the onBytes case reads createByteArray before
                    // readInt.
                    data.writeInt(length);
                    remote.transact(TRANSACTION_onBytes, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * The array is written first, then the three ints in parameter order; the onRegion
             * case passes them on in the same positions.
             */
            public void onRegion(byte[] pixels, int width, int height, int bytesPerPixel) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    // Example: a 4-byte array sent with 2, 1 and 2 is written as a length-prefixed
                    // array followed by 2, 1 and 2, and read back as the same four values in that
                    // order.
                    data.writeByteArray(pixels);
                    data.writeInt(width);
                    data.writeInt(height);
                    data.writeInt(bytesPerPixel);
                    remote.transact(TRANSACTION_onRegion, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * The two arrays are written one after the other, each with its own length prefix, so
             * the receiver can split them even when one is null or both are empty.
             */
            public void onFrameData(byte[] pixels, byte[] extra, boolean done, int bytesPerPixel) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    data.writeByteArray(pixels);
                    data.writeByteArray(extra);
                    // Written as 1 or 0 in third position, after both arrays, matching the boolean
                    // read in the onFrameData case.
                    data.writeInt(done ? 1 : 0);
                    // The last value; the receiving case reads it only after the boolean.
                    data.writeInt(bytesPerPixel);
                    remote.transact(TRANSACTION_onFrameData, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void onSegments(byte[] sizes, byte[] left, byte[] right) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    // Three arrays in this order; each may be null on its own.
                    data.writeByteArray(sizes);
                    data.writeByteArray(left);
                    data.writeByteArray(right);
                    remote.transact(TRANSACTION_onSegments, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * Null elements inside a non-null array get their own marker and come back as null
             * entries at the same index.
             */
            public void onTags(TagPosition[] tags) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    // The receiver rebuilds the elements through TagPosition.CREATOR; a null array
                    // arrives as null.
                    data.writeTypedArray(tags, 0);
                    remote.transact(TRANSACTION_onTags, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * Returns the wrapped remote binder, not this proxy.
             */
            public IBinder asBinder() {
                return remote;
            }
            /**
             * Token-only, like every no-argument call. The receiving case only checks the token
             * and calls notifyScanStart.
             */
            public void notifyScanStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyScanStart, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * Example: notifyCount(0) sends 0, and the receiver gets 0; no value is treated as
             * special.
             */
            public void notifyCount(int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    data.writeInt(count);
                    remote.transact(TRANSACTION_notifyCount, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * A null message is written and delivered as null.
             */
            public void notifyScanError(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    data.writeString(message);
                    remote.transact(TRANSACTION_notifyScanError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * Uses the same 1-or-0 encoding as notifyStateChanged: notifyModeChanged(false) writes
             * 0 and the receiver reads false.
             */
            public void notifyModeChanged(boolean auto) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    data.writeInt(auto ? 1 : 0);
                    remote.transact(TRANSACTION_notifyModeChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * A null tagId is written with length -1 and read back as null before the type int is
             * read.
             */
            public void onTagRead(byte[] tagId, int tagType) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    data.writeByteArray(tagId);
                    data.writeInt(tagType);
                    // The array goes first, then the int.
                    remote.transact(TRANSACTION_onTagRead, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * The three arrays are read back by the onPositions case in this same order, and any
             * one of them may be null.
             */
            public void onPositions(byte[] positions, byte[] settings, byte[] results) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    data.writeByteArray(positions);
                    data.writeByteArray(settings);
                    data.writeByteArray(results);
                    remote.transact(TRANSACTION_onPositions, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * Token-only; nothing is written after the descriptor.
             */
            public void notifyScanEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyScanEnd, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * The message may be null and is delivered unchanged.
             */
            public void notifyFailure(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    data.writeString(message);
                    remote.transact(TRANSACTION_notifyFailure, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyWarning(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    data.writeString(message);
                    remote.transact(TRANSACTION_notifyWarning, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * Each token-only method from here down differs from its neighbours only in the
             * TRANSACTION constant it passes. A copied method whose constant is left unchanged
             * would make the receiver run a different callback.
             */
            public void notifyToggled() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyToggled, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyConnected, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * Token-only; the notifyDisconnected case reads nothing after enforceInterface.
             */
            public void notifyDisconnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyDisconnected, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyError() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * The notifyReset case checks the token and calls notifyReset with no arguments.
             */
            public void notifyReset() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyReset, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyStart, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyStop, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * Token-only, like the other no-argument calls around it.
             */
            public void notifyTimeout() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyTimeout, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyBusy() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyBusy, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyIdle() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyIdle, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyReady, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void notifyEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyEnd, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            /**
             * The last Proxy method; it is sent under notifyAbort's code like the token-only calls
             * before it.
             */
            public void notifyAbort() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pritanex.IPritanexCallback");
                    remote.transact(TRANSACTION_notifyAbort, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
        /**
         * A subclass constructor runs this first, implicitly when it calls no other, so the
         * descriptor is always attached before the object can be passed out as a binder.
         */
        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process finds it and asInterface can return it directly.
            attachInterface(this, "com.pritanex.IPritanexCallback");
        }
        /**
         * Null in gives null out. In the same process the local Stub is returned, and calls become
         * plain method calls with no parceling. Otherwise a new Proxy is built around the binder
         * on each call.
         */
        public static com.pritanex.ScannerCallback asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns an object only when one was attached under this
            // descriptor in the current process. For a binder from another process it returns
            // null, and the code falls through to building a Proxy.
            android.os.IInterface iin = binder.queryLocalInterface("com.pritanex.IPritanexCallback");
            // The instanceof check rejects an object registered under the same descriptor that
            // does not implement this interface.
            if (iin != null && iin instanceof com.pritanex.ScannerCallback) {
                return (com.pritanex.ScannerCallback)iin;
            }
            // Because each call makes a new Proxy, two results for the same binder are different
            // objects. Compare them by asBinder() to test whether they refer to the same receiver.
            return new com.pritanex.ScannerCallback.Stub.Proxy(binder);
        }
        /**
         * Returning the Stub itself lets it be sent across binder. The other process then wraps it
         * in a Proxy through asInterface.
         */
        public android.os.IBinder asBinder() {
            return this;
        }
        /**
         * Dispatches incoming calls by code. Each case checks the token first, then reads the
         * arguments in the order the proxy wrote them, then returns true. Calls arrive one-way, so
         * these cases never write to reply, and an exception thrown by a callback is not reported
         * to the sender.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Framework query for the descriptor; this is the only case that writes to reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.pritanex.IPritanexCallback");
                    return true;
                }
                case TRANSACTION_notifyOpened: {
                    // enforceInterface throws SecurityException when the token does not match,
                    // before any argument is read.
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    // Example: notifyOpened sent with a serial, a null model and 2 arrives here as
                    // that serial, then null, then 2, read in the Proxy's write order.
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    notifyOpened(_arg0, _arg1, _arg2);
                    return true;
                }
                // No arguments follow the token, so the case only checks it and calls
                // notifyClosed.
                case TRANSACTION_notifyClosed: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyClosed();
                    return true;
                }
                case TRANSACTION_notifyScan: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    java.lang.String _arg0 = data.readString();
                    notifyScan(_arg0);
                    return true;
                }
                case TRANSACTION_notifyStateChanged: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    // Any nonzero value becomes true, so 2 or -1 from some other sender would also
                    // arrive as true.
                    boolean _arg0 = (0 != data.readInt());
                    notifyStateChanged(_arg0);
                    return true;
                }
                case TRANSACTION_notifyModeChanged: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    boolean _arg0 = (0 != data.readInt());
                    notifyModeChanged(_arg0);
                    return true;
                }
                case TRANSACTION_notifyScanStart: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyScanStart();
                    return true;
                }
                case TRANSACTION_notifyScanEnd: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyScanEnd();
                    return true;
                }
                case TRANSACTION_notifyToggled: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyToggled();
                    return true;
                }
                case TRANSACTION_notifyDevice: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    java.lang.String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    notifyDevice(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_notifyConnected: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyConnected();
                    return true;
                }
                case TRANSACTION_notifyDisconnected: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyDisconnected();
                    return true;
                }
                // The three ints are read before the marker, matching the Proxy's write order.
                case TRANSACTION_onFrame: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    RegionConfig _arg3;
                    // Mirrors the proxy's presence marker: 0 means no RegionConfig fields follow.
                    if (0 != data.readInt()) {
                        // A new RegionConfig is built on this side, so the receiver never holds
                        // the sender's object.
                        _arg3 = RegionConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    onFrame(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_onBytes: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    // createByteArray reads the length prefix and then that many bytes, returning
                    // a new array that the callback may keep.
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    onBytes(_arg0, _arg1);
                    return true;
                }
                // The array comes first, then three ints, passed on in the positions they were
                // read.
                case TRANSACTION_onRegion: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    onRegion(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                // The three arrays are decoded in the order written, and each can independently be
                // null.
                case TRANSACTION_onSegments: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    byte[] _arg0 = data.createByteArray();
                    byte[] _arg1 = data.createByteArray();
                    byte[] _arg2 = data.createByteArray();
                    onSegments(_arg0, _arg1, _arg2);
                    return true;
                }
                // A null message is passed on as null.
                case TRANSACTION_notifyScanError: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    java.lang.String _arg0 = data.readString();
                    notifyScanError(_arg0);
                    return true;
                }
                case TRANSACTION_notifyError: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyError();
                    return true;
                }
                // The array is read before the int, as in the Proxy.
                case TRANSACTION_onTagRead: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    onTagRead(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_notifyReset: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyReset();
                    return true;
                }
                case TRANSACTION_notifyStart: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyStart();
                    return true;
                }
                case TRANSACTION_notifyStop: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyStop();
                    return true;
                }
                // The boolean is decoded between the second array and the last int. Reading the
                // int first would take the flag's 1 or 0 as the final argument.
                case TRANSACTION_onFrameData: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    byte[] _arg0 = data.createByteArray();
                    byte[] _arg1 = data.createByteArray();
                    boolean _arg2 = (0 != data.readInt());
                    int _arg3 = data.readInt();
                    onFrameData(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_notifyTimeout: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyTimeout();
                    return true;
                }
                case TRANSACTION_notifyBusy: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyBusy();
                    return true;
                }
                case TRANSACTION_notifyIdle: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyIdle();
                    return true;
                }
                case TRANSACTION_notifyReady: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyReady();
                    return true;
                }
                // The parcel carries an array of TagPosition objects, decoded element by element
                // through its CREATOR.
                case TRANSACTION_onTags: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    TagPosition[] _arg0;
                    // createTypedArray returns null when a null array was written.
                    _arg0 = data.createTypedArray(TagPosition.CREATOR);
                    onTags(_arg0);
                    return true;
                }
                case TRANSACTION_notifyEnd: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyEnd();
                    return true;
                }
                // A case's place in the switch does not matter; the switch matches on the code's
                // value.
                case TRANSACTION_notifyProgress: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    int _arg0 = data.readInt();
                    notifyProgress(_arg0);
                    return true;
                }
                // Token check only, then notifyAbort.
                case TRANSACTION_notifyAbort: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    notifyAbort();
                    return true;
                }
                // A null message is passed on as null.
                case TRANSACTION_notifyFailure: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    java.lang.String _arg0 = data.readString();
                    notifyFailure(_arg0);
                    return true;
                }
                case TRANSACTION_notifyWarning: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    java.lang.String _arg0 = data.readString();
                    notifyWarning(_arg0);
                    return true;
                }
                // Three arrays in the Proxy's order; any of them may be null.
                case TRANSACTION_onPositions: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    byte[] _arg0 = data.createByteArray();
                    byte[] _arg1 = data.createByteArray();
                    byte[] _arg2 = data.createByteArray();
                    onPositions(_arg0, _arg1, _arg2);
                    return true;
                }
                // The int is passed on unchanged, whatever its value.
                case TRANSACTION_notifyCount: {
                    data.enforceInterface("com.pritanex.IPritanexCallback");
                    int _arg0 = data.readInt();
                    notifyCount(_arg0);
                    return true;
                }
            }
            // Any code not listed goes to Binder's default handling, which returns false for codes
            // it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Codes are FIRST_CALL_TRANSACTION (1) plus an offset. For example, notifyOpened is 1 + 0 =
         * 1 and notifyCount is 1 + 33 = 34. Offsets are not in declaration order: onBytes is 12
         * after onFrame at 11, onTags is 26, notifyProgress is 28 and notifyAbort is 29. Offsets 0
         * to 33 are each used once, and a repeated value would not compile because the switch
         * labels would clash.
         */
        static final int TRANSACTION_notifyOpened = IBinder.FIRST_CALL_TRANSACTION + 0;
        /**
         * Both processes must be built with the same values. If one offset changes on one side
         * only, the other side routes that call to a different case, which then reads its own
         * argument layout. Here notifyClosed is 1 + 1 = 2.
         */
        static final int TRANSACTION_notifyClosed = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_notifyScan = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_notifyStateChanged = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_notifyModeChanged = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_notifyScanStart = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_notifyScanEnd = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_notifyToggled = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_notifyDevice = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_notifyConnected = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_notifyDisconnected = IBinder.FIRST_CALL_TRANSACTION + 10;
        /**
         * onBytes is declared before onFrame but has the higher code, 1 + 12 = 13. The sender
         * transmits the value and the switch matches the value, so declaration order plays no
         * part.
         */
        static final int TRANSACTION_onBytes = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onFrame = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onRegion = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_onSegments = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_notifyScanError = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_notifyError = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_onTagRead = IBinder.FIRST_CALL_TRANSACTION + 17;
        /**
         * Example: onTags is 1 + 26 = 27, which falls between notifyReady at 26 and notifyEnd at
         * 28.
         */
        static final int TRANSACTION_onTags = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_notifyReset = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_notifyStart = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_notifyStop = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_onFrameData = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_notifyTimeout = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_notifyBusy = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_notifyIdle = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_notifyReady = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_notifyEnd = IBinder.FIRST_CALL_TRANSACTION + 27;
        /**
         * notifyAbort is 1 + 29 = 30 and notifyProgress on the next line is 1 + 28 = 29.
         */
        static final int TRANSACTION_notifyAbort = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_notifyProgress = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_notifyFailure = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_notifyWarning = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_onPositions = IBinder.FIRST_CALL_TRANSACTION + 32;
        /**
         * The highest code, 1 + 33 = 34, belongs to the last declared method; nothing between 1
         * and 34 is left unused.
         */
        static final int TRANSACTION_notifyCount = IBinder.FIRST_CALL_TRANSACTION + 33;
    }
}
