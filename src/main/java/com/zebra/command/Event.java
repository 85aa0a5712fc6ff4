package com.zebra.command;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A "Notification:" line; EventFactory picks the subclass by the name after the colon. The code
 * names no event fields, so each comma field after the first, "label:value", is kept in values
 * in line order (a field without ':' maps to "").
 */
public abstract class Event implements Response {
    public final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public MessageCategory getGroup() {
        return MessageCategory.EVENT;
    }

    // Reads the fields of line into event and returns it.
    static <T extends Event> T fill(String line, T event) {
        String[] fields = line.split(",");
        for (int i = 1; i < fields.length; i++) {
            int colon = fields[i].indexOf(':');
            if (colon < 0)
                event.values.put(fields[i].trim(), "");
            else
                event.values.put(fields[i].substring(0, colon).trim(), fields[i].substring(colon + 1).trim());
        }
        return event;
    }
}
