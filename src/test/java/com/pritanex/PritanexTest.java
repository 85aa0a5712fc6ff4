/*
 * Tests the Pritanex reader SDK under Robolectric by binding it to a PritanexService object
 * registered for bindService, then driving that service (trigger, presented card) and checking the
 * strings the Listener adds to a shared queue, in order. Before each test, unbind clears the SDK's
 * static singleton fields by reflection. The bind helpers then register the service, open the SDK
 * and run the main looper before adding listeners. Other tests check that parcelables survive a
 * parcel round trip by class name, and that open fails when the driver's action cannot be bound.
 */
package com.pritanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PritanexTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Constructed with serial, model and a third value; the open event prints model then serial,
     * so it reads "open PX-7:SN-42".
     */
    private final PritanexService reader = new PritanexService("SN-42", "PX-7", "1.0");
    /**
     * Filled by the listener callbacks and drained by next() on the test thread, so tests compare
     * events in the order they were added.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    // Held here because the SDK keeps listeners only weakly.
    private final Listener listener = new Listener();

    /** Receives what the app's listeners receive, and scans on a pressed button as the app does. */
    private class Listener implements OpenCloseListener, ToggleListener, ConnectionListener {
        public void onOpen() {
            // Reads model and serial inside the callback; if the singleton reports not connected
            // the event is "open failed", so the expected open string also proves the reader
            // counts as connected when notified.
            try {
                Pritanex p = Pritanex.getInstance();
                events.add("open " + p.getModel() + ":" + p.getSerialNumber());
            } catch (ScannerNotConnectedException e) {
                events.add("open failed");
            }
        }
        public void onClose() { events.add("close"); }
        public void onStateChanged(boolean value) {
            events.add("button " + value);
            // Only a press scans; a PritanexException's message becomes the next event, which is
            // how "Pritanex Not Connected" reaches the queue.
            if (value) {
                try {
                    RfidReader.getInstance().scan(true);
                } catch (PritanexException e) {
                    events.add(e.getMessage());
                }
            }
        }
        public void onModeChanged(boolean value) { events.add("mode " + value); }
        public void onConnected() { events.add("connected"); }
        public void onData(byte[] data, int type) {
            // Java bytes are signed, so {0x12, 0x34, 0xAB} prints as "[18, 52, -85]"; type 26 maps
            // to "HIDPROX" in the card test.
            events.add(Arrays.toString(data) + " " + RfidReader.TagType.tagTypeName(type));
        }
        public void onDisconnected() { events.add("disconnected"); }
        public void onError() { events.add("error"); }
    }

    // The SDK is a process-wide singleton; start each test unbound.
    @Before
    public void unbind() throws Exception {
        // Both fields are static, hence the null target in set; getDeclaredField throws if either
        // is renamed, failing every test at setup.
        Field instance = Pritanex.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field service = ScannerServiceConnector.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(null, null);
    }

    /** Binds to the stand-in and registers the listeners the way the app does: remove, then add. */
    private Pritanex bind() throws Exception {
        return bind(reader);
    }

    private Pritanex bind(PritanexService service) throws Exception {
        // Robolectric hands this object to any bindService call for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.pritanex", "com.pritanex.PritanexService"), service);
        Pritanex p = Pritanex.open(app, "test-client");
        // Runs what the main looper has queued, including the service connection, before the
        // listeners are registered.
        shadowOf(Looper.getMainLooper()).idle();
        p.removeOpenCloseListener(listener);
        p.removeToggleListener(listener);
        RfidReader.getInstance().removeListener(listener);
        p.addOpenCloseListener(listener);
        p.addToggleListener(listener);
        RfidReader.getInstance().addListener(listener);
        return p;
    }

    private String next() throws InterruptedException {
        // Waits up to 5 seconds and gives null on timeout, so a missing event fails the
        // assertEquals instead of hanging.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void openAndButtonEventsReachListeners() throws Exception {
        Pritanex p = bind();
        p.startScan();
        assertEquals("open PX-7:SN-42", next());
        // A release reports false and, unlike a press, starts no scan.
        reader.releaseTrigger();
        assertEquals("button false", next());
        p.stopScan();
        assertEquals("close", next());
        // After stopScan the reader no longer counts as connected.
        assertThrows(ScannerNotConnectedException.class, p::getModel);
    }

    @Test
    public void pressedButtonReadsProxcard() throws Exception {
        Pritanex p = bind();
        p.startScan();
        assertEquals("open PX-7:SN-42", next());
        // The card is presented before the press so the scan that onStateChanged starts finds it.
        reader.presentCard(new byte[] {0x12, 0x34, (byte) 0xAB}, 26);
        reader.pressTrigger();
        assertEquals("button true", next());
        assertEquals("[18, 52, -85] HIDPROX", next());
    }

    @Test
    public void scanBeforeReaderOpensReportsNotConnected() throws Exception {
        // The reader is bound but never started, so the scan triggered by the press throws.
        bind();
        reader.pressTrigger();
        assertEquals("button true", next());
        assertEquals("Pritanex Not Connected", next());
    }

    /** The app starts the reader at create, and stops and starts it at resume before the binding arrives. */
    @Test
    public void stopWhileAStartWaitsForTheBindingLetsTheBindingIn() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.pritanex", "com.pritanex.PritanexService"), reader);
        // No looper idle here: the binding is still pending when startScan and stopScan run, and
        // only arrives at the idle below.
        Pritanex p = Pritanex.open(app, "test-client");
        p.addOpenCloseListener(listener);
        p.startScan();
        Thread.sleep(200);
        p.stopScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("open PX-7:SN-42", next());
    }

    /** A start the service refuses leaves the process running. */
    @Test
    public void refusedStartScanThrowsNothing() throws Exception {
        // A one-element array lets the anonymous service record the thread it runs on for the test
        // to join.
        Thread[] worker = new Thread[1];
        Pritanex p = bind(new PritanexService("SN-42", "PX-7", "1.0") {
            @Override
            public void startScan(long key) throws RemoteException {
                worker[0] = Thread.currentThread();
                // Anything escaping this worker thread becomes an "uncaught" event; after the
                // join, the empty poll proves none was raised.
                worker[0].setUncaughtExceptionHandler((t, e) -> events.add("uncaught " + e));
                events.add("refused");
                throw new RemoteException("busy");
            }
        });
        p.startScan();
        assertEquals("refused", next());
        worker[0].join(5000);
        assertNull(events.poll());
    }

    /** Each comes back from a parcel that names its class, as across a binder call. */
    @Test
    public void parcelablesComeBackByName() {
        // Read from an empty parcel, so the packet holds whatever its reader yields for no data;
        // it is compared through toString.
        Packet packet = Packet.CREATOR.createFromParcel(Parcel.obtain());
        TagPosition tag = new TagPosition(Parcel.obtain());
        tag.positionX = 1.5f;
        assertEquals(packet.toString(), roundTrip(packet).toString());
        assertEquals(1.5f, roundTrip(tag).positionX, 0);
        assertNotNull(roundTrip(new Response(Parcel.obtain())));
        assertNotNull(roundTrip(new ParcelableBytes()));
        assertNotNull(roundTrip(new ReadData()));
        assertNotNull(roundTrip(new ReaderSettings()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable writes the class name before the contents, and readParcelable finds the
        // class by that name through the given loader.
        parcel.writeParcelable(value, 0);
        // Rewinds to the start; without it the read would begin past the written data.
        parcel.setDataPosition(0);
        return (T) parcel.readParcelable(PritanexTest.class.getClassLoader());
    }

    @Test
    public void missingDriverFailsOpen() {
        // Makes binding to that action fail: open throws, and no instance is left for getInstance.
        shadowOf(app).declareActionUnbindable("com.pritanex.android.IPritanexService");
        assertThrows(DriverMissingException.class, () -> Pritanex.open(app, "test-client"));
        assertThrows(DriverNotOpenException.class, Pritanex::getInstance);
    }
}
