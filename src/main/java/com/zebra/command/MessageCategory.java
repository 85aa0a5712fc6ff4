package com.zebra.command;

/**
 * Group a Response belongs to: a command echo, a header (metadata) line, a data or status record,
 * or an event.
 */
public enum MessageCategory {
    COMMAND,
    METADATA,
    RESPONSE,
    EVENT
}
