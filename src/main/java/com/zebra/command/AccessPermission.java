package com.zebra.command;

/**
 * Lock action for one memory area of a tag (lock options .killpwd, .accesspwd, .epcmem, .tidmem,
 * .usermem). The code names only UNKNOWN, which fromString gives for text it does not know and
 * the setters refuse; the others are the four lock actions of the EPC Gen2 air protocol.
 */
public enum AccessPermission {
    UNLOCK("unlock"),
    LOCK("lock"),
    PERMA_UNLOCK("permaunlock"),
    PERMA_LOCK("permalock"),
    UNKNOWN("unknown");

    private final String text;

    AccessPermission(String text) {
        this.text = text;
    }

    // Matches the text ignoring case and surrounding spaces.
    public static AccessPermission fromString(String text) {
        for (AccessPermission value : values())
            if (value.text.equalsIgnoreCase(text.trim()))
                return value;
        return UNKNOWN;
    }

    public String toCommandString() {
        return text;
    }
}
