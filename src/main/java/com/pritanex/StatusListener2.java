package com.pritanex;

/**
 * Receives the int passed to StatusNotifier.notifyStatus unchanged.
 */
public interface StatusListener2{
    void onStatus(int status);
}
