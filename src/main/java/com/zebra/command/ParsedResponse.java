package com.zebra.command;

/**
 * Base of the records built from status and data lines; each names its own MessageType.
 */
public abstract class ParsedResponse implements Response {
    public ParsedResponse() {
    }

    @Override
    public MessageCategory getGroup() {
        return MessageCategory.RESPONSE;
    }

    public abstract MessageType getMessageType();
}
