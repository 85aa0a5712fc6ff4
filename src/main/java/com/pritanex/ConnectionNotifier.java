/*
 * Each notify method wraps its arguments in a one-off Consumer and hands it to the shared list,
 * which calls the matching DeviceConnectionListener method on each entry.
 */
package com.pritanex;

/**
 * Static fan-out of connection events to the DeviceConnectionListener entries in listeners. The notify
 * methods are package-private, so only com.pritanex raises events.
 */
public final class ConnectionNotifier {

    /**
     * Because the constructor is private, this is the only object of the class; the members in use
     * are all static.
     */
    private static final ConnectionNotifier instance = new ConnectionNotifier();
    /**
     * Static, so one list is shared by all callers for the life of the process.
     */
    private static final WeakListenerList<DeviceConnectionListener> listeners = new WeakListenerList<>();

    private ConnectionNotifier() { }

    static void onConnected() {
        listeners.dispatch(new WeakListenerList.Consumer<DeviceConnectionListener>() {
            public void accept(DeviceConnectionListener listener) {
                listener.onConnected();
            }
        });
    }

    /**
     * model and version are final so that the anonymous Consumer can capture them, and every
     * listener receives the same pair.
     */
    static void onDevice(final String model, final int version) {
        listeners.dispatch(new WeakListenerList.Consumer<DeviceConnectionListener>() {
            public void accept(DeviceConnectionListener listener) {
                listener.onDevice(model, version);
            }
        });
    }

    static void onDisconnected() {
        listeners.dispatch(new WeakListenerList.Consumer<DeviceConnectionListener>() {
            public void accept(DeviceConnectionListener listener) {
                listener.onDisconnected();
            }
        });
    }

    static void onError() {
        listeners.dispatch(new WeakListenerList.Consumer<DeviceConnectionListener>() {
            public void accept(DeviceConnectionListener listener) {
                listener.onError();
            }
        });
    }
}
