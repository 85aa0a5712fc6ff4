/*
 * Builds an antenna configuration command from dotted parameters: power, link profile index, tari,
 * and two presence-only switches for select behaviour. Values arrive only through parse, and
 * encode writes each one whose flag is set. The getters return the stored values even when unset,
 * which are 0 by default.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetAntennaConfigCommand extends Command {
    private short power;
    private short linkProfileIndex;
    private int tari;
    private boolean doSelect;
    private boolean noSelect;
    /**
     * Each key is present from construction because encode unboxes every lookup, and a missing key
     * would throw.
     */
    private Map<String, Boolean> flags = new HashMap<>();

    public SetAntennaConfigCommand() {
        flags.put("Power", false);
        flags.put("LinkProfileIndex", false);
        flags.put("Tari", false);
        flags.put("DoSelect", false);
        flags.put("NoSelect", false);

    }

    @Override
    public void parse(String attributes) {
        String[] splitAttributes = attributes.split(",");
        String[] params = splitAttributes[0].split("\\.");
        // Power and link profile index are read as short and tari as int, each only when the
        // parameter is non-empty.
        String sPower = ArgumentUtils.findValue(params, "Power");
        if (!ArgumentUtils.isEmpty(sPower)) {
            this.power = (Short) ArgumentUtils.convert(sPower, "short", "");
            this.flags.put("Power", true);
        }
        String sLinkProfileIndex = ArgumentUtils.findValue(params, "LinkProfileIndex");
        if (!ArgumentUtils.isEmpty(sLinkProfileIndex)) {
            this.linkProfileIndex = (Short) ArgumentUtils.convert(sLinkProfileIndex, "short", "");
            this.flags.put("LinkProfileIndex", true);
        }
        String sTari = ArgumentUtils.findValue(params, "Tari");
        if (!ArgumentUtils.isEmpty(sTari)) {
            this.tari = (Integer) ArgumentUtils.convert(sTari, "int", "");
            this.flags.put("Tari", true);
        }
        // These switches take no value. The boolean is reassigned on every parse, but the flag is
        // only ever raised.
        this.doSelect = ArgumentUtils.hasParameter(params, "DoSelect");
        if (this.doSelect) {
            this.flags.put("DoSelect", true);
        }
        this.noSelect = ArgumentUtils.hasParameter(params, "NoSelect");
        if (this.noSelect) {
            this.flags.put("NoSelect", true);
        }
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_SETANTENNACONFIGURATION;
    }

    @Override
    public String encode() {
        StringBuilder buffer = new StringBuilder();
        // Fields follow in a fixed order, so power 300 with DoSelect gives
        // "setantennaconfiguration .power 300 .doselect", and the switches carry no value.
        buffer.append("SetAntennaConfiguration".toLowerCase(Locale.ENGLISH));
        if (this.flags.get("Power").booleanValue()) {
            buffer.append(" " + ".Power".toLowerCase(Locale.ENGLISH) + " ");
            buffer.append(this.power);
        }
        if (this.flags.get("LinkProfileIndex").booleanValue()) {
            buffer.append(" " + ".LinkProfileIndex".toLowerCase(Locale.ENGLISH) + " ");
            buffer.append(this.linkProfileIndex);
        }
        if (this.flags.get("Tari").booleanValue()) {
            buffer.append(" " + ".Tari".toLowerCase(Locale.ENGLISH) + " ");
            buffer.append(this.tari);
        }
        // After a later parse without DoSelect, the flag is still true but the field is false, so
        // both must be checked.
        if (this.flags.get("DoSelect").booleanValue() && this.doSelect) {
            buffer.append(" " + ".DoSelect".toLowerCase(Locale.ENGLISH));
        }
        if (this.flags.get("NoSelect").booleanValue() && this.noSelect) {
            buffer.append(" " + ".NoSelect".toLowerCase(Locale.ENGLISH));
        }
        return buffer.toString();
    }

    public short getPower() {
        return this.power;
    }

    public short getLinkProfileIndex() {
        return this.linkProfileIndex;
    }
}
