/*
 * Four callbacks; onData carries two byte arrays, a success flag and an int id.
 */
package com.pritanex;

/**
 * Receives DataNotifier events.
 */
public interface DataListener {
    void onStarted();
    void onData(byte[] image, byte[] decodedImage, boolean success, int id);
    void onStopped();
    void onFailed();
}
