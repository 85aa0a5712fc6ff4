package com.zebra.bluetooth;

/**
 * Refers to a range of an array rather than copying it. offset and length are not checked against
 * bytes.length.
 */
class ByteSlice {
    int length;
    byte[] bytes;
    int offset;

    public ByteSlice(byte[] bytes, int offset, int length) {
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }

    public int getOffset() {
        return offset;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getLength() {
        return length;
    }
}
