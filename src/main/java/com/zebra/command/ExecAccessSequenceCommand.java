package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Has an EPC selection but no TagFilter. DoSelect and NoSelect are bare flags.
 */
public class ExecAccessSequenceCommand extends Command {

    public EpcSelection epcSelection;
    private boolean doSelect;
    private boolean noSelect;
    private short criteriaIndex;

    private Map<String, Boolean> flags = new HashMap<>();

    public ExecAccessSequenceCommand() {
        /* Set all boolean values to false */
        flags.put("DoSelect", false);
        flags.put("NoSelect", false);
        flags.put("CriteriaIndex", false);
    }

    @Override
    public void parse(String cmd){
        //split the command and arguments
        String[] argv= cmd.split(",")[0].split("\\.");

        epcSelection = new EpcSelection();
        epcSelection.parse(cmd);

        /* Store flag */
        if (ArgumentUtils.hasParameter(argv, "DoSelect")) {
            flags.put("DoSelect", true);
            doSelect = true;
        } else {
            doSelect = false;
        }
        /* Store flag */
        if (ArgumentUtils.hasParameter(argv, "NoSelect")) {
            flags.put("NoSelect", true);
            noSelect = true;
        } else {
            noSelect = false;
        }
        /* Store criteriaIndex */
        String val = ArgumentUtils.findValue(argv, "CriteriaIndex");
        if(!ArgumentUtils.isEmpty(val)) {
            // The criteria index is a decimal short.
            criteriaIndex = (short) ArgumentUtils.convert(val, "short", "");
            flags.put("CriteriaIndex", true);
        }
    }

    public void setCriteriaIndex(final short value) {
        flags.put("CriteriaIndex", true);
        criteriaIndex = value;
    }

    /**
     * setDoSelect(false) marks the flag, but encode still omits it because a true value is
     * required.
     */
    public void setDoSelect(final boolean value) {
        flags.put("DoSelect", true);
        doSelect = value;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.NON_CONFIG;
    }

    @Override
    public String encode() {
        // With no selection, DoSelect and criteria index 3 give "execaccesssequence .doselect
        // .criteriaindex 3".
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("ExecAccessSequence".toLowerCase(Locale.ENGLISH));
        /* Append command arguments */
        if (epcSelection != null) {
            cmd.append(epcSelection.toCommandString());
        }
        /* Append doSelect flag */
        if (flags.get("DoSelect") && doSelect) {
            cmd.append(" " + ".DoSelect".toLowerCase(Locale.ENGLISH));
        }
        /* Append noSelect flag */
        if (flags.get("NoSelect") && noSelect) {
            cmd.append(" " + ".NoSelect".toLowerCase(Locale.ENGLISH));
        }
        /* Append criteriaIndex flag */
        if (flags.get("CriteriaIndex")) {
            cmd.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ");
            cmd.append(criteriaIndex);
        }
        return cmd.toString();
    }

}
