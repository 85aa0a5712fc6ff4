package com.zebra.command;

import java.util.Locale;

/**
 * The code names no options for this command, so parse stores nothing and encode writes the bare
 * name "untraceable".
 */
public class UntraceableCommand extends Command {

    public UntraceableCommand() {}

    @Override
    public void parse(String cmd) {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_UNTRACEABLE;
    }

    @Override
    public String encode() {
        return "Untraceable".toLowerCase(Locale.ENGLISH);
    }
}
