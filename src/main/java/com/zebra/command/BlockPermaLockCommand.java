/*
 * Builds and reads the text form of the block permalock command. Values come from the setters or
 * from parse, and a setter call or a found argument also marks its name true in the flags map.
 * Encode writes just the marked arguments after the lowercase name, preceded by the EPC selection
 * and tag filter text when those objects exist. On a later parse, a value whose argument is
 * missing keeps its earlier setting, except the DoLock switch, which parse clears.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BlockPermaLockCommand extends Command {

    public EpcSelection epcSelection;
    public TagFilter tagFilter;
    private long password;
    private boolean doLock;
    private MemoryBank bank;
    private short blockPtr;
    private short blockRange;
    private byte[] blockMask;
    private short criteriaIndex;

    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Every key that encode reads is seeded false, so flags.get never returns null to unbox.
     */
    public BlockPermaLockCommand() {
        /* Set all boolean values to false */
        flags.put("Password", false);
        flags.put("DoLock", false);
        flags.put("Bank", false);
        flags.put("BlockPtr", false);
        flags.put("BlockRange", false);
        flags.put("BlockMask", false);
        flags.put("CriteriaIndex", false);
    }

    public void setPassword(final long value) {
        flags.put("Password", true);
        password = value;
    }

    public void setBank(final MemoryBank value) {
        flags.put("Bank", true);
        bank = value;
    }

    /**
     * Only the text before the first comma is scanned for arguments. The selection and the filter
     * parse the whole cmd.
     */
    @Override
    public void parse(String cmd){
        //split the command and arguments
        String[] argv= cmd.split(",")[0].split("\\.");

        // Fresh selection and filter objects replace any earlier ones on every parse.
        epcSelection = new EpcSelection();
        epcSelection.parse(cmd);

        tagFilter = new TagFilter();
        tagFilter.parse(cmd);

        /* Store password */
        String val = ArgumentUtils.findValue(argv, "Password");
        // A missing or empty value keeps any earlier password and its flag.
        if(!ArgumentUtils.isEmpty(val)) {
            password = (long) ArgumentUtils.convert(val, "long", "Hex");
            flags.put("Password", true);
        }
        /* Store flag */
        if (ArgumentUtils.hasParameter(argv, "DoLock")) {
            flags.put("DoLock", true);
            doLock = true;
        } else {
            // Absence clears doLock but leaves the flag marked if it was set before; encode tests
            // both, so the switch is dropped.
            doLock = false;
        }
        /* Store bank */
        val = ArgumentUtils.findValue(argv, "Bank");
        if(!ArgumentUtils.isEmpty(val)) {
            bank = MemoryBank.fromString(val);
            flags.put("Bank", true);
        }
        /* Store blockPtr */
        val = ArgumentUtils.findValue(argv, "BlockPtr");
        if(!ArgumentUtils.isEmpty(val)) {
            blockPtr = (short) ArgumentUtils.convert(val, "short", "");
            flags.put("BlockPtr", true);
        }
        /* Store blockRange */
        val = ArgumentUtils.findValue(argv, "BlockRange");
        if(!ArgumentUtils.isEmpty(val)) {
            blockRange = (short) ArgumentUtils.convert(val, "short", "");
            flags.put("BlockRange", true);
        }
        /* Store blockMask */
        val = ArgumentUtils.findValue(argv, "BlockMask");
        if(!ArgumentUtils.isEmpty(val)) {
            // The mask text goes through the byteArray conversion with the Hex setting, the same
            // pair encode passes to formatBytes to write it back.
            blockMask = (byte[]) ArgumentUtils.convert(val, "byteArray", "Hex");
            flags.put("BlockMask", true);
        }
        /* Store criteriaIndex */
        val = ArgumentUtils.findValue(argv, "CriteriaIndex");
        if(!ArgumentUtils.isEmpty(val)) {
            criteriaIndex = (short) ArgumentUtils.convert(val, "short", "");
            flags.put("CriteriaIndex", true);
        }
    }

    public void setBlockPtr(final short value) {
        flags.put("BlockPtr", true);
        blockPtr = value;
    }

    /**
     * setDoLock(false) marks the flag, but encode still omits .dolock because the value is false.
     */
    public void setDoLock(final boolean value) {
        flags.put("DoLock", true);
        doLock = value;
    }

    public void setBlockMask(final byte[] value) {
        flags.put("BlockMask", true);
        blockMask = value;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_BLOCKPERMALOCK;
    }

    public void setBlockRange(final short value) {
        flags.put("BlockRange", true);
        blockRange = value;
    }

    @Override
    public String encode() {
        // Fixed order: selection, filter, password, dolock, bank, blockptr, blockrange, blockmask,
        // criteriaindex.
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("BlockPermaLock".toLowerCase(Locale.ENGLISH));
        /* Append command arguments */
        if (epcSelection != null) {
            cmd.append(epcSelection.toCommandString());
        }
        // Selection and filter are null until parse runs or they are assigned, and their text
        // comes before all other arguments.
        if (tagFilter !=null) {
            cmd.append(tagFilter.toCommandString());
        }
        /* Append password flag */
        if (flags.get("Password")) {
            cmd.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ");
            // Uppercase hex of at least two digits: password 10 gives "0A", and 0x1234 gives
            // "1234".
            cmd.append(String.format("%02X", password));
        }
        /* Append flag */
        if (flags.get("DoLock") && doLock) {
            // A bare switch, written with no value after its name.
            cmd.append(" " + ".DoLock".toLowerCase(Locale.ENGLISH));
        }
        /* Append bank flag */
        if (flags.get("Bank")) {
            cmd.append(" " + ".Bank".toLowerCase(Locale.ENGLISH) + " ");
            cmd.append(bank.toCommandString());
        }
        /* Append blockPtr flag */
        if (flags.get("BlockPtr")) {
            cmd.append(" " + ".BlockPtr".toLowerCase(Locale.ENGLISH) + " ");
            // Example: blockPtr 0 and blockRange 1 append " .blockptr 0 .blockrange 1".
            cmd.append(blockPtr);
        }
        /* Append blockRange flag */
        if (flags.get("BlockRange")) {
            cmd.append(" " + ".BlockRange".toLowerCase(Locale.ENGLISH) + " ");
            cmd.append(blockRange);
        }
        /* Append blockMask flag */
        if (flags.get("BlockMask")) {
            cmd.append(" " + ".BlockMask".toLowerCase(Locale.ENGLISH) + " ");
            cmd.append(ArgumentUtils.formatBytes(blockMask, "byteArray", "Hex"));
        }
        /* Append criteriaIndex flag */
        if (flags.get("CriteriaIndex")) {
            cmd.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ");
            cmd.append(criteriaIndex);
        }
        // With no selection or filter, password 10, doLock true and blockPtr 0 give
        // "blockpermalock .password 0A .dolock .blockptr 0".
        return cmd.toString();
    }

    public void setCriteriaIndex(final short value) {
        flags.put("CriteriaIndex", true);
        criteriaIndex = value;
    }

}
