/*
 * Models the argument-free get tags command: parse keeps no state, encode always returns
 * "gettags", and getCommandType reports its own COMMAND_GETTAGS type.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetTagsCommand extends Command {

    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Seeds no flags, so encode appends nothing after the name.
     */
    public GetTagsCommand() {}

    @Override
    public void parse(String cmd){
        //split the command and arguments
        String[] argv= cmd.split(",")[0].split("\\.");

    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_GETTAGS;
    }

    @Override
    public String encode() {
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("GetTags".toLowerCase(Locale.ENGLISH));
        return cmd.toString();
    }
}
