package com.zebra.command;

/**
 * Link profile column M: the EPC Gen2 tag encoding, FM0 (M=1) or Miller M=2, 4, 8.
 */
public enum MillerNumber {
    FM0("1"),
    M2("2"),
    M4("4"),
    M8("8");

    private final String text;

    MillerNumber(String text) {
        this.text = text;
    }

    // Matches the text ignoring case and surrounding spaces.
    public static MillerNumber parse(String text) {
        for (MillerNumber value : values())
            if (value.text.equalsIgnoreCase(text.trim()))
                return value;
        throw new IllegalArgumentException("Unknown Miller number " + text);
    }
}
