/*
 * Models the argument-free begin access sequence command: parse stores nothing, encode always
 * returns "beginaccesssequence", and getCommandType reports NON_CONFIG instead of a
 * command-specific type.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BeginAccessSequenceCommand extends Command {

    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Seeds no flags because this command keeps no argument values.
     */
    public BeginAccessSequenceCommand() {}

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
        cmd.append("BeginAccessSequence".toLowerCase(Locale.ENGLISH));
        return cmd.toString();
    }
}
