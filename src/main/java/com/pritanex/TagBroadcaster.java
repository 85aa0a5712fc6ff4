/*
 * Fans tag-scan events from the service callback out to TagListeners: positions from onTags, start
 * from notifyScanStart, stop from notifyToggled, complete from notifyEnd. Dispatch goes through
 * WeakListenerList, so each listener runs on its own thread and only listeners still reachable get
 * events.
 */
package com.pritanex;

public class TagBroadcaster {
    private static WeakListenerList<TagListener> listeners = new WeakListenerList<>();
    private static TagBroadcaster instance = new TagBroadcaster();

    private TagBroadcaster() {
    }

    static void fireStop() {
        listeners.dispatch(new WeakListenerList.Consumer<TagListener>() {
            public void accept(TagListener t) {
                t.onStop();
            }
        });
    }

    /**
     * The same positions array object reaches every listener.
     */
    static void fireTags(final TagPosition[] positions) {
        listeners.dispatch(new WeakListenerList.Consumer<TagListener>() {
            public void accept(TagListener t) {
                t.onTags(positions);
            }
        });
    }

    static void fireComplete() {
        listeners.dispatch(new WeakListenerList.Consumer<TagListener>() {
            public void accept(TagListener t) {
                t.onComplete();
            }
        });
    }

    static void fireStart() {
        listeners.dispatch(new WeakListenerList.Consumer<TagListener>() {
            public void accept(TagListener t) {
                t.onStart();
            }
        });
    }
}
