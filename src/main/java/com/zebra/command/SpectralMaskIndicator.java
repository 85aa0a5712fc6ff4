package com.zebra.command;

/**
 * Link profile column SpectralMaskIndicator: the EPC Gen2 single, multi and dense interrogator
 * masks. The text forms are guesses.
 */
public enum SpectralMaskIndicator {
    SINGLE("single"),
    MULTI("multi"),
    DENSE("dense");

    private final String text;

    SpectralMaskIndicator(String text) {
        this.text = text;
    }

    // Matches the text ignoring case and surrounding spaces.
    public static SpectralMaskIndicator parse(String text) {
        for (SpectralMaskIndicator value : values())
            if (value.text.equalsIgnoreCase(text.trim()))
                return value;
        throw new IllegalArgumentException("Unknown spectral mask indicator " + text);
    }
}
