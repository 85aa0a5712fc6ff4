package com.zebra.bluetooth;

/**
 * Plain holder for receive state. No setter checks its value.
 */
class ReceiveBuffer {

    /**
     * Fixed at 253 chars and never grown, so start plus length must stay within it.
     */
    private char [] data = new char [253];
    private int start;
    private int length;
    private int count;
    private int expected;
    private int received;

    private char startChar;
    private char endChar;

    public int getStart() { return start; }

    public void setStartChar( char chr) {
        startChar = chr;
    }

    public void setStart(int num) { start = num; }

    public int getLength() { return length; }

    public void setEndChar( char chr) {
        endChar = chr;
    }

    public void setLength(int num) { length = num; }

    public char getStartChar()  { return startChar; }

    public void setCount( int cnt ) {
        count = cnt;
    }

    public int getCount() { return count; }

    public void setExpected(int num) { expected = num; }

    public void setReceived(int num) { received = num; }

    public char [] getData() { return data; }

    public int getExpected() { return expected; }

    public int getReceived() { return received; }
}
