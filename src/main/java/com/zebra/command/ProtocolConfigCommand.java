/*
 * Converts a protocol configuration command between a text line and fields. The command is mostly
 * switches: parse checks the text before the first comma for each switch name and sets the
 * matching boolean, and reads one numeric option, DebugLevel, as a byte. encode writes
 * "protocolconfig" followed by each switch whose presence entry and value are both true, and the
 * debug level whenever its entry is present. The presence map is shared by parse, the setters and
 * encode; entries only ever go from false to true, so presence records that a value was supplied
 * at some point, not its current value.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Paired switches such as EchoOn and EchoOff are separate fields; nothing here keeps a pair
 * exclusive, so if both are set, both tokens are written.
 */
public class ProtocolConfigCommand extends Command {
    /**
     * Key spellings vary in case, such as Inctriggereventnotify and ExcStopoperationNotify; each
     * spelling must be identical in the constructor, parse, the setters and encode, because encode
     * unboxes presence.get and an unknown key throws NullPointerException.
     */
    private Map<String, Boolean> presence = new HashMap<String, Boolean>();
    private boolean echoOn;
    private boolean echoOff;
    private boolean incCrc;
    private boolean excCrc;
    private boolean enableDebug;
    private boolean disableDebug;
    /**
     * The only non-switch value; encode writes it whenever DebugLevel is present, even when it is
     * 0.
     */
    private byte debugLevel;
    private boolean incOperEndSummaryNotify;
    private boolean excOperEndSummaryNotify;
    private boolean incInvEndSummaryNotify;
    private boolean excInvEndSummaryNotify;
    private boolean incStartOperationNotify;
    private boolean excStartOperationNotify;
    private boolean incStopOperationNotify;
    private boolean excStopOperationNotify;
    private boolean incTriggerEventNotify;
    private boolean excTriggerEventNotify;
    private boolean incBatteryEventNotify;
    private boolean excBatteryEventNotify;
    private boolean incTemperatureEventNotify;
    private boolean excTemperatureEventNotify;
    private boolean incPowerEventNotify;
    private boolean excPowerEventNotify;
    private boolean incDatabaseEventNotify;
    private boolean excDatabaseEventNotify;
    private boolean incRadioErrorEventNotify;
    private boolean excRadioErrorEventNotify;
    private boolean incBatchModeEventNotify;
    private boolean excBatchModeEventNotify;

    /**
     * Constructs a ProtocolConfigCommand with no optional parameters set.
     */
    public ProtocolConfigCommand() {
        presence.put("EchoOn", false);
        presence.put("EchoOff", false);
        presence.put("IncCRC", false);
        presence.put("ExcCRC", false);
        presence.put("EnableDebug", false);
        presence.put("DisableDebug", false);
        presence.put("DebugLevel", false);
        presence.put("IncOperEndSummaryNotify", false);
        presence.put("ExcOperEndSummaryNotify", false);
        presence.put("IncInvEndSummaryNotify", false);
        presence.put("ExcInvEndSummaryNotify", false);
        presence.put("IncStartOperationNotify", false);
        presence.put("ExcStartOperationNotify", false);
        presence.put("IncStopOperationNotify", false);
        // This key, with lowercase "operation", is the one parse, setExcStopOperationNotify and
        // encode also use; lowercasing makes the written token .excstopoperationnotify.
        presence.put("ExcStopoperationNotify", false);
        // Lowercase after the first letter; encode's lowercasing hides this, writing
        // .inctriggereventnotify.
        presence.put("Inctriggereventnotify", false);
        presence.put("Exctriggereventnotify", false);
        presence.put("IncBatteryEventNotify", false);
        presence.put("ExcBatteryEventNotify", false);
        presence.put("IncTemperatureEventNotify", false);
        presence.put("ExcTemperatureEventNotify", false);
        presence.put("IncPowerEventNotify", false);
        presence.put("ExcPowerEventNotify", false);
        presence.put("IncDatabaseEventNotify", false);
        presence.put("ExcDatabaseEventNotify", false);
        // Radioerror and, below, Batchmode keep a lowercase second word in every place the key
        // appears.
        presence.put("IncRadioerrorEventNotify", false);
        presence.put("ExcRadioerrorEventNotify", false);
        presence.put("IncBatchmodeEventNotify", false);
        presence.put("ExcBatchmodeEventNotify", false);
    }

    @Override
    public void parse(String line) {
        // Only text before the first comma is searched, split at periods: "protocolconfig .echoon
        // .inccrc" gives "protocolconfig ", "echoon " and "inccrc".
        String[] parameters = line.split(",")[0].split("\\.");

        // A switch takes no value, so hasParameter only tests for its name. When absent, the field
        // is reset to false but presence is left alone; since encode needs both, a switch from an
        // earlier parse is not written again.
        if (ArgumentUtils.hasParameter(parameters, "EchoOn")) {
            presence.put("EchoOn", true);
            this.echoOn = true;
        } else {
            this.echoOn = false;
        }

        // Checked on its own, not as the opposite of EchoOn, so one line can set both.
        if (ArgumentUtils.hasParameter(parameters, "EchoOff")) {
            presence.put("EchoOff", true);
            this.echoOff = true;
        } else {
            this.echoOff = false;
        }

        // Looked up under the key IncCRC; encode writes it back as .inccrc.
        if (ArgumentUtils.hasParameter(parameters, "IncCRC")) {
            presence.put("IncCRC", true);
            this.incCrc = true;
        } else {
            this.incCrc = false;
        }

        // Independent of IncCRC, with the same reset to false when absent.
        if (ArgumentUtils.hasParameter(parameters, "ExcCRC")) {
            presence.put("ExcCRC", true);
            this.excCrc = true;
        } else {
            this.excCrc = false;
        }

        // EnableDebug and DisableDebug do not touch debugLevel; that value comes only from the
        // DebugLevel option.
        if (ArgumentUtils.hasParameter(parameters, "EnableDebug")) {
            presence.put("EnableDebug", true);
            this.enableDebug = true;
        } else {
            this.enableDebug = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "DisableDebug")) {
            presence.put("DisableDebug", true);
            this.disableDebug = true;
        } else {
            this.disableDebug = false;
        }

        // Unlike the switches, DebugLevel carries a value and is not reset when absent, so a level
        // from an earlier parse stays and is still written. The cast needs convert to return a
        // Byte for the "byte" type name.
        String debugLevelString = ArgumentUtils.findValue(parameters, "DebugLevel");
        if (!ArgumentUtils.isEmpty(debugLevelString)) {
            this.debugLevel = (Byte) ArgumentUtils.convert(debugLevelString, "byte",
                "");
            presence.put("DebugLevel", true);
        }

        // The notification switches from here on come in Inc/Exc pairs and follow the same
        // pattern: present sets true, absent resets the field but not presence.
        if (ArgumentUtils.hasParameter(parameters, "IncOperEndSummaryNotify")) {
            presence.put("IncOperEndSummaryNotify", true);
            this.incOperEndSummaryNotify = true;
        } else {
            this.incOperEndSummaryNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "ExcOperEndSummaryNotify")) {
            presence.put("ExcOperEndSummaryNotify", true);
            this.excOperEndSummaryNotify = true;
        } else {
            this.excOperEndSummaryNotify = false;
        }

        // Inventory-end summary switch, independent of the operation-end summary pair above.
        if (ArgumentUtils.hasParameter(parameters, "IncInvEndSummaryNotify")) {
            presence.put("IncInvEndSummaryNotify", true);
            this.incInvEndSummaryNotify = true;
        } else {
            this.incInvEndSummaryNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "ExcInvEndSummaryNotify")) {
            presence.put("ExcInvEndSummaryNotify", true);
            this.excInvEndSummaryNotify = true;
        } else {
            this.excInvEndSummaryNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "IncStartOperationNotify")) {
            presence.put("IncStartOperationNotify", true);
            this.incStartOperationNotify = true;
        } else {
            this.incStartOperationNotify = false;
        }

        // Exc partner of the start-operation switch; both can be true after one parse.
        if (ArgumentUtils.hasParameter(parameters, "ExcStartOperationNotify")) {
            presence.put("ExcStartOperationNotify", true);
            this.excStartOperationNotify = true;
        } else {
            this.excStartOperationNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "IncStopOperationNotify")) {
            presence.put("IncStopOperationNotify", true);
            this.incStopOperationNotify = true;
        } else {
            this.incStopOperationNotify = false;
        }

        // Uses the key ExcStopoperationNotify, which differs in case from the field name
        // excStopOperationNotify.
        if (ArgumentUtils.hasParameter(parameters, "ExcStopoperationNotify")) {
            presence.put("ExcStopoperationNotify", true);
            this.excStopOperationNotify = true;
        } else {
            this.excStopOperationNotify = false;
        }

        // Looked up as Inctriggereventnotify; whether a differently cased name in the line still
        // matches depends on hasParameter.
        if (ArgumentUtils.hasParameter(parameters, "Inctriggereventnotify")) {
            presence.put("Inctriggereventnotify", true);
            this.incTriggerEventNotify = true;
        } else {
            this.incTriggerEventNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "Exctriggereventnotify")) {
            presence.put("Exctriggereventnotify", true);
            this.excTriggerEventNotify = true;
        } else {
            this.excTriggerEventNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "IncBatteryEventNotify")) {
            presence.put("IncBatteryEventNotify", true);
            this.incBatteryEventNotify = true;
        } else {
            this.incBatteryEventNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "ExcBatteryEventNotify")) {
            presence.put("ExcBatteryEventNotify", true);
            this.excBatteryEventNotify = true;
        } else {
            this.excBatteryEventNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "IncTemperatureEventNotify")) {
            presence.put("IncTemperatureEventNotify", true);
            this.incTemperatureEventNotify = true;
        } else {
            this.incTemperatureEventNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "ExcTemperatureEventNotify")) {
            presence.put("ExcTemperatureEventNotify", true);
            this.excTemperatureEventNotify = true;
        } else {
            this.excTemperatureEventNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "IncPowerEventNotify")) {
            presence.put("IncPowerEventNotify", true);
            this.incPowerEventNotify = true;
        } else {
            this.incPowerEventNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "ExcPowerEventNotify")) {
            presence.put("ExcPowerEventNotify", true);
            this.excPowerEventNotify = true;
        } else {
            this.excPowerEventNotify = false;
        }

        // Database pair: each side is read separately and written as its own bare token.
        if (ArgumentUtils.hasParameter(parameters, "IncDatabaseEventNotify")) {
            presence.put("IncDatabaseEventNotify", true);
            this.incDatabaseEventNotify = true;
        } else {
            this.incDatabaseEventNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "ExcDatabaseEventNotify")) {
            presence.put("ExcDatabaseEventNotify", true);
            this.excDatabaseEventNotify = true;
        } else {
            this.excDatabaseEventNotify = false;
        }

        // The key spelling Radioerror differs from the field incRadioErrorEventNotify; only the
        // key is used for lookup and output.
        if (ArgumentUtils.hasParameter(parameters, "IncRadioerrorEventNotify")) {
            presence.put("IncRadioerrorEventNotify", true);
            this.incRadioErrorEventNotify = true;
        } else {
            this.incRadioErrorEventNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "ExcRadioerrorEventNotify")) {
            presence.put("ExcRadioerrorEventNotify", true);
            this.excRadioErrorEventNotify = true;
        } else {
            this.excRadioErrorEventNotify = false;
        }

        if (ArgumentUtils.hasParameter(parameters, "IncBatchmodeEventNotify")) {
            presence.put("IncBatchmodeEventNotify", true);
            this.incBatchModeEventNotify = true;
        } else {
            this.incBatchModeEventNotify = false;
        }

        // Last switch read; parse ends here, leaving debugLevel and every presence entry not found
        // in this line as they were.
        if (ArgumentUtils.hasParameter(parameters, "ExcBatchmodeEventNotify")) {
            presence.put("ExcBatchmodeEventNotify", true);
            this.excBatchModeEventNotify = true;
        } else {
            this.excBatchModeEventNotify = false;
        }
    }

    /**
     * Marks EchoOff present even when passed false; encode then writes nothing for it, and no call
     * here can make the entry false again.
     */
    public void setEchoOff(boolean echoOff) {
        presence.put("EchoOff", true);
        this.echoOff = echoOff;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_PROTOCOLCONFIG;
    }

    /**
     * Passing true makes encode append " .incoperendsummarynotify"; passing false still marks the
     * entry present.
     */
    public void setIncOperEndSummaryNotify(boolean incOperEndSummaryNotify) {
        presence.put("IncOperEndSummaryNotify", true);
        this.incOperEndSummaryNotify = incOperEndSummaryNotify;
    }

    @Override
    public String encode() {
        StringBuilder command = new StringBuilder();
        // Tokens follow in the order of the checks below, not the order of the input line; a
        // typical result is "protocolconfig .echoon .debuglevel 2".
        command.append("ProtocolConfig".toLowerCase(Locale.ENGLISH));

        // Flags are only written when both present and set to true
        if (presence.get("EchoOn") && echoOn) {
            command
                .append(" " + ".EchoOn".toLowerCase(Locale.ENGLISH));
        }

        // Written independently of EchoOn; with both set, the line carries " .echoon .echooff".
        if (presence.get("EchoOff") && echoOff) {
            command
                .append(" " + ".EchoOff".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("IncCRC") && incCrc) {
            command
                .append(" " + ".IncCRC".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("ExcCRC") && excCrc) {
            command
                .append(" " + ".ExcCRC".toLowerCase(Locale.ENGLISH));
        }

        // EnableDebug and DisableDebug are written as bare tokens before the debug level, in that
        // order.
        if (presence.get("EnableDebug") && enableDebug) {
            command
                .append(" " + ".EnableDebug".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("DisableDebug") && disableDebug) {
            command
                .append(" " + ".DisableDebug".toLowerCase(Locale.ENGLISH));
        }

        // The only check without a value test: presence alone writes the level in decimal, so 0
        // gives " .debuglevel 0" and a byte of -1 gives " .debuglevel -1".
        if (presence.get("DebugLevel")) {
            command.append(" " + ".DebugLevel".toLowerCase(Locale.ENGLISH)
                + " ");
            command.append(debugLevel);
        }

        // From here each notification switch is written as a bare token with no value, such as "
        // .incoperendsummarynotify".
        if (presence.get("IncOperEndSummaryNotify") && incOperEndSummaryNotify) {
            command
                .append(" " + ".IncOperEndSummaryNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("ExcOperEndSummaryNotify") && excOperEndSummaryNotify) {
            command
                .append(" " + ".ExcOperEndSummaryNotify".toLowerCase(Locale.ENGLISH));
        }

        // .incinvendsummarynotify follows the operation-end pair in the output.
        if (presence.get("IncInvEndSummaryNotify") && incInvEndSummaryNotify) {
            command
                .append(" " + ".IncInvEndSummaryNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("ExcInvEndSummaryNotify") && excInvEndSummaryNotify) {
            command.append(" " + ".ExcInvEndSummaryNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("IncStartOperationNotify") && incStartOperationNotify) {
            command.append(" " + ".IncStartOperationNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("ExcStartOperationNotify") && excStartOperationNotify) {
            command.append(" " + ".ExcStartOperationNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("IncStopOperationNotify") && incStopOperationNotify) {
            command.append(" " + ".IncStopOperationNotify".toLowerCase(Locale.ENGLISH));
        }

        // The mixed-case key lowercases to .excstopoperationnotify, the same token
        // ExcStopOperationNotify would give.
        if (presence.get("ExcStopoperationNotify") && excStopOperationNotify) {
            command.append(" " + ".ExcStopoperationNotify".toLowerCase(Locale.ENGLISH));
        }

        // Key Inctriggereventnotify lowercases to .inctriggereventnotify, so its casing never
        // reaches the output.
        if (presence.get("Inctriggereventnotify") && incTriggerEventNotify) {
            command.append(" " + ".Inctriggereventnotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("Exctriggereventnotify") && excTriggerEventNotify) {
            command.append(" " + ".Exctriggereventnotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("IncBatteryEventNotify") && incBatteryEventNotify) {
            command.append(" " + ".IncBatteryEventNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("ExcBatteryEventNotify") && excBatteryEventNotify) {
            command.append(" " + ".ExcBatteryEventNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("IncTemperatureEventNotify") && incTemperatureEventNotify) {
            command.append(" " + ".IncTemperatureEventNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("ExcTemperatureEventNotify") && excTemperatureEventNotify) {
            command.append(" " + ".ExcTemperatureEventNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("IncPowerEventNotify") && incPowerEventNotify) {
            command.append(" " + ".IncPowerEventNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("ExcPowerEventNotify") && excPowerEventNotify) {
            command.append(" " + ".ExcPowerEventNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("IncDatabaseEventNotify") && incDatabaseEventNotify) {
            command.append(" " + ".IncDatabaseEventNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("ExcDatabaseEventNotify") && excDatabaseEventNotify) {
            command.append(" " + ".ExcDatabaseEventNotify".toLowerCase(Locale.ENGLISH));
        }

        // Lowercased, the key gives " .incradioerroreventnotify".
        if (presence.get("IncRadioerrorEventNotify") && incRadioErrorEventNotify) {
            command.append(" " + ".IncRadioerrorEventNotify".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("ExcRadioerrorEventNotify") && excRadioErrorEventNotify) {
            command.append(" " + ".ExcRadioerrorEventNotify".toLowerCase(Locale.ENGLISH));
        }
        
        if (presence.get("IncBatchmodeEventNotify") && incBatchModeEventNotify) {
            command.append(" " + ".IncBatchmodeEventNotify".toLowerCase(Locale.ENGLISH));
        }

        // Checked last, so when set this token ends the line; no token adds a trailing space.
        if (presence.get("ExcBatchmodeEventNotify") && excBatchModeEventNotify) {
            command.append(" " + ".ExcBatchmodeEventNotify".toLowerCase(Locale.ENGLISH));
        }

        // With no entries present the result is just "protocolconfig".
        return command.toString();
    }

    /**
     * Like the other setters here, marks presence true even for false, so the switch can be turned
     * off only by setting false again, never made absent.
     */
    public void setExcOperEndSummaryNotify(boolean excOperEndSummaryNotify) {
        presence.put("ExcOperEndSummaryNotify", true);
        this.excOperEndSummaryNotify = excOperEndSummaryNotify;
    }

    /**
     * Passing true appends .incstartoperationnotify on encode; this setter does not clear
     * ExcStartOperationNotify.
     */
    public void setIncStartOperationNotify(boolean incStartOperationNotify) {
        presence.put("IncStartOperationNotify", true);
        this.incStartOperationNotify = incStartOperationNotify;
    }

    public void setExcStartOperationNotify(boolean excStartOperationNotify) {
        presence.put("ExcStartOperationNotify", true);
        this.excStartOperationNotify = excStartOperationNotify;
    }

    /**
     * Stop-operation Inc switch; its key keeps the capital O, unlike the Exc key.
     */
    public void setIncStopOperationNotify(boolean incStopOperationNotify) {
        presence.put("IncStopOperationNotify", true);
        this.incStopOperationNotify = incStopOperationNotify;
    }

    /**
     * Writes the key ExcStopoperationNotify, the same spelling parse and encode use, so it must
     * change together with them.
     */
    public void setExcStopOperationNotify(boolean excStopOperationNotify) {
        presence.put("ExcStopoperationNotify", true);
        this.excStopOperationNotify = excStopOperationNotify;
    }

    /**
     * Uses the key Inctriggereventnotify; the setter's camel-case name does not match the key's
     * casing.
     */
    public void setIncTriggerEventNotify(boolean incTriggerEventNotify) {
        presence.put("Inctriggereventnotify", true);
        this.incTriggerEventNotify = incTriggerEventNotify;
    }
    
    /**
     * Stores under Exctriggereventnotify; true here adds .exctriggereventnotify to the encoded
     * line.
     */
    public void setExcTriggerEventNotify(boolean excTriggerEventNotify) {
        presence.put("Exctriggereventnotify", true);
        this.excTriggerEventNotify = excTriggerEventNotify;
    }
    
    public void setIncBatteryEventNotify(boolean incBatteryEventNotify) {
        presence.put("IncBatteryEventNotify", true);
        this.incBatteryEventNotify = incBatteryEventNotify;
    }
    
    /**
     * Battery Exc switch; setting it does not clear IncBatteryEventNotify, so both may be written.
     */
    public void setExcBatteryEventNotify(boolean excBatteryEventNotify) {
        presence.put("ExcBatteryEventNotify", true);
        this.excBatteryEventNotify = excBatteryEventNotify;
    }
    
    /**
     * True here makes encode add " .incpowereventnotify".
     */
    public void setIncPowerEventNotify(boolean incPowerEventNotify) {
        presence.put("IncPowerEventNotify", true);
        this.incPowerEventNotify = incPowerEventNotify;
    }
    
    public void setExcPowerEventNotify(boolean excPowerEventNotify) {
        presence.put("ExcPowerEventNotify", true);
        this.excPowerEventNotify = excPowerEventNotify;
    }
    
    public void setIncDatabaseEventNotify(boolean incDatabaseEventNotify) {
        presence.put("IncDatabaseEventNotify", true);
        this.incDatabaseEventNotify = incDatabaseEventNotify;
    }
    
    /**
     * True here makes encode add " .excdatabaseeventnotify".
     */
    public void setExcDatabaseEventNotify(boolean excDatabaseEventNotify) {
        presence.put("ExcDatabaseEventNotify", true);
        this.excDatabaseEventNotify = excDatabaseEventNotify;
    }
    
    /**
     * Stores under IncRadioerrorEventNotify, the key spelling parse and encode read.
     */
    public void setIncRadioErrorEventNotify(boolean incRadioErrorEventNotify) {
        presence.put("IncRadioerrorEventNotify", true);
        this.incRadioErrorEventNotify = incRadioErrorEventNotify;
    }
    
    /**
     * Stores under ExcRadioerrorEventNotify; encode writes .excradioerroreventnotify when the
     * value is true.
     */
    public void setExcRadioErrorEventNotify(boolean excRadioErrorEventNotify) {
        presence.put("ExcRadioerrorEventNotify", true);
        this.excRadioErrorEventNotify = excRadioErrorEventNotify;
    }
    
    /**
     * Stores under IncBatchmodeEventNotify; encode writes it as .incbatchmodeeventnotify, the last
     * Inc switch checked.
     */
    public void setIncBatchModeEventNotify(boolean incBatchModeEventNotify) {
        presence.put("IncBatchmodeEventNotify", true);
        this.incBatchModeEventNotify = incBatchModeEventNotify;
    }
}
