/*
 * Builds and reads the get attribute info command, whose only argument is an attribute number
 * under the name attnum. The class has no setter, so parse is the only way to set it; encode
 * writes the number after the name only once parse has found it.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetAttrInfoCommand extends Command {

    private int attributeNumber;

    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Seeding false keeps flags.get in encode from returning null, which would fail on unboxing.
     */
    public GetAttrInfoCommand() {
        flags.put("attnum", false);
    }

    @Override
    public void parse(String cmd){
        //split the command and arguments
        String[] argv= cmd.split(",")[0].split("\\.");

        /* Store int attnum */
        String val = ArgumentUtils.findValue(argv, "attnum");
        if(!ArgumentUtils.isEmpty(val)) {
            attributeNumber = (int) ArgumentUtils.convert(val, "int", "");
            flags.put("attnum", true);
        }
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_GETATTRINFO;
    }

    @Override
    public String encode() {
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("GetAttrInfo".toLowerCase(Locale.ENGLISH));
        /* Append attnum flag */
        if (flags.get("attnum")) {
            // Attribute 7 gives "getattrinfo .attnum 7"; without it the result is just
            // "getattrinfo".
            cmd.append(" " + ".attnum".toLowerCase(Locale.ENGLISH) + " ");
            cmd.append(attributeNumber);
        }
        return cmd.toString();
    }
}
