/*
 * Checks that ReaderManagerFacade binds the barcode service, reports readiness with a CONNECTED
 * broadcast, and passes keyboard settings and scans to and from it. The services given to connect
 * cover a local binder, a binder reached only through parcels, a dead binder and no service at
 * all. A receiver registered in setUp collects the broadcasts, and await polls them while it runs
 * the main looper. readyThread finds the facade's ready thread by its stack, so tests can check
 * whether it is still waiting.
 */
package com.eltalia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.eltalia.barcode.decoder.ClResult;
import com.eltalia.barcode.decoder.KeyboardEmulationType;
import com.eltalia.barcode.settings.KeyboardSettings;
import com.eltalia.clbarcodeservice.BarcodeServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReaderManagerFacadeTest {
    private static final ComponentName SERVICE =
            new ComponentName("com.eltalia.clbarcodeservice", "com.eltalia.clbarcodeservice.MainService");
    /**
     * Broadcast once the facade is ready, with the app's package name in PackageName.
     */
    private static final String CONNECTED = "com.eltalia.barcodebaseapi.SERVICE_CONNECTED";
    /**
     * Broadcast for each scan, with the barcode in Decoder_Data.
     */
    private static final String SCANNED = "com.eltalia.barcodebaseapi.PASS_DATA_2_APP";

    private Application app;
    private ReaderManagerFacade facade;
    /**
     * Copy-on-write, so await can iterate it even while the receiver adds to it.
     */
    private final List<Intent> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(CONNECTED);
        filter.addAction(SCANNED);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        if (facade != null) {
            // Releases after each test, which also ends a ready thread that is still waiting.
            facade.release();
        }
    }

    @Test
    public void bindsTheServiceBecomesReadyAndKeepsTheKeyboardSettingsItSends() throws Exception {
        BarcodeServiceStandIn service = new BarcodeServiceStandIn(app, "1.0");
        connect(service);
        Intent ready = await(CONNECTED, 5000);
        assertNotNull(ready);
        assertEquals(app.getPackageName(), ready.getStringExtra("PackageName"));

        KeyboardSettings settings = new KeyboardSettings();
        settings.emulationType = KeyboardEmulationType.None;
        assertEquals(ClResult.S_OK, facade.query(settings));
        // Query fills in the service's own value, InputMethod, replacing the None set here.
        assertEquals(KeyboardEmulationType.InputMethod, settings.emulationType);

        settings.emulationType = KeyboardEmulationType.None;
        assertEquals(ClResult.S_OK, facade.sendCommand(settings));
        KeyboardSettings asked = new KeyboardSettings();
        assertEquals(ClResult.S_OK, facade.query(asked));
        assertEquals(KeyboardEmulationType.None, asked.emulationType);

        assertEquals(ClResult.S_OK, facade.setActive(true));
        // Scans are only passed on after setActive(true).
        assertTrue(service.scan("4006381333931"));
        assertEquals("4006381333931", await(SCANNED, 2000).getStringExtra("Decoder_Data"));
    }

    @Test
    public void aNewerServiceIsReadyOnlyOnceItsEngineScans() throws Exception {
        BarcodeServiceStandIn service = new BarcodeServiceStandIn(app, "1.10.0");
        service.setScanning(false);
        connect(service);
        // With its engine not scanning, this service version gives no CONNECTED within 1.2 s.
        assertNull(await(CONNECTED, 1200));

        service.setScanning(true);
        assertNotNull(await(CONNECTED, 5000));
    }

    @Test
    public void settingsCrossToAServiceInAnotherProcessAndQueryFillsThemBack() throws Exception {
        final BarcodeServiceStandIn service = new BarcodeServiceStandIn(app, "1.0");
        // Only onTransact is forwarded, so each settings call goes through parcels to the service.
        connect(new Binder() { // no local interface, so the SDK talks to it through parcels
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        });
        assertNotNull(await(CONNECTED, 5000));

        KeyboardSettings settings = new KeyboardSettings();
        settings.emulationType = KeyboardEmulationType.None;
        settings.suffixData = "\n";
        assertEquals(ClResult.S_OK, facade.sendCommand(settings));
        KeyboardSettings asked = new KeyboardSettings();
        assertEquals(ClResult.S_OK, facade.query(asked));
        assertEquals(KeyboardEmulationType.None, asked.emulationType);
        // suffixData survives the trip through parcels as well as emulationType.
        assertEquals("\n", asked.suffixData);
    }

    @Test
    public void aDeadServiceAnswersErrorsAndLeavesTheSettingsAlone() throws Exception {
        connect(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Every call fails as if the service's process had died.
                throw new DeadObjectException();
            }
        });
        KeyboardSettings settings = new KeyboardSettings();
        settings.emulationType = KeyboardEmulationType.None;
        assertEquals(ClResult.S_ERR, facade.sendCommand(settings));
        assertEquals(ClResult.S_ERR, facade.query(settings));
        // A failed query leaves the caller's settings as they were.
        assertEquals(KeyboardEmulationType.None, settings.emulationType);
    }

    @Test
    public void withoutTheServiceNothingIsReadyAndReleaseStopsTheWait() throws Exception {
        // Binding to the service fails, so there is no binder to set.
        shadowOf(app).declareComponentUnbindable(SERVICE);
        connect(null);
        assertNull(await(CONNECTED, 700));

        Thread waiting = readyThread();
        facade.release();
        waiting.join(2000);
        assertFalse(waiting.isAlive());
    }

    @Test
    public void whileAnEngineNeverScansTheFacadeIsFreeAndReleaseStopsTheWait() throws Exception {
        BarcodeServiceStandIn service = new BarcodeServiceStandIn(app, "1.3.0");
        service.setScanning(false);
        connect(service);
        assertNull(await(CONNECTED, 700));
        // A second getInstance from another thread must return within 1 s even while the first
        // instance is still waiting.
        Thread again = new Thread(() -> ReaderManagerFacade.getInstance(app));
        again.start();
        again.join(1000);
        assertFalse(again.isAlive());

        Thread waiting = readyThread();
        facade.release();
        waiting.join(2000);
        assertFalse(waiting.isAlive());
    }

    /** Binds with the service's ready thread already waiting, as on the device where binding takes a while. */
    private void connect(IBinder binder) throws InterruptedException {
        // With null, nothing is registered for the service, and the test's earlier shadow setup
        // decides what binding does.
        if (binder != null) {
            shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, binder);
        }
        facade = ReaderManagerFacade.getInstance(app);
        Thread ready = readyThread();
        // Polls for up to 500 × 10 ms = 5 s until the ready thread exists and is WAITING; after
        // that it goes on anyway.
        for (int i = 0; i < 500 && (ready == null || ready.getState() != Thread.State.WAITING); i++) {
            Thread.sleep(10);
            ready = readyThread();
        }
        // Runs the main looper so the service connection callback is delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Thread readyThread() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // The ready thread is recognised by a $ReaderReadyRunnable frame in its stack; the
                // first such thread found is returned.
                if (frame.getClassName().endsWith("$ReaderReadyRunnable")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    private Intent await(String action, long millis) throws InterruptedException {
        // Checks every 20 ms until millis pass, running the main looper each time so that
        // broadcasts are delivered.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Searches every intent received since setUp, not only new ones, and returns the first
            // with that action.
            for (Intent intent : received) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
        }
        return null;
    }
}
