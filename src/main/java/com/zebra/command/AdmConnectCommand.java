package com.zebra.command;

import java.util.Locale;

/**
 * The code names no options for this command, so parse stores nothing and encode writes the bare
 * name "admconnect".
 */
public class AdmConnectCommand extends Command {

    public AdmConnectCommand() {}

    @Override
    public void parse(String cmd) {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_ADMCONNECT;
    }

    @Override
    public String encode() {
        return "AdmConnect".toLowerCase(Locale.ENGLISH);
    }
}
