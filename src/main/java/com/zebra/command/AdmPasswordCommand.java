package com.zebra.command;

import java.util.Locale;

/**
 * The code names no options for this command, so parse stores nothing and encode writes the bare
 * name "admpassword".
 */
public class AdmPasswordCommand extends Command {

    public AdmPasswordCommand() {}

    @Override
    public void parse(String cmd) {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_ADMPASSWORD;
    }

    @Override
    public String encode() {
        return "AdmPassword".toLowerCase(Locale.ENGLISH);
    }
}
