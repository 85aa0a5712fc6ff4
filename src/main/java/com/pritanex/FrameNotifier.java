/*
 * Pushes frame events to every FrameListener in a static list, with one package-private static
 * method per listener method, so only com.pritanex can raise them.
 */
package com.pritanex;

public final class FrameNotifier {

    private static final FrameNotifier instance = new FrameNotifier();

    private static final WeakListenerList<FrameListener> listeners = new WeakListenerList<>();

    private FrameNotifier() { }

    /**
     * region is handed to every listener as the same object.
     */
    static void notifyFrame(final int frameId, final int width, final int height, final RegionConfig region) {
        listeners.dispatch(new WeakListenerList.Consumer<FrameListener>() {
            @Override
            public void accept(FrameListener listener) {
                listener.onFrame(frameId, width, height, region);
            }
        });
    }

    /**
     * The same bytes array and frameId reach each listener.
     */
    static void notifyBytes(final byte[] bytes, final int frameId) {
        listeners.dispatch(new WeakListenerList.Consumer<FrameListener>() {
            @Override
            public void accept(FrameListener listener) {
                listener.onBytes(bytes, frameId);
            }
        });
    }

    /**
     * Each call builds a new Consumer that captures the four arguments before dispatching.
     */
    static void notifyRegion(final byte[] bytes, final int x, final int width, final int height) {
        listeners.dispatch(new WeakListenerList.Consumer<FrameListener>() {
            @Override
            public void accept(FrameListener listener) {
                listener.onRegion(bytes, x, width, height);
            }
        });
    }
}
