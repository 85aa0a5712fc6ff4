/*
 * Holds one scanner message: a numeric code, an optional name, a growable byte body and an
 * optional list of values. Each constructor uses the code to decide which of these to set up, so
 * the byte methods work only for codes whose branch creates the body. The read and write indexes
 * are plain counters that callers advance and rewind themselves, and nothing ties them to the
 * body's size.
 */
package com.zebra.bluetooth;

import java.util.ArrayList;
import java.util.Collections;

class Packet {
    private short code;
    private String name;
    /**
     * Stays null unless the constructor's branch for the code creates it. While it is null,
     * appendByte, appendBytes, insertByte, toByteArray, size and clear throw NullPointerException.
     */
    private ArrayList<Byte> bytes = null;
    private ArrayList list;
    private int total;
    private int readIndex;
    private int writeIndex;
    private String tag;
    private boolean complete;
    /**
     * Static, so each constructor call overwrites the one value shared by all packets.
     */
    private static String className;

    public int getTotal() {
        return total;
    }

    public void setList(ArrayList list) {
        this.list = list;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void appendByte(byte b) {
        bytes.add(b);
    }

    public void appendBytes(byte[] arrayBytes) {
        for (byte b : arrayBytes) bytes.add(b);
    }

    public void setReadIndex(int readIndex) {
        this.readIndex = readIndex;
    }

    /**
     * Inserts at the position and shifts the byte there, and every byte after it, one place right.
     * The position may equal size(), which appends.
     */
    public void insertByte(int position, byte b) {
        bytes.add(position, b);
    }

    public void setCode(short code) {
        this.code = code;
    }

    public boolean isComplete() {
        return this.complete;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWriteIndex(int writeIndex) {
        this.writeIndex = writeIndex;
    }

    public int getReadIndex() {
        return this.readIndex;
    }

    /**
     * Returns the index from before the step, so from 3 it returns 3 and leaves 4.
     */
    public int advanceReadIndex() {
        return readIndex++;
    }

    public int getWriteIndex() {
        return this.writeIndex;
    }

    public int advanceWriteIndex() {
        return writeIndex++;
    }

    /**
     * Steps back one with no lower bound, so from 0 it gives -1.
     */
    public void rewindReadIndex() {
        readIndex = readIndex - 1;
    }

    public short getCode() {
        return this.code;
    }

    public ArrayList getList() {
        return this.list;
    }

    /**
     * Copies the boxed body in order into a new array, so later changes to one side don't affect
     * the other.
     */
    public byte[] toByteArray() {
        byte[] byteArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            byteArray[i] = bytes.get(i);
        }

        return byteArray;
    }

    public int size() {
        return bytes.size();
    }

    public void clear() {
        bytes.clear();
    }

    /**
     * Code 2 sorts the caller's list in place and keeps it, so its elements must be mutually
     * comparable. Codes 5 and 6 keep the list unsorted, codes 2002, 2003 and 2011 to 2014 store
     * null, and 6000 stores a fresh empty list. Codes 1, 4, 16 to 19 and 32 only create the byte
     * body and ignore the list, and any other code sets only the code.
     */
    public Packet(short code, ArrayList list)
    {
        className = getClass().getSimpleName();
        setCode(code);

        switch (code) {
            case 1:
                bytes = new ArrayList<>();
                break;
            case 2:
                bytes = new ArrayList<>();
                Collections.sort(list);
                setList(list);
                break;
            case 4:
                bytes = new ArrayList<>();
                break;
            case 5:
            case 6:
                bytes = new ArrayList<>();
                setList(list);
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                bytes = new ArrayList<>();
                break;
            case 32:
                bytes = new ArrayList<>();
                break;
            case 2002:
            case 2003:
            case 2011:
            case 2012:
            case 2013:
            case 2014:
                setList(null);
                break;
            case 6000:
                setList(new ArrayList());
                break;
            default:
                break;
        }
    }

    /**
     * Here ScannerXmlParser builds the list from name: an attribute list for code 2 (then sorted),
     * attributes for 5 and 6, and integer arguments for 6000. For code 100 it parses a single
     * string into the tag. Codes 5 and 6 also reset both indexes to 0. Codes 2001 to 2003, 2011 to
     * 2014 and 2020 set a null list and leave the byte body null.
     */
    public Packet(short code, String name)
    {
        className = getClass().getSimpleName();
        ArrayList list;
        setCode(code);
        setName(name);

        switch (code) {
            case 1:
                bytes = new ArrayList<>();
                break;
            case 2:
                bytes = new ArrayList<>();
                list = new ArrayList();
                ScannerXmlParser.parseAttribList(name, list);
                Collections.sort(list);
                setList(list);
                break;
            case 4:
                bytes = new ArrayList<>();
                break;
            case 5:
            case 6:
                bytes = new ArrayList<>();
                list = new ArrayList();
                ScannerXmlParser.parseAttributes(name, list);
                setList(list);
                setReadIndex(0);
                setWriteIndex(0);
                break;
            case 32:
                bytes = new ArrayList<>();
                break;
            case 100:
                setTag(ScannerXmlParser.parseStringArg(name));
                bytes = new ArrayList<>();
                break;
            case 101:
                bytes = new ArrayList<>();
                break;
            case 2001:
            case 2002:
            case 2003:
            case 2011:
            case 2012:
            case 2013:
            case 2014:
            case 2020:
                list = null;
                setList(list);
                break;
            case 6000:
                list = new ArrayList();
                ScannerXmlParser.parseIntArgs(name, list);
                setList(list);
                break;
            default:
                break;
        }
    }
}
