package com.pritanex;

/**
 * Receives each reader message sent through ReaderBroadcaster.broadcast.
 */
public interface ReaderCallback {
    void onMessage(String message);
}
