package com.zebra.command;

import java.util.Locale;

/**
 * The code names no options for this command, so parse stores nothing and encode writes the bare
 * name "admdisconnect".
 */
public class AdmDisconnectCommand extends Command {

    public AdmDisconnectCommand() {}

    @Override
    public void parse(String cmd) {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_ADMDISCONNECT;
    }

    @Override
    public String encode() {
        return "AdmDisconnect".toLowerCase(Locale.ENGLISH);
    }
}
