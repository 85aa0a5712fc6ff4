/*
 * Fans service ready and reset events out to StatusListeners: fireOpen for notifyReady and
 * fireClose for notifyReset. Each listener is called on its own thread.
 */
package com.pritanex;

public final class StatusBroadcaster {
    private static final StatusBroadcaster instance = new StatusBroadcaster();
    private static final WeakListenerList<StatusListener> listeners = new WeakListenerList<>();

    private StatusBroadcaster() {
    }

    static void fireOpen() {
        listeners.dispatch(new WeakListenerList.Consumer<StatusListener>() {
            public void accept(StatusListener t) {
                t.onOpen();
            }
        });
    }

    static void fireClose() {
        listeners.dispatch(new WeakListenerList.Consumer<StatusListener>() {
            public void accept(StatusListener t) {
                t.onClose();
            }
        });
    }
}
