package com.zebra.command;

import java.util.Locale;

/**
 * The code names no options for this command, so parse stores nothing and encode writes the bare
 * name "readbuffer".
 */
public class ReadBufferCommand extends Command {

    public ReadBufferCommand() {}

    @Override
    public void parse(String cmd) {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_READBUFFER;
    }

    @Override
    public String encode() {
        return "ReadBuffer".toLowerCase(Locale.ENGLISH);
    }
}
