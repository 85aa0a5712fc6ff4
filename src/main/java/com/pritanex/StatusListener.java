/*
 * Receives open and close events from StatusBroadcaster, off the main thread.
 */
package com.pritanex;

public interface StatusListener {
    void onClose();

    void onOpen();
}
