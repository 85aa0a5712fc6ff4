package com.pritanex;

/**
 * Receives DataNotifier events. decodedImage is the image2 argument of notifyData.
 */
public interface DataListener {
    void onStarted();
    void onData(byte[] image, byte[] decodedImage, boolean success, int id);
    void onStopped();
    void onFailed();
}
