package com.pritanex;

/**
 * Fans out status ints to StatusListener2 entries held in a static list.
 */
public class StatusNotifier {
    static StatusNotifier instance = new StatusNotifier();

    private static WeakListenerList<StatusListener2> listeners = new WeakListenerList<>();

    private StatusNotifier() {

    }

    /**
     * Static and package-private, so only com.pritanex raises a status.
     */
    static void notifyStatus(final int status) {
        listeners.dispatch(new WeakListenerList.Consumer<StatusListener2>() {
            @Override
            public void accept(StatusListener2 listener) {
                listener.onStatus(status);
            }
        });
    }
}
