package com.zebra.command;

/**
 * A record parsed from a status or data line.
 */
public interface ParsedResponse extends Response {
    MessageType getMessageType();
}
