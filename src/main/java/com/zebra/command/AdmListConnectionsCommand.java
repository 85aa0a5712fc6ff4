package com.zebra.command;

import java.util.Locale;

/**
 * The code names no options for this command, so parse stores nothing and encode writes the bare
 * name "admlistconnections".
 */
public class AdmListConnectionsCommand extends Command {

    public AdmListConnectionsCommand() {}

    @Override
    public void parse(String cmd) {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_ADMLISTCONNECTIONS;
    }

    @Override
    public String encode() {
        return "AdmListConnections".toLowerCase(Locale.ENGLISH);
    }
}
