package com.zebra.command;

/**
 * Column positions read from a header line. The caller keeps it and passes it to
 * CommandCodec.parse for the data lines that follow; getMessageType names their record type.
 */
public abstract class DataSink implements Response {
    public DataSink() {
    }

    @Override
    public MessageCategory getGroup() {
        return MessageCategory.METADATA;
    }

    public abstract MessageType getMessageType();
}
