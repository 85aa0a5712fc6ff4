/*
 * Builds a tag read command as text and fills it from a dotted attribute string. An optional field
 * is written only when its presence flag is true, and only the setters and parse raise a flag, so
 * unset fields never appear. Tag selection and filtering are parsed and written by their own
 * objects.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReadCommand extends Command {
    public EpcSelection tagIdentifier;
    public TagFilter tagFilter;
    private long password;
    private MemoryBank bank;
    private short offset;
    private short length;
    private short criteriaIndex;
    /**
     * Each key is put in the constructor because encode unboxes every lookup, and a missing key
     * would return null and throw. Flags only ever go from false to true.
     */
    private Map<String, Boolean> presentFlags = new HashMap<>();

    public ReadCommand() {
        presentFlags.put("Password", false);
        presentFlags.put("Bank", false);
        presentFlags.put("Offset", false);
        presentFlags.put("Length", false);
        presentFlags.put("CriteriaIndex", false);
    }

    public void setPassword(long password) {
        this.presentFlags.put("Password", true);
        this.password = password;
    }

    public void setBank(MemoryBank bank) {
        this.presentFlags.put("Bank", true);
        this.bank = bank;
    }

    @Override
    public void parse(String attributes) {
        // Only the text before the first comma is split into dot-separated parameters, while the
        // selection and filter objects get the whole string.
        String[] splitAttributes = attributes.split(",");
        String[] params = splitAttributes[0].split("\\.");
        this.tagIdentifier = new EpcSelection();
        this.tagIdentifier.parse(attributes);
        this.tagFilter = new TagFilter();
        this.tagFilter.parse(attributes);
        String sPassword = ArgumentUtils.findValue(params, "Password");
        // Each value is taken only when it is non-empty, so an absent or blank parameter leaves
        // both field and flag as they were, even after an earlier parse.
        if (!ArgumentUtils.isEmpty(sPassword)) {
            this.password = (Long) ArgumentUtils.convert(sPassword, "long", "Hex");
            this.presentFlags.put("Password", true);
        }
        String sBank = ArgumentUtils.findValue(params, "Bank");
        if (!ArgumentUtils.isEmpty(sBank)) {
            this.bank = MemoryBank.fromString(sBank);
            this.presentFlags.put("Bank", true);
        }
        String sOffset = ArgumentUtils.findValue(params, "Offset");
        if (!ArgumentUtils.isEmpty(sOffset)) {
            this.offset = (Short) ArgumentUtils.convert(sOffset, "short", "");
            this.presentFlags.put("Offset", true);
        }
        String sLength = ArgumentUtils.findValue(params, "Length");
        if (!ArgumentUtils.isEmpty(sLength)) {
            this.length = (Short) ArgumentUtils.convert(sLength, "short", "");
            this.presentFlags.put("Length", true);
        }
        String sCriteriaIndex = ArgumentUtils.findValue(params, "CriteriaIndex");
        if (!ArgumentUtils.isEmpty(sCriteriaIndex)) {
            this.criteriaIndex = (Short) ArgumentUtils.convert(sCriteriaIndex, "short", "");
            this.presentFlags.put("CriteriaIndex", true);
        }
    }

    public void setOffset(short offset) {
        this.presentFlags.put("Offset", true);
        this.offset = offset;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_READ;
    }

    public void setLength(short length) {
        this.presentFlags.put("Length", true);
        this.length = length;
    }

    @Override
    public String encode() {
        StringBuilder buffer = new StringBuilder();
        // Output starts with the lowercase verb, then the selection and filter strings when those
        // objects exist, then the flagged fields in a fixed order whatever the input order. For
        // example, offset 2 and length 4 alone give "read .offset 2 .length 4".
        buffer.append("Read".toLowerCase(Locale.ENGLISH));
        // Both objects stay null until parse runs, so a command built only through setters has no
        // selection or filter text.
        if (this.tagIdentifier != null) {
            buffer.append(this.tagIdentifier.toCommandString());
        }
        if (this.tagFilter != null) {
            buffer.append(this.tagFilter.toCommandString());
        }
        if (this.presentFlags.get("Password").booleanValue()) {
            buffer.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ");
            // Written as uppercase hex with at least two digits, so 5 gives "05" and 0x1A2B gives
            // "1A2B".
            buffer.append(String.format("%02X", this.password));
        }
        if (this.presentFlags.get("Bank").booleanValue()) {
            buffer.append(" " + ".Bank".toLowerCase(Locale.ENGLISH) + " ");
            buffer.append(this.bank.toCommandString());
        }
        if (this.presentFlags.get("Offset").booleanValue()) {
            buffer.append(" " + ".Offset".toLowerCase(Locale.ENGLISH) + " ");
            buffer.append(this.offset);
        }
        if (this.presentFlags.get("Length").booleanValue()) {
            buffer.append(" " + ".Length".toLowerCase(Locale.ENGLISH) + " ");
            buffer.append(this.length);
        }
        if (this.presentFlags.get("CriteriaIndex").booleanValue()) {
            buffer.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ");
            buffer.append(this.criteriaIndex);
        }
        return buffer.toString();
    }

    public void setCriteriaIndex(short criteriaIndex) {
        this.presentFlags.put("CriteriaIndex", true);
        this.criteriaIndex = criteriaIndex;
    }
}
