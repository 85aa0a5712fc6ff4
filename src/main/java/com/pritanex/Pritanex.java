/*
 * Single entry point to the scanner service. open creates one shared instance that binds the
 * service, and the scan and beep calls go through ScannerServiceConnector with a per-process
 * sessionKey. The protected notify methods record device state and fan events out to three
 * instance-level listener lists. commandLock orders startScan's command against stopScan, and the
 * volatile open flag gates getModel and getSerialNumber.
 */
package com.pritanex;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import java.security.SecureRandom;

public final class Pritanex {

    /**
     * Drawn once when the class loads, so it stays fixed for the process; every service call shown
     * here passes it.
     */
    private static final long sessionKey = new SecureRandom().nextLong();

    static long getSessionKey() {
        return sessionKey;
    }



    /**
     * Guards creation of instance in open; getInstance reads the field without taking this lock.
     */
    private static final Object instanceLock = new Object();
    private static Pritanex instance;


    /**
     * Only the first call builds the instance; later calls log a warning and return it, ignoring
     * their context and key. If bind throws DriverMissingException, instance stays null and a
     * later open tries again. Only the application context is passed on, not the caller's own
     * context.
     */
    public static Pritanex open(Context context, String key) throws DriverMissingException {

        synchronized (instanceLock) {
            if (instance == null)
                instance = new Pritanex(context.getApplicationContext(), key);
            else
                Log.w("PritanexSDK:Pritanex", "Pritanex.open() called while already open");
            return instance;
        }
    }

    /**
     * Never returns null: before a successful open it throws DriverNotOpenException, which is
     * unchecked because no throws clause declares it.
     */
    public static Pritanex getInstance() {
        Pritanex current = instance;
        if (current == null)
            throw new DriverNotOpenException();
        return current;
    }

    private Pritanex(Context context, String key) throws DriverMissingException {
        ScannerServiceConnector.bind(context, key);
    }
    /**
     * Unlike the lists in the static notifiers, these lists belong to the instance.
     */
    private final WeakListenerList<OpenCloseListener> openListeners = new WeakListenerList<>();
    private final WeakListenerList<ScanListener> scanListeners = new WeakListenerList<>();
    private final WeakListenerList<ToggleListener> toggleListeners = new WeakListenerList<>();

    public void removeToggleListener(ToggleListener listener) {
        toggleListeners.remove(listener);
    }

    public void removeOpenCloseListener(OpenCloseListener listener) {
        openListeners.remove(listener);
    }

    protected void notifyScan(final String value) {
        scanListeners.dispatch(new WeakListenerList.Consumer<ScanListener>() {
            @Override
            public void accept(ScanListener listener) {
                listener.onScanData(value);
            }
        });
    }

    /**
     * serial and model are stored and open is set before dispatch, so a listener that calls
     * getModel or getSerialNumber inside onOpen already gets the new values.
     */
    protected void notifyOpened(String serial, String modelName, int code) {
        serialNumber = serial;
        model = modelName;
        open = true;
        openListeners.dispatch(new WeakListenerList.Consumer<OpenCloseListener>() {
            public void accept(OpenCloseListener listener) {
                listener.onOpen();
            }
        });
    }

    protected void notifyStateChanged(final boolean value) {
        toggleListeners.dispatch(new WeakListenerList.Consumer<ToggleListener>() {
            public void accept(ToggleListener listener) {
                listener.onStateChanged(value);
            }
        });
    }

    /**
     * open is cleared first, so getModel and getSerialNumber throw ScannerNotConnectedException
     * from inside onClose.
     */
    protected void notifyClosed() {
        open = false;

        openListeners.dispatch(new WeakListenerList.Consumer<OpenCloseListener>() {
            public void accept(OpenCloseListener listener) {
                listener.onClose();
            }
        });
    }

    protected void notifyScanError(final String msg) {
        scanListeners.dispatch(new WeakListenerList.Consumer<ScanListener>() {
            public void accept(ScanListener listener) {
                listener.onScanError(msg);
            }
        });
    }

    protected void notifyModeChanged(final boolean value) {
        toggleListeners.dispatch(new WeakListenerList.Consumer<ToggleListener>() {
            public void accept(ToggleListener listener) {
                listener.onModeChanged(value);
            }
        });
    }

    public void addToggleListener(ToggleListener listener) {
        toggleListeners.add(listener);
    }

    public void addOpenCloseListener(OpenCloseListener listener) {
        openListeners.add(listener);
    }

    public void addScanListener(ScanListener listener) {
        scanListeners.add(listener);
    }

    public void removeScanListener(ScanListener listener) {
        scanListeners.remove(listener);
    }

    protected void notifyScanEnd() {
        scanListeners.dispatch(new WeakListenerList.Consumer<ScanListener>() {
            public void accept(ScanListener listener) {
                listener.onScanEnd();
            }
        });
    }

    protected void setFirmwareVersion(String value) {
        firmwareVersion = value;
    }

    /**
     * Volatile and written after serialNumber and model in notifyOpened, so a thread that reads it
     * as true also sees those two fields.
     */
    protected volatile boolean open = false;

    /**
     * Held while startScan's thread sends its command and while stopScan runs, so the two never
     * reach the service at the same time.
     */
    private final Object commandLock = new Object();
    /**
     * Stays "unknown" until setFirmwareVersion is called; volatile so that the update is seen
     * across threads.
     */
    private volatile String firmwareVersion = "unknown";
    private String serialNumber = "";
    private String model = "";

    /**
     * beepEnabled is stored before the service call, so the value is kept even if getService()
     * fails. Every exception is swallowed, so the caller never sees an error.
     */
    public void setBeep(boolean value) {
        try {
            ScannerServiceConnector.beepEnabled = value;
            ScannerServiceConnector.getService().setBeep(sessionKey, value);
        } catch (Exception e) { }
    }

    /**
     * Returns at once; the command runs on a new thread, which waits for the binding outside
     * commandLock (the binding arrives on the main thread, where stopScan takes that lock) and then
     * sends the command under it. autoConnect is set to true before the service is reached.
     */
    public void startScan() {
        // Each call starts its own thread, so two quick calls may reach the service in either
        // order.
        new Thread() {
            public void run() {
                ScannerService svc = ScannerServiceConnector.getService();
                synchronized (commandLock) {
                    ScannerServiceConnector.autoConnect = true;

                    // DeadObjectException is a RemoteException, so it must be caught first to be
                    // ignored. Any other RemoteException is logged: nothing above this thread could
                    // catch it, and a throw would end the process.
                    try {
                        svc.startScan(sessionKey);
                    } catch (DeadObjectException ignored) {
                    } catch (RemoteException e) {
                        Log.e("PritanexSDK:Pritanex", "startScan failed", e);
                    }

                }
            }
        }.start();
    }

    /**
     * Runs on the caller's thread and peeks instead of waiting, so before the service is bound it
     * sends nothing and leaves autoConnect unchanged.
     */
    public void stopScan() {
        synchronized (commandLock) {
            ScannerService svc = ScannerServiceConnector.peekService();
            if (svc != null) {
                try {
                    // Cleared before the remote call, so it stays false even if that call throws.
                    ScannerServiceConnector.autoConnect = false;
                    svc.stopScan(sessionKey);
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    /**
     * While open is true, returns the model from the last notifyOpened; otherwise throws the
     * checked ScannerNotConnectedException.
     */
    public String getModel() throws ScannerNotConnectedException {
        if (open)
            return model;
        throw new ScannerNotConnectedException();
    }

    public String getSerialNumber() throws ScannerNotConnectedException {
        if (open)
            return serialNumber;
        throw new ScannerNotConnectedException();
    }
}
