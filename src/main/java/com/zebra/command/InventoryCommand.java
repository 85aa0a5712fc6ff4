package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InventoryCommand extends Command {

    public EpcSelection epcSelection;
    public TagFilter tagFilter;

    private Map<String, Boolean> flags = new HashMap<>();

    public InventoryCommand() {}

    /**
     * Has no arguments of its own. The selection and the filter each parse the whole cmd and
     * replace any earlier ones.
     */
    @Override
    public void parse(String cmd){
        //split the command and arguments
        String[] argv= cmd.split(",")[0].split("\\.");

        epcSelection = new EpcSelection();
        epcSelection.parse(cmd);

        tagFilter = new TagFilter();
        tagFilter.parse(cmd);

    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_INVENTORY;
    }

    @Override
    public String encode() {
        // The selection and the filter are null until parse runs or they are assigned, hence the
        // checks. Without them this encodes as just "inventory".
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("Inventory".toLowerCase(Locale.ENGLISH));
        /* Append command arguments */
        if (epcSelection != null) {
            cmd.append(epcSelection.toCommandString());
        }
        if (tagFilter !=null) {
            cmd.append(tagFilter.toCommandString());
        }
        return cmd.toString();
    }
}
