package com.zebra.command;

import java.util.Locale;

/**
 * The code names no options for this command, so parse stores nothing and encode writes the bare
 * name "write".
 */
public class WriteCommand extends Command {

    public WriteCommand() {}

    @Override
    public void parse(String cmd) {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_WRITE;
    }

    @Override
    public String encode() {
        return "Write".toLowerCase(Locale.ENGLISH);
    }
}
