/*
 * Callbacks for connection, device model and version, disconnection, and errors.
 */
package com.pritanex;

public interface DeviceConnectionListener {

    void onConnected();

    void onDevice(String model, int version);

    void onDisconnected();

    void onError();
}
