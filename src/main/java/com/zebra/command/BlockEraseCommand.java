package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Each optional argument has a flag in flags. encode writes an argument only when its flag is
 * true, whether a setter or parse set it.
 */
public class BlockEraseCommand extends Command {

    public EpcSelection epcSelection;
    public TagFilter tagFilter;
    private long password;
    private MemoryBank bank;
    private short offset;
    private short length;
    private short criteriaIndex;

    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Every key that encode reads must be put here, because unboxing the null for a missing key
     * throws NullPointerException.
     */
    public BlockEraseCommand() {
        /* Set all boolean values to false */
        flags.put("Password", false);
        flags.put("Bank", false);
        flags.put("Offset", false);
        flags.put("Length", false);
        flags.put("CriteriaIndex", false);
    }

    public void setPassword(final long value) {
        flags.put("Password", true);
        password = value;
    }

    /**
     * value must be non-null, because once the flag is set encode calls toCommandString on it.
     */
    public void setBank(final MemoryBank value) {
        flags.put("Bank", true);
        bank = value;
    }

    /**
     * Only the text before the first comma is scanned, split at dots so each piece starts with a
     * name. The selection and the filter get the whole cmd. A flag set earlier stays set when its
     * argument is absent.
     */
    @Override
    public void parse(String cmd){
        //split the command and arguments
        String[] argv= cmd.split(",")[0].split("\\.");

        epcSelection = new EpcSelection();
        epcSelection.parse(cmd);

        tagFilter = new TagFilter();
        tagFilter.parse(cmd);

        /* Store password */
        String val = ArgumentUtils.findValue(argv, "Password");
        if(!ArgumentUtils.isEmpty(val)) {
            // The password is read as hex, matching the hex that encode writes.
            password = (long) ArgumentUtils.convert(val, "long", "Hex");
            flags.put("Password", true);
        }
        /* Store bank */
        val = ArgumentUtils.findValue(argv, "Bank");
        if(!ArgumentUtils.isEmpty(val)) {
            bank = MemoryBank.fromString(val);
            flags.put("Bank", true);
        }
        /* Store offset */
        val = ArgumentUtils.findValue(argv, "Offset");
        if(!ArgumentUtils.isEmpty(val)) {
            // Offset, length and criteria index are decimal both when read and when written.
            offset = (short) ArgumentUtils.convert(val, "short", "");
            flags.put("Offset", true);
        }
        /* Store length */
        val = ArgumentUtils.findValue(argv, "Length");
        if(!ArgumentUtils.isEmpty(val)) {
            length = (short) ArgumentUtils.convert(val, "short", "");
            flags.put("Length", true);
        }
        /* Store criteriaIndex */
        val = ArgumentUtils.findValue(argv, "CriteriaIndex");
        if(!ArgumentUtils.isEmpty(val)) {
            criteriaIndex = (short) ArgumentUtils.convert(val, "short", "");
            flags.put("CriteriaIndex", true);
        }
    }

    public void setOffset(final short value) {
        flags.put("Offset", true);
        offset = value;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_BLOCKERASE;
    }

    public void setLength(final short value) {
        flags.put("Length", true);
        length = value;
    }

    @Override
    public String encode() {
        // Arguments are written in a fixed order as " .name value". With no selection or filter,
        // setOffset(0) and setLength(2) give "blockerase .offset 0 .length 2".
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("BlockErase".toLowerCase(Locale.ENGLISH));
        /* Append command arguments */
        if (epcSelection != null) {
            cmd.append(epcSelection.toCommandString());
        }
        if (tagFilter !=null) {
            cmd.append(tagFilter.toCommandString());
        }
        /* Append password flag */
        if (flags.get("Password")) {
            cmd.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ");
            // Uppercase hex, at least two digits: 5 gives "05" and 0x1234ABCD gives "1234ABCD".
            cmd.append(String.format("%02X", password));
        }
        /* Append bank flag */
        if (flags.get("Bank")) {
            cmd.append(" " + ".Bank".toLowerCase(Locale.ENGLISH) + " ");
            cmd.append(bank.toCommandString());
        }
        /* Append offset flag */
        if (flags.get("Offset")) {
            cmd.append(" " + ".Offset".toLowerCase(Locale.ENGLISH) + " ");
            cmd.append(offset);
        }
        /* Append length flag */
        if (flags.get("Length")) {
            cmd.append(" " + ".Length".toLowerCase(Locale.ENGLISH) + " ");
            cmd.append(length);
        }
        /* Append criteriaIndex flag */
        if (flags.get("CriteriaIndex")) {
            cmd.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ");
            cmd.append(criteriaIndex);
        }
        return cmd.toString();
    }

    public void setCriteriaIndex(final short value) {
        flags.put("CriteriaIndex", true);
        criteriaIndex = value;
    }

}
