/*
 * Holds the state of one frame being received: its length, opcode, status and source characters,
 * counters for expected and received amounts, and a fixed character buffer for the payload. The
 * accessors only store and return values, and nothing checks them against each other or against
 * the buffer size.
 */
package com.zebra.bluetooth;

class ReceiveBuffer {

    /**
     * Fixed at 253 chars and never grown, so a frame's payload must fit in it.
     */
    private char [] data = new char [253];
    private int frameLength;
    private int opcode;
    private int count;
    private int expected;
    private int received;

    private char status;
    private char source;

    public int getFrameLength() { return frameLength; }

    public void setStatus( char chr) {
        status = chr;
    }

    public void setFrameLength(int num) { frameLength = num; }

    public int getOpcode() { return opcode; }

    public void setSource( char chr) {
        source = chr;
    }

    public void setOpcode(int num) { opcode = num; }

    public char getStatus()  { return status; }

    public void setCount( int cnt ) {
        count = cnt;
    }

    public int getCount() { return count; }

    public void setExpected(int num) { expected = num; }

    public void setReceived(int num) { received = num; }

    /**
     * Returns the internal array rather than a copy, so callers fill the payload by writing into
     * it.
     */
    public char [] getData() { return data; }

    public int getExpected() { return expected; }

    public int getReceived() { return received; }
}
