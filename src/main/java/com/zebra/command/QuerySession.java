package com.zebra.command;

/**
 * The EPC Gen2 inventory session, S0 to S3.
 */
public enum QuerySession {
    S0("s0"),
    S1("s1"),
    S2("s2"),
    S3("s3");

    private final String text;

    QuerySession(String text) {
        this.text = text;
    }

    // Matches the text ignoring case and surrounding spaces.
    public static QuerySession fromString(String text) {
        for (QuerySession value : values())
            if (value.text.equalsIgnoreCase(text.trim()))
                return value;
        throw new IllegalArgumentException("Unknown query session " + text);
    }

    public String getValue() {
        return text;
    }
}
