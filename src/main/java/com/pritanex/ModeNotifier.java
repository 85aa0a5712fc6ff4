package com.pritanex;

/**
 * Fans out mode values to ModeListener entries held in a static list.
 */
public class ModeNotifier {
    static ModeNotifier instance = new ModeNotifier();

    private static WeakListenerList<ModeListener> listeners = new WeakListenerList<>();

    private ModeNotifier() {

    }

    /**
     * Static and package-private, so only com.pritanex raises a mode. Every listener gets the same
     * int.
     */
    static void notifyMode(final int mode) {
        listeners.dispatch(new WeakListenerList.Consumer<ModeListener>() {
            @Override
            public void accept(ModeListener listener) {
                listener.onMode(mode);
            }
        });
    }
}
