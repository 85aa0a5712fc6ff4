package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InventoryCommand extends Command {

    public EpcSelection filter;
    public TagFilter options;

    private Map<String, Boolean> flags = new HashMap<>();

    public InventoryCommand() {}

    /**
     * Has no arguments of its own. filter and options each parse the whole cmd and replace any
     * earlier ones.
     */
    @Override
    public void parse(String cmd){
        //split the command and arguments
        String[] argv= cmd.split(",")[0].split("\\.");

        filter = new EpcSelection();
        filter.parse(cmd);

        options = new TagFilter();
        options.parse(cmd);

    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_INVENTORY;
    }

    @Override
    public String encode() {
        // filter and options are null until parse runs or they are assigned, hence the checks.
        // Without them this encodes as just "inventory".
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("Inventory".toLowerCase(Locale.ENGLISH));
        /* Append command arguments */
        if (filter != null) {
            cmd.append(filter.toCommandString());
        }
        if (options !=null) {
            cmd.append(options.toCommandString());
        }
        return cmd.toString();
    }
}
