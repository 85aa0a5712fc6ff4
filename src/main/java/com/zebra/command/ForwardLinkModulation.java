package com.zebra.command;

/**
 * Link profile column FLM: the EPC Gen2 reader-to-tag modulations.
 */
public enum ForwardLinkModulation {
    DSB_ASK("DSB-ASK"),
    SSB_ASK("SSB-ASK"),
    PR_ASK("PR-ASK");

    private final String text;

    ForwardLinkModulation(String text) {
        this.text = text;
    }

    // Matches the text ignoring case and surrounding spaces.
    public static ForwardLinkModulation parse(String text) {
        for (ForwardLinkModulation value : values())
            if (value.text.equalsIgnoreCase(text.trim()))
                return value;
        throw new IllegalArgumentException("Unknown forward link modulation " + text);
    }
}
