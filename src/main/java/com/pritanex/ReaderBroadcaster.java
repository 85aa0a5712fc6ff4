/*
 * Relays failure messages from the scanner service callback (notifyFailure) to ReaderCallback
 * listeners, each call on its own thread via WeakListenerList.
 */
package com.pritanex;

public class ReaderBroadcaster {
    private static final ReaderBroadcaster instance = new ReaderBroadcaster();
    private static final WeakListenerList<ReaderCallback> listeners = new WeakListenerList<>();

    private ReaderBroadcaster() {
    }

    static void broadcast(final String value) {
        listeners.dispatch(new WeakListenerList.Consumer<ReaderCallback>() {
            public void accept(ReaderCallback t) {
                t.onMessage(value);
            }
        });
    }
}
