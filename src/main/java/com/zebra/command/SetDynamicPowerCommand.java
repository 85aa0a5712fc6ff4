package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The flags map records which options parse or a setter supplied. encode emits an option only when
 * both its flag and its value are true, so a false value sends nothing.
 */
public class SetDynamicPowerCommand extends Command {

    private boolean enabled;
    private  boolean disabled;
    private Map<String, Boolean> flags = new HashMap();
    public SetDynamicPowerCommand()
    {
       flags.put("Enable",false);
       flags.put("Disable",false);
    }

    @Override
    public void parse(String cmdStr) {

        // Only the first comma field is read, and splitting it on '.' yields one token per option.
        String[] tokens = cmdStr.split(",")[0].split("\\.");
        if (ArgumentUtils.hasParameter(tokens, "Enable"))
        {
            flags.put("Enable",true);
            this.enabled = true;
        } 
        else this.enabled = false;
        if (ArgumentUtils.hasParameter(tokens, "Disable"))
        {
            flags.put("Disable",true);
            this.disabled = true;
        } 
        else this.disabled = false;

    }
    /**
     * Set the option whether to enable dynamic power.
     * 	Defaults to false.
     *
     * @param flag option to enable dynamic power
     */

    public void setEnabled(boolean flag) {
        // Marking the flag even for false has no effect on output, since encode also needs the
        // value to be true.
        flags.put("Enable",true);
        this.enabled = flag;
    }
    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_SETDYNAMICPOWER;
    }

    /**
     * Set the option whether to disable dynamic power.
     * 	Defaults to false.
     *
     * @param flag option to disable dynamic power
     */

    public void setDisabled(boolean flag) {
        flags.put("Disable",true);
        this.disabled = flag;
    }
    @Override
    public String encode() {
        StringBuilder builder = new StringBuilder();
        // Names go out lower-cased with a fixed locale, e.g. "setdynamicpower .enable".
        builder.append("SetDynamicPower".toLowerCase(Locale.ENGLISH));
        if(flags.get("Enable") && enabled)
            builder.append(" " + ".Enable".toLowerCase(Locale.ENGLISH));
        if(flags.get("Disable") && disabled)
            builder.append(" " + ".Disable".toLowerCase(Locale.ENGLISH));
        return builder.toString();
    }

}
