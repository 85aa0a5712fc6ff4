package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class contains the process start trigger command. <BR>
 */

public class SetStartTriggerCommand extends Command {
    /**
     * Each field has a flags entry of the same name. A valued option is emitted once flagged. A
     * boolean option also needs its value to be true.
     */
    private boolean startOnHandHeldTrigger;
    private boolean ignoreHandHeldTrigger;
    private TriggerType triggerType;
    private long startDelay;
    private boolean repeat;
    private boolean noRepeat;
    private Map<String, Boolean> flags = new HashMap();
    
    /**
     * All flags start false, so a fresh command encodes as "setstarttrigger" alone.
     */
    public SetStartTriggerCommand()
    {
        flags.put("StartOnHandHeldTrigger",false);
        flags.put("IgnoreHandHeldTrigger",false);
        flags.put("TriggerType",false);
        flags.put("StartDelay",false);
        flags.put("Repeat",false);
        flags.put("NoRepeat",false);        
    }
    /**
     * set the start delay of Start Trigger <BR>
     * 
     * @param val
     *            Start delay of Start Trigger
     */
    public void setStartDelay(long val)
    {
        flags.put("StartDelay",true);
        this.startDelay = val;
    }
    @Override
    public void parse(String message) {
        // Boolean options absent from the message are reset to false. Valued options that are
        // absent keep their earlier value and flag.
        String[] tokens = message.split(",")[0].split("\\.");
        if (ArgumentUtils.hasParameter(tokens, "StartOnHandHeldTrigger"))
        {
        	flags.put("StartOnHandHeldTrigger",true);
            this.startOnHandHeldTrigger = true;
        } 
        else this.startOnHandHeldTrigger = false;
        if (ArgumentUtils.hasParameter(tokens, "IgnoreHandHeldTrigger"))
        {
        	flags.put("IgnoreHandHeldTrigger",true);
            this.ignoreHandHeldTrigger = true;
        } 
        else this.ignoreHandHeldTrigger = false;
        String val = ArgumentUtils.findValue(tokens, "TriggerType");
        if (!ArgumentUtils.isEmpty(val)) {
        	// TriggerType is assigned only here, because the class has no setter for it.
        	this.triggerType = TriggerType.fromString(val);
        	flags.put("TriggerType",true);
        }
        val = ArgumentUtils.findValue(tokens, "StartDelay");
        if (!ArgumentUtils.isEmpty(val)) {
            this.startDelay = (long) ArgumentUtils.convert(val, "long", "");
            flags.put("StartDelay",true);
        }
        // Repeat and NoRepeat are stored separately. If both end up true, encode emits both.
        if (ArgumentUtils.hasParameter(tokens, "Repeat"))
        {
        	flags.put("Repeat",true);
            this.repeat = true;
        } 
        else this.repeat = false;                
        if (ArgumentUtils.hasParameter(tokens, "NoRepeat"))
        {
        	flags.put("NoRepeat",true);
            this.noRepeat = true;
        } 
        else this.noRepeat = false;        
    }
    /**
     * set the hand held trigger is enabled <BR>
     * 
     * @param val
     *            flag of Hand Held Trigger is enabled
     */
    public void setStartOnHandHeldTrigger(boolean val)
    {
    	flags.put("StartOnHandHeldTrigger",true);
        this.startOnHandHeldTrigger = val;
    }
    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_SETSTARTTRIGGER;
    }
    /**
     * set the hand held trigger is disabled <BR>
     * 
     * @param val
     *            flag of Hand Held Trigger is disabled
     */
    public void setIgnoreHandHeldTrigger(boolean val) {
    	flags.put("IgnoreHandHeldTrigger",true);
        this.ignoreHandHeldTrigger = val;
        
    }

    @Override
    public String encode() {
        StringBuilder builder = new StringBuilder();
        // Output order is fixed no matter how the options arrived: hand-held, ignore, trigger
        // type, delay, repeat, no-repeat.
        builder.append("SetStartTrigger".toLowerCase(Locale.ENGLISH));
        if(flags.get("StartOnHandHeldTrigger")  && startOnHandHeldTrigger)
            builder.append(" " + ".StartOnHandHeldTrigger".toLowerCase(Locale.ENGLISH));
        if(flags.get("IgnoreHandHeldTrigger") && ignoreHandHeldTrigger)
            builder.append(" " + ".IgnoreHandHeldTrigger".toLowerCase(Locale.ENGLISH));
        if((flags.get("TriggerType"))) {
            builder.append(" " + ".TriggerType".toLowerCase(Locale.ENGLISH)+ " ");
            builder.append(triggerType.getValue());
        }
        // Example: setStartDelay(500) on a fresh command encodes as "setstarttrigger .startdelay
        // 500". A flagged delay of 0 is also written.
        if(flags.get("StartDelay")) {
            builder.append(" " + ".StartDelay".toLowerCase(Locale.ENGLISH) + " ");
            builder.append(startDelay);
        }
        if(flags.get("Repeat") && repeat)
            builder.append(" " + ".Repeat".toLowerCase(Locale.ENGLISH));
        if(flags.get("NoRepeat") && noRepeat)
            builder.append(" " + ".NoRepeat".toLowerCase(Locale.ENGLISH));
        return builder.toString();
    }


    /**
     * This method is used to set Repeat of the Start Trigger <BR>
     * 
     * @param repeat
     *            true to repeat the Start Trigger
     */
    public void setRepeat(boolean repeat) {
    	flags.put("Repeat",true);
        // Setting false still marks the flag, but encode emits nothing for false.
        this.repeat = repeat;
    }
    /**
     * This method is used to set No Repeat of the Start Trigger <BR>
     * 
     * @param noRepeat
     *            true to not repeat the Start Trigger
     */
    public void setNoRepeat(boolean noRepeat) {
    	flags.put("NoRepeat",true);
        this.noRepeat = noRepeat;
    }
}
