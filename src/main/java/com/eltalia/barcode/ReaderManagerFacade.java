/*
 * Keeps one shared facade that binds the reader service when it is created and forwards commands
 * to ReaderManagerApi. getInstance stores the context before construction because the constructor
 * reads it. release unbinds, tears down the API object and drops the facade, so the next
 * getInstance starts over.
 */
package com.eltalia.barcode;

import android.content.Context;
import android.util.Log;

import com.eltalia.barcode.decoder.ClResult;
import com.eltalia.barcode.settings.KeyboardSettings;

import java.security.InvalidParameterException;

public class ReaderManagerFacade {
    Object lock = new Object();
    /**
     * Gets the API singleton with the stored context and starts binding; isEnabled is always true
     * here.
     */
    protected ReaderManagerFacade() {
        readerApi = ReaderManagerApi.getInstance(ReaderManagerFacade.context);
        if (isEnabled() && readerApi != null) {
            Log.d("ReaderManager", "bindBReaderService....");
            readerApi.bindService();
        }
    }

    private boolean isEnabled() {
        return true;
    }

    /**
     * The given context replaces the stored one on every call. On repeat calls with the service
     * connected, notifyReady has an effect only while the ready thread is still waiting.
     */
    public static ReaderManagerFacade getInstance(Context context) {
        ReaderManagerFacade.context = context;
        if (instance == null) {
            instance = new ReaderManagerFacade();
        } else if (readerApi.connected) {
            readerApi.notifyReady();
            Log.i("ReaderManager", "[InitInstance] Broadcast Intent_READERSERVICE_CONNECTED");
        }
        Log.i("ReaderManager", "_instance(ReaderManager) hashcode is " + instance.hashCode());
        Log.i("ReaderManager", "_instance(ReaderManager) is " + instance);
        return instance;
    }

    public ClResult sendCommand(KeyboardSettings keyboardSettings) {
        return readerApi.sendCommand(keyboardSettings);
    }

    public ClResult setActive(boolean bTrigger) {
        return readerApi.setActive(bTrigger);
    }

    /**
     * Unbinds first, then deinit removes the receiver and threads; readerApi keeps the old object
     * until a new facade replaces it.
     */
    public void release() {
        if (isEnabled()) {
            {
                if (readerApi != null) {
                    readerApi.unbindService();
                    try {
                        readerApi.deinit();
                    } catch (InvalidParameterException e1) {
                        e1.printStackTrace();
                    } catch (SecurityException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
            if (instance != null) {
                try {
                    // finalize is called directly on the facade, then the reference is cleared so
                    // getInstance builds a new facade and API object.
                    instance.finalize();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
                instance = null;
            }


        return;
    }

    public ClResult query(KeyboardSettings keyboardSettings) {
        return readerApi.query(keyboardSettings);
    }

    private static Context context;
    static private ReaderManagerApi readerApi;
    private static ReaderManagerFacade instance = null;


}
