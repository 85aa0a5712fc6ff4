package com.zebra.bluetooth;

/**
 * Pairs a payload with its connection. The array is held by reference, not copied.
 */
class PacketData {

    byte[] bytes;
    ScannerConnection header;

    public PacketData(byte[] bytes, ScannerConnection header){
        this.bytes = bytes;
        this.header = header;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public ScannerConnection getHeader() {
        return header;
    }
}
