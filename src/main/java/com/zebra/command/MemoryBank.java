package com.zebra.command;

/**
 * A tag's memory bank, as the option .bank names it. The code names no values; these are the four
 * banks of the EPC Gen2 air protocol.
 */
public enum MemoryBank {
    RESERVED("reserved"),
    EPC("epc"),
    TID("tid"),
    USER("user");

    private final String text;

    MemoryBank(String text) {
        this.text = text;
    }

    // Matches the text ignoring case and surrounding spaces.
    public static MemoryBank fromString(String text) {
        for (MemoryBank value : values())
            if (value.text.equalsIgnoreCase(text.trim()))
                return value;
        throw new IllegalArgumentException("Unknown memory bank " + text);
    }

    public String toCommandString() {
        return text;
    }
}
