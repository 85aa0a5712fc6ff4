/*
 * Builds an access criteria command from a list of access filter records, and each record is
 * parsed and written by its own AccessFilter.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetAccessCriteriaCommand extends Command {
    public AccessFilter[] accessFilters;
    private Map<String, Boolean> flags = new HashMap<>();

    @Override
    public void parse(String attributes) {
        String[] splitAttributes = attributes.split(",");
        String[] params = splitAttributes[0].split("\\.");
        // The piece before the first record marker is dropped and each later piece becomes one
        // filter, so text with three records gives an array of three. With no record, the previous
        // filters are kept.
        splitAttributes = ArgumentUtils.split(attributes, "\\.AccessFilterRecord");
        if (splitAttributes != null && splitAttributes.length > 1) {
            this.accessFilters = new AccessFilter[(splitAttributes.length - 1)];
            for (int i = 1; i < splitAttributes.length; i++) {
                this.accessFilters[i - 1] = new AccessFilter();
                this.accessFilters[i - 1].parse(splitAttributes[i]);
            }
        }
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_SETACCESSCRITERIA;
    }

    @Override
    public String encode() {
        StringBuilder buffer = new StringBuilder();
        // Output is the lowercase verb followed by " ." and each filter's own command string.
        buffer.append("SetAccessCriteria".toLowerCase(Locale.ENGLISH));
        // Null entries are skipped, and a null array writes no filters.
        int Length = this.accessFilters == null ? 0 : this.accessFilters.length;
        for (int i = 0; i < Length; i++) {
            if (this.accessFilters[i] != null) {
                buffer.append(" ." + this.accessFilters[i].toCommandString());
            }
        }
        return buffer.toString();
    }
}
