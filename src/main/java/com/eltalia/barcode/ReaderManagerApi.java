/*
 * Connects an app to a barcode reader service and relays its scan results. getInstance keeps one
 * shared object, stores the application context and registers a receiver on a private
 * HandlerThread; that receiver passes the decoded text from each callback broadcast to
 * callbackListener. bindService binds the service by explicit component. onServiceConnected stores
 * the binder and wakes a background thread, which waits until the service reports it is ready and
 * then sends a connected broadcast. sendCommand, query and setActive wrap each remote call in
 * setParameter calls, and deinit unregisters the receiver, stops both threads and drops the shared
 * object.
 */
package com.eltalia.barcode;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.eltalia.barcode.decoder.ClResult;
import com.eltalia.barcode.settings.KeyboardSettings;
import com.eltalia.barcodebase.BarcodeCallback;
import com.eltalia.barcodebase.IBarcodeReaderService;

import java.io.Serializable;

public class ReaderManagerApi extends Application implements Serializable {

    /**
     * Application context, replaced on every getInstance call and used for the receiver, the
     * binding and the ready broadcast.
     */
    private static Context context;
    private static ReaderManagerApi instance = null;
    /**
     * Target for decoded text from callbackReceiver; while it is null, incoming callback
     * broadcasts are dropped.
     */
    static BarcodeCallback callbackListener = null;

    /**
     * Non-null only between the receiver registration in getInstance and deinit, so it also marks
     * whether the receiver is registered.
     */
    private static Handler callbackHandler = null;
    private static HandlerThread handlerThread = null;
    private static Looper looper = null;
    private static final BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        // Runs on handlerThread because getInstance registers the receiver with callbackHandler,
        // so onBarcode is called off the main thread; if the data extra is absent, onBarcode gets
        // null.
        @Override
        public void onReceive(Context context, Intent intent) {
            String sData = "";
            if (callbackListener != null) {
                if (intent.getAction().equals("sw.reader.barcodebaseapi.CALLBACK")) {
                    sData = intent.getStringExtra("Decoder_Data");
                    try {
                        callbackListener.onBarcode(sData);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Set in onServiceConnected and cleared in unbindService; it keeps bindService and
     * unbindService from repeating.
     */
    public boolean connected = false;
    /**
     * Binder proxy from onServiceConnected; it stays null until the service connects, and every
     * remote call below needs it.
     */
    IBarcodeReaderService service = null;
    private Thread readyThread = null;
    /**
     * Monitor shared by notifyReady and the ready thread: a notify under it ends the thread's
     * wait.
     */
    Object readyLock = new Object();
    private ReaderReadyRunnable readyRunnable = null;

    /**
     * readyRunnable is always null in a fresh object, so each construction starts a new ready
     * thread, which idles in wait until notifyReady.
     */
    public ReaderManagerApi() {
        if (readyRunnable == null) {
            Log.i("ReaderManager", "Start ReaderReadyRunnable");
            readyRunnable = new ReaderReadyRunnable();
            readyThread = new Thread(readyRunnable);
            readyThread.start();
        }
    }

    /**
     * Acts only when getInstance has registered the receiver; a second call finds callbackHandler
     * null and only clears instance.
     */
    public void deinit() {

        Log.i("ReaderManager", "deinit()");
        if (callbackReceiver != null) {
            if (context != null) {
                if (callbackHandler != null) {
                    Log.i("ReaderManager", "unregisterReceiver()");
                    context.unregisterReceiver(callbackReceiver);

                    // Ends the handler thread's loop once messages already due are handled, so no
                    // callback arrives after the receiver is gone.
                    looper.quitSafely();
                    handlerThread.quitSafely();
                    looper = null;
                    handlerThread = null;

                    callbackHandler = null;

                    // stop comes before the interrupt: the interrupt breaks the thread out of
                    // wait, and the cleared running flag then lets both of its loops end.
                    if (readyRunnable != null) {
                        readyRunnable.stop();
                    }

                    if (readyThread != null ) {
                        readyThread.interrupt();
                        readyThread = null;
                    }
                }
            }
        }

        // Cleared on every call, so the next getInstance builds a new object with a new ready
        // thread.
        instance = null;
    }

    public static ReaderManagerApi getInstance(Context context) {
        // The application context: each caller's context gives the same one, so the receiver and
        // the binding are released on the context they were made on.
        ReaderManagerApi.context = context.getApplicationContext();

        if (instance == null) {

            instance = new ReaderManagerApi();
        }
        Log.i("ReaderManager", "Version 1.1.53");
        Log.i("ReaderManager", "_instance(ReaderManagerAPI) hashcode is " + instance.hashCode() + " handler is " + callbackHandler);

        if (callbackHandler == null) {

            Log.i("ReaderManager", "_instance(ReaderManagerAPI) create handler");

            // Create new thread(HandlerThread) for handler.
            handlerThread = new HandlerThread("MyNewThread");
            // start must come before getLooper, which blocks until the thread has prepared its
            // looper.
            handlerThread.start();

            // Instantiate looper
            looper = handlerThread.getLooper();
            callbackHandler = new Handler(looper);

            IntentFilter filter = new IntentFilter();
            filter.addAction("sw.reader.barcodebaseapi.CALLBACK");
            // Passing callbackHandler makes onReceive run on handlerThread; the null permission
            // accepts the broadcast from any sender.
            ReaderManagerApi.context.registerReceiver(callbackReceiver, filter, null, callbackHandler);

        }
        return instance;
    }

    /**
     * Tags the call with this app's package name and a version string, runs the command, then sets
     * both tags to empty strings. The returned int is read as a ClResult ordinal, so 0 gives the
     * first constant, and a value outside the enum's range throws ArrayIndexOutOfBoundsException.
     * A RemoteException gives S_ERR.
     */
    public ClResult sendCommand(KeyboardSettings keyboardSetting) {
        // This check runs only when assertions are enabled; otherwise a missing binding fails with
        // NullPointerException at the first service call.
        assert service != null : "Can't bind reader service";
        try {
            service.setParameter(context.getPackageName(), "1.1.53");
            int result = service.sendCommand(keyboardSetting);
            service.setParameter("", "");
            return ClResult.values()[result];
        } catch (RemoteException e1) {
            e1.printStackTrace();
            return ClResult.S_ERR;
        }
    }

    /**
     * Uses the same tagging as sendCommand around setEnabled, but always returns S_OK, even when
     * the remote call throws.
     */
    public ClResult setActive(boolean trigger) {
        assert service != null : "Can't bind reader service";
        Log.d("ReaderManager", "SetActive()");
        try {
            service.setParameter(context.getPackageName(), "1.1.53");
            service.setEnabled(trigger);
            service.setParameter("", "");
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }

        return ClResult.S_OK;
    }

    /**
     * Mirrors sendCommand with service.query: the returned int becomes a ClResult ordinal, and a
     * RemoteException gives S_ERR.
     */
    public ClResult query(KeyboardSettings keyboardSetting) {
        assert service != null : "Can't bind reader service";
        try {
            service.setParameter(context.getPackageName(), "1.1.53");
            int result = service.query(keyboardSetting);
            service.setParameter("", "");
            return ClResult.values()[result];
        } catch (RemoteException e1) {
            e1.printStackTrace();
            return ClResult.S_ERR;
        }
    }

    /**
     * Returns an empty string when the remote call throws; ReaderReadyRunnable passes the result
     * to compareVersion.
     */
    public String getVersion() {
        String result = "";
        assert service != null : "Can't bind reader service";

        try {
            result = service.getVersion();
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * onServiceConnected stores the proxy before notifyReady, so the woken ready thread sees a
     * non-null service.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binderService) {
            service = IBarcodeReaderService.Stub.asInterface(binderService);
            connected = true;

            notifyReady();

            Log.i("ReaderManager", "onServiceConnected()");
        }

        // Nothing is reset here; connected stays true until unbindService.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Skipped while connected; BIND_AUTO_CREATE creates the service if needed, and the binder
     * arrives later in onServiceConnected.
     */
    public void bindService() {
        if (connected == false) {
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(new ComponentName(
                    "com.eltalia.clbarcodeservice",
                    "com.eltalia.clbarcodeservice.MainService"));

            context.bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only after onServiceConnected has set connected.
     */
    public void unbindService() {
        if (connected) {
            context.unbindService(serviceConnection);
            connected = false;
            Log.i("ReaderManager", "unbindBReaderService()");
        }
    }

    /**
     * Wakes the ready thread only if it is waiting at that moment; a notify with no waiter is not
     * kept.
     */
    public void notifyReady() {

        synchronized (readyLock) {
            readyLock.notify();
        }
    }

    /**
     * Waits for notifyReady, then checks whether the service is ready and sends the connected
     * broadcast; sending it clears running, which ends the thread.
     */
    private class ReaderReadyRunnable implements Runnable {

        /**
         * volatile, so a stop call from another thread is seen by run's loops.
         */
        private volatile boolean running = true;
        /**
         * Services older than this version count as ready at once; from this version on, readiness
         * comes from isScanning.
         */
        static final String sMinKonnekVersion = "1.2.86";

        public void stop() {
            Log.d("ReaderManager", "[ReaderReadyRunnable] Somebody stop Continuous thread!!");
            running = false;
        }

        /** Compares dotted versions part by part as numbers, so 1.10.0 is newer than 1.2.86. */
        private int compareVersion(String version, String other) {
            // Leading zeros are dropped and a missing part counts like a zero part, so 1.2 equals
            // 1.2.0.
            String[] parts = version.split("\\."), otherParts = other.split("\\.");
            for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
                String part = number(parts, i), otherPart = number(otherParts, i);
                // Both parts are digit strings without leading zeros, so the longer one is larger
                // and equal lengths compare by character. For 1.10.0 against 1.2.86, the first
                // parts 1 and 1 tie, then 10 against 2 differs in length by 2 minus 1, giving 1.
                int order = part.length() != otherPart.length()
                        ? part.length() - otherPart.length() : part.compareTo(otherPart);
                if (order != 0) {
                    return order;
                }
            }
            return 0;
        }

        /** The leading digits of part i without leading zeros, "" for none. */
        private String number(String[] parts, int i) {
            // Cuts at the first non-digit, so 86-rc becomes 86, then strips leading zeros, so 007
            // becomes 7 and 0 matches a missing part.
            return i < parts.length ? parts[i].replaceFirst("\\D.*", "").replaceFirst("^0+", "") : "";
        }

        @Override
        public void run() {
            while (running) {
                synchronized (readyLock) {

                    try {
                        // Blocks until notifyReady or the interrupt from deinit; both paths go on
                        // to the check below.
                        readyLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // If woken before a binder exists, the outer loop goes back to waiting for the
                    // next notify.
                    if (service != null) {
                        String sServiceVer = getVersion();
                        // Computed once per wake-up: a service at 1.2.85 gives a negative order
                        // and counts as ready at once, while 1.2.86 or 1.3 polls isScanning.
                        int versionOrder = compareVersion(sServiceVer, sMinKonnekVersion);
                        boolean bReady = false;
                        while (bReady == false && running) {
                            Log.i("ReaderManager", "[ReaderReadyRunnable] compareVersion = " + versionOrder);
                            if (versionOrder < 0) {
                                bReady = true;
                            } else {
                                try {//new ReaderService
                                    // A RemoteException leaves bReady false, so the check repeats
                                    // after the next wait.
                                    bReady = service.isScanning();
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            if (bReady) {
                                Log.i("ReaderManager", "[ReaderReadyRunnable] Broadcast Intent_READERSERVICE_CONNECTED");
                                Log.i("ReaderManager", "[ReaderReadyRunnable] Package Name = " + context.getPackageName());

                                Intent iReaderConnection = new Intent("com.eltalia.barcodebaseapi.SERVICE_CONNECTED");
                                iReaderConnection.setFlags(Intent.FLAG_FROM_BACKGROUND);
                                iReaderConnection.putExtra("PackageName", context.getPackageName());
                                context.sendBroadcast(iReaderConnection);
                                // Ends both loops, so each ready thread sends this broadcast at
                                // most once.
                                running = false;
                            } else {
                                // Polls about every 500 ms until isScanning is true or stop is
                                // called; a notifyReady call ends the wait early.
                                try {
                                    // Waits without holding readyLock, so notifyReady does
                                    // not block meanwhile.
                                    readyLock.wait(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
