package com.zebra.command;

/**
 * Hand-held trigger edge that starts or stops an operation (option .triggertype). The text forms
 * are guesses.
 */
public enum TriggerType {
    PRESS("press"),
    RELEASE("release");

    private final String text;

    TriggerType(String text) {
        this.text = text;
    }

    // Matches the text ignoring case and surrounding spaces.
    public static TriggerType fromString(String text) {
        for (TriggerType value : values())
            if (value.text.equalsIgnoreCase(text.trim()))
                return value;
        throw new IllegalArgumentException("Unknown trigger type " + text);
    }

    public String getValue() {
        return text;
    }
}
