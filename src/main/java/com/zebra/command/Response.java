package com.zebra.command;

/**
 * Anything CommandCodec.parse returns: a command, a header, a data record, a status or an event.
 */
public interface Response {
    MessageCategory getGroup();
}
