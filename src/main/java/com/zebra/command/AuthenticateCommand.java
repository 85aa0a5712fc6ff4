package com.zebra.command;

import java.util.Locale;

/**
 * The code names no options for this command, so parse stores nothing and encode writes the bare
 * name "authenticate".
 */
public class AuthenticateCommand extends Command {

    public AuthenticateCommand() {}

    @Override
    public void parse(String cmd) {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_AUTHENTICATE;
    }

    @Override
    public String encode() {
        return "Authenticate".toLowerCase(Locale.ENGLISH);
    }
}
