/*
 * Base for commands: all report the COMMAND group; subclasses supply parse, type and encode.
 */
package com.zebra.command;

public abstract class Command implements Response {
    @Override
    public MessageCategory getGroup() {
        return MessageCategory.COMMAND;
    }
    public abstract void parse(String cmd);
    public abstract CommandType getCommandType();
    public abstract String encode();

}
