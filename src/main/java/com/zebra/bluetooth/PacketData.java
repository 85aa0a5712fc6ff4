/*
 * Pairs a byte array with a ScannerConnection, storing both references as given and returning them
 * unchanged through two getters.
 */
package com.zebra.bluetooth;

class PacketData {

    byte[] bytes;
    ScannerConnection scanner;

    public PacketData(byte[] bytes, ScannerConnection scanner){
        this.bytes = bytes;
        this.scanner = scanner;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public ScannerConnection getScanner() {
        return scanner;
    }
}
