/*
 * Converts a kill command between a text line and fields: parse passes the whole line to new
 * EpcSelection and TagFilter objects and reads the password and criteria index itself, and encode
 * rebuilds a lowercase line. The presence map, set by parse and the setters, decides which
 * optional values encode writes.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds and parses the kill command line.
 */
public class KillCommand extends Command {
    /**
     * Every key read by encode must be put here first, because encode unboxes presence.get and a
     * missing key would throw NullPointerException.
     */
    private Map<String, Boolean> presence = new HashMap<String, Boolean>();

    public EpcSelection epcSelection;
    public TagFilter tagFilter;
    private long password;
    private short criteriaIndex;

    /**
     * Constructs a KillCommand with no optional parameters set.
     */
    public KillCommand() {
        presence.put("Password", false);
        presence.put("CriteriaIndex", false);
    }

    @Override
    public void parse(String line) {
        // Only the text before the first comma is searched, split at periods: "kill .password 1A2B
        // .criteriaindex 2" yields "kill ", "password 1A2B " and "criteriaindex 2".
        String[] parameters = line.split(",")[0].split("\\.");
        epcSelection = new EpcSelection();
        epcSelection.parse(line);
        tagFilter = new TagFilter();
        tagFilter.parse(line);

        String passwordString = ArgumentUtils.findValue(parameters, "Password");
        if (!ArgumentUtils.isEmpty(passwordString)) {
            password = (Long) ArgumentUtils.convert(passwordString, "long",
                "Hex");
            // Parse never resets an entry to false, so a value from an earlier parse or setter
            // stays present when this line lacks it.
            presence.put("Password", true);
        }

        String criteriaIndexString = ArgumentUtils.findValue(parameters, "CriteriaIndex");
        if (!ArgumentUtils.isEmpty(criteriaIndexString)) {
            criteriaIndex = (Short) ArgumentUtils.convert(criteriaIndexString, "short",
                "");
            presence.put("CriteriaIndex", true);
        }
    }

    public void setPassword(long value) {
        presence.put("Password", true);
        this.password = value;
    }

    public void setCriteriaIndex(short value) {
        presence.put("CriteriaIndex", true);
        this.criteriaIndex = value;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_KILL;
    }

    @Override
    public String encode() {
        StringBuilder command = new StringBuilder();
        command.append("Kill".toLowerCase(Locale.ENGLISH));

        if (null != epcSelection) {
            command.append(epcSelection.toCommandString());
        }

        if (null != tagFilter) {
            command.append(tagFilter.toCommandString());
        }

        if (presence.get("Password")) {
            command.append(" " + ".Password".toLowerCase(Locale.ENGLISH)
                + " ");
            // %02X writes uppercase hex at least two digits wide: 10 becomes "0A" and 0x1A2B
            // becomes "1A2B", giving " .password 0A" for the first.
            command.append(String.format("%02X", password));
        }

        if (presence.get("CriteriaIndex")) {
            command.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH)
                + " ");
            command.append(criteriaIndex);
        }

        return command.toString();
    }
}
