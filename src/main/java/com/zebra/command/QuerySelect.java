package com.zebra.command;

/**
 * Which tags take part in a query, by their SL flag (EPC Gen2 Query Sel): all of them, those
 * without SL, those with SL. The text forms are guesses.
 */
public enum QuerySelect {
    ALL("all"),
    NOT_SL("notsl"),
    SL("sl");

    private final String text;

    QuerySelect(String text) {
        this.text = text;
    }

    // Matches the text ignoring case and surrounding spaces.
    public static QuerySelect fromString(String text) {
        for (QuerySelect value : values())
            if (value.text.equalsIgnoreCase(text.trim()))
                return value;
        throw new IllegalArgumentException("Unknown query select " + text);
    }

    public String getValue() {
        return text;
    }
}
