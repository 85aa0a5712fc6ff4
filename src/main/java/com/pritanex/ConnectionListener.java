/*
 * Receives reader connection events and tag data dispatched by RfidReader.
 */
package com.pritanex;

public interface ConnectionListener {
    void onConnected();

    void onData(byte[] data, int type);

    void onDisconnected();

    void onError();
}
