/*
 * Describes one scanner for listener callbacks: its id, name, model, address, connection type, and
 * active and connected flags. The setters are package-private, so only code in this package fills
 * it in, while the getters are public. Fields keep Java defaults (0, null, false) until set.
 */
package com.zebra.bluetooth;

import java.util.HashMap;

/**
 * ScannerInfo: Scanner Data Type to be delivered in callbacks
 */

public class ScannerInfo {

    private int scannerId;
    private String name;
    private String model;
    private boolean active;
    private boolean connected;
    private String address;
    private SdkTypes.ConnectionType connectionType;
    /**
     * Package-private map from an integer key to further scanner descriptions, null until
     * assigned.
     */
    HashMap<Integer, ScannerInfo> children;



    void setConnectionType(SdkTypes.ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    void setName(String name) {
        this.name = name;
    }

    void setModel(String model) {
        this.model = model;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void setScannerId(int scannerId) {
        this.scannerId = scannerId;
    }

    void setAddress(String address) {
        this.address = address;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getScannerId() { return scannerId; }

    public SdkTypes.ConnectionType getConnectionType() {
        return connectionType;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getName() {
        return name;
    }

    public String getModel() { return model; }

    public String getAddress() { return address; }




}
