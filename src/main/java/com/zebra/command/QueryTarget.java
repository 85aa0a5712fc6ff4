package com.zebra.command;

/**
 * The inventoried flag a query looks for (EPC Gen2 Query Target): A or B.
 */
public enum QueryTarget {
    A("a"),
    B("b");

    private final String text;

    QueryTarget(String text) {
        this.text = text;
    }

    // Matches the text ignoring case and surrounding spaces.
    public static QueryTarget fromString(String text) {
        for (QueryTarget value : values())
            if (value.text.equalsIgnoreCase(text.trim()))
                return value;
        throw new IllegalArgumentException("Unknown query target " + text);
    }

    public String getValue() {
        return text;
    }
}
