/*
 * Binds to the external scanner service, hands out its interface, and routes every callback from
 * the service to the SDK's notifiers. bind() starts the binding. onServiceConnected registers the
 * callback, stores the interface and wakes threads blocked in getService(). onServiceDisconnected
 * clears the interface, marks a reconnect as pending and rebinds with the saved context and client
 * id. The static lock guards the service field and the wait/notify handoff, and after a reconnect
 * the saved beep and auto-connect flags are applied once.
 */
package com.pritanex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

class ScannerServiceConnector {
    /**
     * One callback object is registered with the service, and each method only forwards to a
     * static notifier or to Pritanex.getInstance(). Event names do not always match what they
     * fire, e.g. notifyStart raises RfidReader's connected event, notifyTimeout disconnected,
     * notifyStop error, notifyReady open and notifyReset close.
     */
    private static final ScannerCallback callback = new ScannerCallback.Stub() {
        @Override
        public void notifyScanError(String data) {
            Pritanex.getInstance().notifyScanError(data);
        }

        @Override
        public void notifyScan(String data) {
            Pritanex.getInstance().notifyScan(data);
        }

        @Override
        public void notifyConnected() {
            ConnectionNotifier.onConnected();
        }

        @Override
        public void notifyDisconnected() {
            ConnectionNotifier.onDisconnected();
        }

        @Override
        public void notifyDevice(String model, int version) {
            ConnectionNotifier.onDevice(model, version);
        }

        @Override
        public void notifyError() {
            ConnectionNotifier.onError();
        }

        @Override
        public void notifyFailure(String message) {
            ReaderBroadcaster.broadcast(message);
        }

        // Warnings from the service are dropped.
        @Override
        public void notifyWarning(String message) {
        }

        @Override
        public void onTagRead(byte[] tagId, int tagType) {
            RfidReader.fireData(tagId, tagType);
        }

        @Override
        public void notifyReady() {
            StatusBroadcaster.fireOpen();
        }

        @Override
        public void notifyReset() {
            StatusBroadcaster.fireClose();
        }

        @Override
        public void notifyStart() {
            RfidReader.fireConnected();
        }

        @Override
        public void notifyTimeout() {
            RfidReader.fireDisconnected();
        }

        @Override
        public void notifyStop() {
            RfidReader.fireError();
        }

        @Override
        public void onFrame(int frameId, int width, int height, RegionConfig region) {
            FrameNotifier.notifyFrame(frameId, width, height, region);
        }

        @Override
        public void onFrameData(byte[] image, byte[] decodedImage, boolean success, int id) {
            DataNotifier.notifyData(image, decodedImage, success, id);
        }

        @Override
        public void notifyBusy() {
            DataNotifier.notifyStarted();
        }

        @Override
        public void notifyIdle() {
            DataNotifier.notifyStopped();
        }

        @Override
        public void notifyAbort() {
            DataNotifier.notifyFailed();
        }

        @Override
        public void onBytes(byte[] bytes, int frameId) {
            FrameNotifier.notifyBytes(bytes, frameId);
        }

        @Override
        public void onRegion(byte[] bytes, int x, int width, int height) {
            FrameNotifier.notifyRegion(bytes, x, width, height);
        }

        @Override
        public void onTags(TagPosition[] positions) {
            TagBroadcaster.fireTags(positions);
        }

        @Override
        public void notifyToggled() {
            TagBroadcaster.fireStop();
        }

        @Override
        public void notifyEnd() {
            TagBroadcaster.fireComplete();
        }

        @Override
        public void notifyScanStart() {
            TagBroadcaster.fireStart();
        }

        @Override
        public void notifyScanEnd() {
            Pritanex.getInstance().notifyScanEnd();
        }

        @Override
        public void notifyProgress(int status) {
            StatusNotifier.notifyStatus(status);
        }

        @Override
        public void onSegments(byte[] encrypted, byte[] init, byte[] crc) {
            CryptoNotifier.notifyEncrypted(encrypted, init, crc);
        }

        @Override
        public void onPositions(byte[] encrypted, byte[] init, byte[] decrypted) {
            CryptoNotifier.notifyDecrypted(encrypted, init, decrypted);
        }

        @Override
        public void notifyOpened(String serial, String model, int deviceCount) {
            Pritanex.getInstance().notifyOpened(serial, model, deviceCount);
        }

        @Override
        public void notifyClosed() {
            Pritanex.getInstance().notifyClosed();
        }

        @Override
        public void notifyCount(int mode) {
            ModeNotifier.notifyMode(mode);
        }

        @Override
        public void notifyStateChanged(boolean value) {
            Pritanex.getInstance().notifyStateChanged(value);
        }

        @Override
        public void notifyModeChanged(boolean value) {
            Pritanex.getInstance().notifyModeChanged(value);
        }
    };
    /**
     * Kept, with context, so onServiceDisconnected can rebind with the same values.
     */
    private static String clientId = "unknown";
    /**
     * When set, a reconnect calls startScan once the service is back.
     */
    protected static volatile boolean autoConnect = false;
    /**
     * Volatile so peekService sees updates without taking the lock; null while unbound.
     */
    private static volatile ScannerService service;
    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            synchronized (ScannerServiceConnector.lock) {
                Log.i("PritanexSDK", "onServiceConnected");
                try {
                    // The callback is registered before the service field is published, so
                    // getService waiters wake only after registration. The call's return value
                    // becomes the firmware version. A RemoteException here skips the version but
                    // the service is still stored.
                    Pritanex.getInstance().setFirmwareVersion(ScannerService.Stub.asInterface(serviceBinder).registerCallback(Pritanex.getSessionKey(), ScannerServiceConnector.clientId, ScannerServiceConnector.callback));
                } catch (RemoteException re) {
                }
                ScannerServiceConnector.service = ScannerService.Stub.asInterface(serviceBinder);
                // Wakes every thread waiting in getService.
                ScannerServiceConnector.lock.notifyAll();
                // True only after a disconnect. It re-enables beep if it was on, restarts scanning
                // if auto-connect is set, then clears the flag so this runs once per reconnect.
                if (ScannerServiceConnector.reconnectPending) {
                    if (ScannerServiceConnector.beepEnabled) {
                        Pritanex.getInstance().setBeep(ScannerServiceConnector.beepEnabled);
                    }
                    if (ScannerServiceConnector.autoConnect) {
                        Pritanex.getInstance().startScan();
                    }
                    ScannerServiceConnector.reconnectPending = false;
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            synchronized (ScannerServiceConnector.lock) {
                // Set first so the next onServiceConnected knows to restore beep and scanning
                // state.
                ScannerServiceConnector.reconnectPending = true;
                ScannerServiceConnector.service = null;
                // Listeners hear a close only if the SDK was open and auto-connect is on.
                if (Pritanex.getInstance().open && ScannerServiceConnector.autoConnect) {
                    Pritanex.getInstance().notifyClosed();
                }
                try {
                    // Rebinds with the saved context and client id. If binding fails, the
                    // exception is ignored here and service stays null, so later getService calls
                    // wait out the timeout and throw.
                    ScannerServiceConnector.bind(ScannerServiceConnector.context, ScannerServiceConnector.clientId);
                } catch (DriverMissingException e) {
                }
            }
        }
    };
    private static Context context = null;
    /**
     * Monitor for both the service field and the wait/notify between getService and
     * onServiceConnected.
     */
    private static final Object lock = new Object();
    /**
     * Marks that the service dropped, so the next connection restores saved state.
     */
    private static volatile boolean reconnectPending = false;
    protected static volatile boolean beepEnabled = false;

    ScannerServiceConnector() {
    }

    /**
     * Must not run on the main thread. When unbound, it waits once on lock for up to 10000 ms for
     * onServiceConnected's notifyAll. A timeout, an early wakeup or an interrupt falls through to
     * the second null check, which throws Error, so catching Exception does not catch it.
     */
    static ScannerService getService() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new MainThreadException();
        }
        synchronized (lock) {
            if (service == null) {
                try {
                    lock.wait(10000);
                } catch (InterruptedException e) {
                }
                if (service == null) {
                    throw new Error("Pritanex service did not bind");
                }
            }
            return service;
        }
    }

    static void bind(Context _context, String _clientId) throws DriverMissingException {
        // Saved before binding so onServiceDisconnected can rebind with the same values.
        clientId = _clientId;
        context = _context;
        Intent intent = new Intent("com.pritanex.android.IPritanexService");
        intent.setComponent(new ComponentName("com.pritanex", "com.pritanex.PritanexService"));
        // The explicit component pins the intent to that one service. A false return means no
        // binding was made.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log.e("PritanexSDK", "Failed to bind pritanex service");
            throw new DriverMissingException();
        }
    }

    /**
     * Returns the current interface or null, without waiting and from any thread.
     */
    static ScannerService peekService() {
        return service;
    }
}
