package com.zebra.command;

/**
 * Link profile column DivideRatio: the EPC Gen2 divide ratios 8 and 64/3.
 */
public enum DivideRatio {
    DR_8("8"),
    DR_64_3("64/3");

    private final String text;

    DivideRatio(String text) {
        this.text = text;
    }

    // Matches the text ignoring case and surrounding spaces.
    public static DivideRatio parse(String text) {
        for (DivideRatio value : values())
            if (value.text.equalsIgnoreCase(text.trim()))
                return value;
        throw new IllegalArgumentException("Unknown divide ratio " + text);
    }
}
