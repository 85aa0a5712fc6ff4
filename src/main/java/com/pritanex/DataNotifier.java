/*
 * Broadcasts data events (start, data, stop, failure) to every DataListener held in one static
 * list. The static notify methods are package-private, so only com.pritanex calls them.
 */
package com.pritanex;

public class DataNotifier {

    private static final DataNotifier instance = new DataNotifier();

    private static final WeakListenerList<DataListener> listeners = new WeakListenerList<>();

    /**
     * The constructor is private, so the static instance is the only object ever built.
     */
    private DataNotifier() {

    }

    static void notifyStarted() {
        listeners.dispatch(new WeakListenerList.Consumer<DataListener>() {
            @Override
            public void accept(DataListener listener) {
                listener.onStarted();
            }
        });
    }

    /**
     * All four arguments are final so the Consumer can capture them, and each listener gets the
     * same arrays, flag and id.
     */
    static void notifyData(final byte[] image, final byte[] decodedImage, final boolean success, final int id) {
        listeners.dispatch(new WeakListenerList.Consumer<DataListener>() {
            @Override
            public void accept(DataListener listener) {
                listener.onData(image, decodedImage, success, id);
            }
        });
    }

    static void notifyStopped() {
        listeners.dispatch(new WeakListenerList.Consumer<DataListener>() {
            @Override
            public void accept(DataListener listener) {
                listener.onStopped();
            }
        });
    }

    static void notifyFailed() {
        listeners.dispatch(new WeakListenerList.Consumer<DataListener>() {
            @Override
            public void accept(DataListener listener) {
                listener.onFailed();
            }
        });
    }
}
