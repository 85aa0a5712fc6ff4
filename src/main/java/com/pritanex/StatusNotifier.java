package com.pritanex;

/**
 * Fans out status ints to StatusCodeListener entries held in a static list.
 */
public class StatusNotifier {
    static StatusNotifier instance = new StatusNotifier();

    private static WeakListenerList<StatusCodeListener> listeners = new WeakListenerList<>();

    private StatusNotifier() {

    }

    /**
     * Static and package-private, so only com.pritanex raises a status.
     */
    static void notifyStatus(final int status) {
        listeners.dispatch(new WeakListenerList.Consumer<StatusCodeListener>() {
            @Override
            public void accept(StatusCodeListener listener) {
                listener.onStatus(status);
            }
        });
    }
}
