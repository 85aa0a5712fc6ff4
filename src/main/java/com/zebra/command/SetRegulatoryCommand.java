/*
 * Holds regulatory settings read from a message and writes them back as a command string. parse
 * stores region and enabled channels as raw strings and treats hoppingon and hoppingoff as bare
 * switches. encode emits only the entries marked in flags.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetRegulatoryCommand extends Command {

    private String region;
    private boolean hoppingOn;
    private boolean hoppingOff;
    private String enabledChannels;
    /**
     * Seeded with false for each key so that the lookups in encode never unbox null.
     */
    private Map<String, Boolean> flags = new HashMap();
    public SetRegulatoryCommand()
    {
       flags.put("region",false);
       flags.put("hoppingon",false);
       flags.put("hoppingoff",false);
       flags.put("enabledchannels",false);
    }
    @Override
    public void parse(String cmdStr) {
        String[] tokens = cmdStr.split(",")[0].split("\\.");
        String val = ArgumentUtils.findValue(tokens, "region");
        if (!ArgumentUtils.isEmpty(val)) {
            this.region = val;
            flags.put("region",true);
        }
        // A bare switch with no value: its flag is set only when the switch appears, and the field
        // is reset to false otherwise.
        if (ArgumentUtils.hasParameter(tokens, "hoppingon"))
        {
            flags.put("hoppingon",true);
            this.hoppingOn = true;
        }

        else this.hoppingOn = false;
        if (ArgumentUtils.hasParameter(tokens, "hoppingoff"))
        {
            flags.put("hoppingoff",true);
            this.hoppingOff = true;
        }
        else this.hoppingOff = false;
        val = ArgumentUtils.findValue(tokens, "enabledchannels");
        if (!ArgumentUtils.isEmpty(val)) {
            this.enabledChannels = val;
            flags.put("enabledchannels",true);
        }
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_SETREGULATORY;
    }

    @Override
    public String encode() {
        StringBuilder builder = new StringBuilder();
        builder.append("SetRegulatory".toLowerCase(Locale.ENGLISH));
        if(flags.get("region")) {
            builder.append(" " + ".region".toLowerCase(Locale.ENGLISH) + " ");
            builder.append(region);
        }
        // A switch is written only when it is both flagged and true. Region "X" with hoppingon
        // gives "setregulatory .region X .hoppingon".
        if(flags.get("hoppingon") && hoppingOn)
        {
            builder.append(" " + ".hoppingon".toLowerCase(Locale.ENGLISH));
        }
        if(flags.get("hoppingoff") && hoppingOff)
        {
            builder.append(" " + ".hoppingoff".toLowerCase(Locale.ENGLISH));
        }
        if(flags.get("enabledchannels")) {
            builder.append(" " + ".enabledchannels".toLowerCase(Locale.ENGLISH) + " ");
            builder.append(enabledChannels);
        }
        return builder.toString();
    }

    /**
     * Null until parse finds a region value.
     */
    public String getRegion() {
        return region;
    }

    public String getEnabledChannels() {
        return enabledChannels;
    }
}
