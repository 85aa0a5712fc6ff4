/*
 * Builds a set-attribute command from an attribute number, type, value and offset, taken from the
 * setters or from dotted parameters. Each field is written only once its flag is raised, and
 * nothing lowers a flag, so a field that was set once keeps appearing.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetAttrCommand extends Command {
    private int attNum;
    private String attType;
    private int attValue;
    private int offset;
    /**
     * Keys are lowercase here, matching the parameter names parse looks up. Each key is put in the
     * constructor because encode unboxes every lookup.
     */
    private Map<String, Boolean> flags = new HashMap<>();

    public SetAttrCommand() {
        this.flags.put("attnum", false);
        this.flags.put("atttype", false);
        this.flags.put("attvalue", false);
        this.flags.put("offset", false);
    }

    public void setAttNum(int attNum) {
        this.flags.put("attnum", true);
        this.attNum = attNum;
    }

    @Override
    public void parse(String attributes) {
        String[] splitAttributes = attributes.split(",");
        String[] params = splitAttributes[0].split("\\.");
        // Only the text before the first comma counts, and a missing or empty parameter leaves its
        // field and flag unchanged.
        String sAttNum = ArgumentUtils.findValue(params, "attnum");
        if (!ArgumentUtils.isEmpty(sAttNum)) {
            this.attNum = (Integer) ArgumentUtils.convert(sAttNum, "int", "");
            this.flags.put("attnum", true);
        }
        String sAttType = ArgumentUtils.findValue(params, "atttype");
        // The type is stored as given without conversion, and encode writes it back as text.
        if (!ArgumentUtils.isEmpty(sAttType)) {
            this.attType = sAttType;
            this.flags.put("atttype", true);
        }
        String sAttValue = ArgumentUtils.findValue(params, "attvalue");
        if (!ArgumentUtils.isEmpty(sAttValue)) {
            this.attValue = (Integer) ArgumentUtils.convert(sAttValue, "int", "");
            this.flags.put("attvalue", true);
        }
        String sOffset = ArgumentUtils.findValue(params, "offset");
        if (!ArgumentUtils.isEmpty(sOffset)) {
            this.offset = (Integer) ArgumentUtils.convert(sOffset, "int", "");
            this.flags.put("offset", true);
        }
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_SETATTR;
    }

    public void setAttValue(int attValue) {
        this.flags.put("attvalue", true);
        this.attValue = attValue;
    }

    public void setAttType(String attType) {
        this.flags.put("atttype", true);
        this.attType = attType;
    }

    @Override
    public String encode() {
        StringBuilder buffer = new StringBuilder();
        // For attnum 5, atttype B and attvalue 1 the output is "setattr .attnum 5 .atttype B
        // .attvalue 1", with fields always in this order.
        buffer.append("SetAttr".toLowerCase(Locale.ENGLISH));
        if (this.flags.get("attnum").booleanValue()) {
            buffer.append(" " + ".attnum".toLowerCase(Locale.ENGLISH) + " ");
            buffer.append(this.attNum);
        }
        if (this.flags.get("atttype").booleanValue()) {
            buffer.append(" " + ".atttype".toLowerCase(Locale.ENGLISH) + " ");
            // A type set to null through setAttType is still flagged, and StringBuilder writes it
            // as "null".
            buffer.append(this.attType);
        }
        if (this.flags.get("attvalue").booleanValue()) {
            buffer.append(" " + ".attvalue".toLowerCase(Locale.ENGLISH) + " ");
            buffer.append(this.attValue);
        }
        if (this.flags.get("offset").booleanValue()) {
            buffer.append(" " + ".offset".toLowerCase(Locale.ENGLISH) + " ");
            buffer.append(this.offset);
        }
        return buffer.toString();
    }

    /**
     * Like the other setters, it raises the flag even for 0, so offset 0 is still written as
     * ".offset 0".
     */
    public void setOffset(int offset) {
        this.flags.put("offset", true);
        this.offset = offset;
    }
}
