package com.zebra.command;

import java.util.Locale;

/**
 * The code names no options for this command, so parse stores nothing and encode writes the bare
 * name "setuniquereport".
 */
public class SetUniqueReportCommand extends Command {

    public SetUniqueReportCommand() {}

    @Override
    public void parse(String cmd) {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_SETUNIQUEREPORT;
    }

    @Override
    public String encode() {
        return "SetUniqueReport".toLowerCase(Locale.ENGLISH);
    }
}
