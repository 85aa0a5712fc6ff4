/*
 * Models the argument-free capabilities request: parse keeps no state, encode always returns
 * "getcapabilities", and getCommandType reports NON_CONFIG.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetCapabilitiesCommand extends Command {

    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * No flags are seeded, since the command stores no argument values.
     */
    public GetCapabilitiesCommand() {}

    @Override
    public void parse(String cmd){
        //split the command and arguments
        String[] argv= cmd.split(",")[0].split("\\.");

    }

    @Override
    public CommandType getCommandType() {
        return CommandType.NON_CONFIG;
    }

    @Override
    public String encode() {
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("GetCapabilities".toLowerCase(Locale.ENGLISH));
        return cmd.toString();
    }
}
