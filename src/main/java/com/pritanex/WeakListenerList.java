/*
 * Listener list holding weak references, shared by ReaderBroadcaster, RfidReader,
 * StatusBroadcaster and TagBroadcaster. Every method locks the entries list, so adds, removes and
 * dispatches from different threads do not interleave. A listener with no other strong reference
 * is pruned at the next dispatch.
 */
package com.pritanex;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.ListIterator;

final class WeakListenerList<T> {
    private final LinkedList<WeakReference<T>> entries = new LinkedList<>();

    public static abstract class Consumer<L> {
        public abstract void accept(L listener);
    }

    WeakListenerList() {
    }

    /**
     * Prunes cleared references and starts one new thread per live listener. The threads are not
     * joined, so dispatch returns before listeners finish and the order of calls across listeners
     * is not fixed.
     */
    void dispatch(final Consumer<T> consumer) {
        synchronized (this.entries) {
            ListIterator<WeakReference<T>> iter = this.entries.listIterator();
            while (iter.hasNext()) {
                final T listener = iter.next().get();
                if (listener == null) {
                    iter.remove();
                } else {
                    new Thread() {
                        public void run() {
                            consumer.accept(listener);
                        }
                    }.start();
                }
            }
        }
    }

    void remove(T listener) {
        synchronized (this.entries) {
            ListIterator<WeakReference<T>> iter = this.entries.listIterator();
            while (iter.hasNext()) {
                // Compares by identity, and a cleared entry yields null, so remove(null) drops
                // every cleared entry.
                if (listener == iter.next().get()) {
                    iter.remove();
                }
            }
        }
    }

    void add(T listener) {
        synchronized (this.entries) {
            // Runs under the same lock, which is reentrant, so a listener never appears twice.
            remove(listener);
            this.entries.add(new WeakReference<>(listener));
        }
    }
}
