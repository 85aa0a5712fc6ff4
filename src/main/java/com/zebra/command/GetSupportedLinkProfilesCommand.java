package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetSupportedLinkProfilesCommand extends Command {

    private Map<String, Boolean> flags = new HashMap<>();

    public GetSupportedLinkProfilesCommand() {}

    /**
     * Takes no arguments, so nothing from cmd is stored.
     */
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
        // The mixed case in the literal does not matter: lowercasing gives
        // "getsupportedlinkprofiles", the name HeaderParser matches.
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("GetSupportedLinkprofiles".toLowerCase(Locale.ENGLISH));
        return cmd.toString();
    }
}
