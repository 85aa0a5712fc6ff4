package com.zebra.bluetooth;

/**
 * One scanner attribute: its numeric id, its one-letter data type ('B', 'W', 'S', 'F', ...), its
 * value and the flag byte that came with it.
 */
class Attribute {
    private int id;
    private char type;
    private Object value;
    private byte flag;

    public Attribute(int id, char type, Object value, byte flag) {
        this.id = id;
        this.type = type;
        this.value = value;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public char getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
