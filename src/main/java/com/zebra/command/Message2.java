package com.zebra.command;

/**
 * Base of the records built from status and data lines; each names its own MessageType.
 */
public abstract class Message2 implements ParsedResponse {
    public Message2() {
    }

    @Override
    public MessageCategory getGroup() {
        return MessageCategory.RESPONSE;
    }

    @Override
    public abstract MessageType getMessageType();
}
