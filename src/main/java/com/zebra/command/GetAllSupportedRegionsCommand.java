/*
 * Models a request for every supported region that carries no arguments. Parse keeps no state, so
 * each encode yields the same lowercase name, and getCommandType reports NON_CONFIG rather than a
 * dedicated type.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetAllSupportedRegionsCommand extends Command {

    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Nothing to seed: no argument is stored.
     */
    public GetAllSupportedRegionsCommand() {}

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
        // Always "getallsupportedregions", the same name HeaderParser matches.
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("GetAllSupportedRegions".toLowerCase(Locale.ENGLISH));
        return cmd.toString();
    }
}
