package com.zebra.command;

import java.util.Locale;

/**
 * The code names no options for this command, so parse stores nothing and encode writes the bare
 * name "crypto".
 */
public class CryptoCommand extends Command {

    public CryptoCommand() {}

    @Override
    public void parse(String cmd) {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_CRYPTO;
    }

    @Override
    public String encode() {
        return "Crypto".toLowerCase(Locale.ENGLISH);
    }
}
