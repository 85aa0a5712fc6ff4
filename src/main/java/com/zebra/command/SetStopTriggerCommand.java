package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stop conditions come in groups: tag count, timeout, inventory count and access count. Each group
 * has independent enable and disable options plus a value. A hand-held option and a trigger type
 * are also held.
 */
public class SetStopTriggerCommand extends Command {
    private boolean stopOnHandHeldTrigger;
    private boolean ignoreHandHeldTrigger;
    private TriggerType triggerType;
    private boolean enableStopOnTagCount;
    private boolean disableStopOnTagCount;
    private long stopTagCount;
    private boolean enableStopOnTimeout;
    private boolean disableStopOnTimeout;
    private long stopTimeout;
    private boolean enableStopOnInventoryCount;
    private boolean disableStopOnInventoryCount;
    private long stopInventoryCount;
    private boolean enableStopOnAccessCount;
    private boolean disableStopOnAccessCount;
    private int stopAccessCount;
    private Map<String, Boolean> flags = new HashMap();
    
    /**
     * Every key encode reads must be seeded here. flags.get on a missing key returns null, and
     * unboxing it in encode throws NullPointerException. The key spellings, including
     * "EnableStopOntagcount", "DisableStoponInventoryCount" and "enableStopOnAccessCount", must
     * match character for character in the constructor, parse, setters and encode.
     */
    public SetStopTriggerCommand()
    {
        flags.put("StopOnHandHeldTrigger",false);
        flags.put("IgnoreHandHeldTrigger",false);
        flags.put("TriggerType",false);
        flags.put("EnableStopOntagcount",false);
        flags.put("DisableStopOntagcount",false);
        flags.put("StopTagCount",false);
        flags.put("EnableStopOnTimeout",false);
        flags.put("DisableStopOnTimeout",false);
        flags.put("StopTimeout",false);
        flags.put("EnableStopOnInventoryCount",false);
        flags.put("DisableStoponInventoryCount",false);
        flags.put("StopInventoryCount",false);
        flags.put("enableStopOnAccessCount",false); 
        flags.put("DisableStopOnAccessCount",false);
        flags.put("StopAccessCount",false);
    }
    /**
     * set the stop access count of Stop Trigger<BR>
     * 
     * @param val
     *            stop access count of Stop Trigger
     */
    public void setStopAccessCount(int val)
    {
        // Setting the count marks it for encoding even when it is 0.
        flags.put("StopAccessCount",true);
        this.stopAccessCount = val;
    }
    /**
     * set the stop tag count of Stop Trigger<BR>
     * 
     * @param val
     *            stop tag count of Stop Trigger
     */
    public void setStopTagCount(long val)
    {
        flags.put("StopTagCount",true);
        this.stopTagCount = val;
    }
    @Override
    public void parse(String message) {
        // Only the first comma field is read. Boolean options missing from it are reset to false,
        // while valued options missing from it keep their prior value and flag.
        String[] tokens = message.split(",")[0].split("\\.");

        if (ArgumentUtils.hasParameter(tokens, "StopOnHandHeldTrigger"))
        {
        	flags.put("StopOnHandHeldTrigger",true);
            this.stopOnHandHeldTrigger = true;
        } 
        else this.stopOnHandHeldTrigger = false;
        // IgnoreHandHeldTrigger, TriggerType and DisableStopOnAccessCount are assigned only in
        // parse, since no setter exists for them.
        if (ArgumentUtils.hasParameter(tokens, "IgnoreHandHeldTrigger"))
        {
        	flags.put("IgnoreHandHeldTrigger",true);
            this.ignoreHandHeldTrigger = true;
        } 
        else this.ignoreHandHeldTrigger = false;
        String val = ArgumentUtils.findValue(tokens, "TriggerType");
        if (!ArgumentUtils.isEmpty(val)) {
        	this.triggerType = TriggerType.fromString(val);
        	flags.put("TriggerType",true);
        }
        // The enable and disable tokens are looked up separately. Both can be true, and encode
        // then emits both.
        if (ArgumentUtils.hasParameter(tokens, "EnableStopOntagcount"))
        {
        	flags.put("EnableStopOntagcount",true);
            this.enableStopOnTagCount = true;
        } 
        else this.enableStopOnTagCount = false;
        if (ArgumentUtils.hasParameter(tokens, "DisableStopOntagcount"))
        {
        	flags.put("DisableStopOntagcount",true);
            this.disableStopOnTagCount = true;
        } 
        else this.disableStopOnTagCount = false;
        val = ArgumentUtils.findValue(tokens, "StopTagCount");
        if (!ArgumentUtils.isEmpty(val))
        {
          	// Tag count, timeout and inventory count are parsed as long.
          	this.stopTagCount = (long) ArgumentUtils.convert(val, "long", "");
          	flags.put("StopTagCount",true);
        }
        if (ArgumentUtils.hasParameter(tokens, "EnableStopOnTimeout"))
        {
        	flags.put("EnableStopOnTimeout",true);
            this.enableStopOnTimeout = true;
        } 
        else this.enableStopOnTimeout = false;
        if (ArgumentUtils.hasParameter(tokens, "DisableStopOnTimeout"))
        {
        	flags.put("DisableStopOnTimeout",true);
            this.disableStopOnTimeout = true;
        } 
        else this.disableStopOnTimeout = false;
        val = ArgumentUtils.findValue(tokens, "StopTimeout");
        if (!ArgumentUtils.isEmpty(val)) {
          	this.stopTimeout = (long) ArgumentUtils.convert(val, "long", "");
          	flags.put("StopTimeout",true);
          }
        if (ArgumentUtils.hasParameter(tokens, "EnableStopOnInventoryCount"))
        {
          	flags.put("EnableStopOnInventoryCount",true);
            this.enableStopOnInventoryCount = true;
        } else this.enableStopOnInventoryCount = false;
        if (ArgumentUtils.hasParameter(tokens, "DisableStoponInventoryCount"))
        {
          	flags.put("DisableStoponInventoryCount",true);
            this.disableStopOnInventoryCount = true;
        } else this.disableStopOnInventoryCount = false;
        val = ArgumentUtils.findValue(tokens, "StopInventoryCount");
        if (!ArgumentUtils.isEmpty(val)) {
          	this.stopInventoryCount = (long) ArgumentUtils.convert(val, "long", "");
          	flags.put("StopInventoryCount",true);
          }
        // This token starts with a lower-case "enable", unlike its siblings. The same spelling is
        // used for the flag key, the setter and encode.
        if (ArgumentUtils.hasParameter(tokens, "enableStopOnAccessCount"))
        {
          	flags.put("enableStopOnAccessCount",true);
            this.enableStopOnAccessCount = true;
        } 
        else this.enableStopOnAccessCount = false;
        if (ArgumentUtils.hasParameter(tokens, "DisableStopOnAccessCount"))
        {
          	flags.put("DisableStopOnAccessCount",true);
            this.disableStopOnAccessCount = true;
        } 
        else this.disableStopOnAccessCount = false;
        val = ArgumentUtils.findValue(tokens, "StopAccessCount");
        if (!ArgumentUtils.isEmpty(val)) {
          	// The access count is the only count kept as int.
          	this.stopAccessCount = (int) ArgumentUtils.convert(val, "int", "");
          	flags.put("StopAccessCount",true);
          }
    }
    /**
     * set the enable stop on hand held trigger of Stop Trigger<BR>
     * 
     * @param val
     *            enable stop on hand held trigger of Stop Trigger
     */
    public void setStopOnHandHeldTrigger(boolean val)
    {
        flags.put("StopOnHandHeldTrigger",true);
        this.stopOnHandHeldTrigger = val;
    }
    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_SETSTOPTRIGGER;
    }

    /**
     * set the stop timeout of Stop Trigger<BR>
     * 
     * @param val
     *            stop timeout of Stop Trigger
     */
    public void setStopTimeout(long val)
    {
        flags.put("StopTimeout",true);
        this.stopTimeout = val;
    }
    /**
     * set the enable stop on tag count of Stop Trigger<BR>
     * 
     * @param val
     *            enable stop on tag count of Stop Trigger
     */
    public void setEnableStopOnTagCount(boolean val) {
    	flags.put("EnableStopOntagcount",true);
        // Setting false still marks the flag, but encode writes the option only when the value is
        // true.
        this.enableStopOnTagCount = val;
    }

    @Override
    public String encode() {
        StringBuilder builder = new StringBuilder();
        // Output order is fixed: hand-held options, trigger type, then the tag count, timeout,
        // inventory count and access count groups, each as enable, disable, value.
        builder.append("SetStopTrigger".toLowerCase(Locale.ENGLISH));
        if(flags.get("StopOnHandHeldTrigger") && stopOnHandHeldTrigger)
            builder.append(" " + ".StopOnHandHeldTrigger".toLowerCase(Locale.ENGLISH));
        if(flags.get("IgnoreHandHeldTrigger") && ignoreHandHeldTrigger)
            builder.append(" " + ".IgnoreHandHeldTrigger".toLowerCase(Locale.ENGLISH));
        if(flags.get("TriggerType") ){
            builder.append(" " + ".TriggerType".toLowerCase(Locale.ENGLISH)+ " ");
            builder.append(triggerType.getValue());
        }
        if(flags.get("EnableStopOntagcount") && enableStopOnTagCount)
            builder.append(" " + ".EnableStopOntagcount".toLowerCase(Locale.ENGLISH));
        if(flags.get("DisableStopOntagcount") && disableStopOnTagCount)
            builder.append(" " + ".DisableStopOntagcount".toLowerCase(Locale.ENGLISH));
        // Example: setEnableStopOnTagCount(true) and setStopTagCount(100) on a fresh command give
        // "setstoptrigger .enablestopontagcount .stoptagcount 100".
        if(flags.get("StopTagCount")){
            builder.append(" " + ".StopTagCount".toLowerCase(Locale.ENGLISH) + " ");
            builder.append(stopTagCount);
        }
        if(flags.get("EnableStopOnTimeout") && enableStopOnTimeout)
            builder.append(" " + ".EnableStopOnTimeout".toLowerCase(Locale.ENGLISH));
        if(flags.get("DisableStopOnTimeout") && disableStopOnTimeout)
            builder.append(" " + ".DisableStopOnTimeout".toLowerCase(Locale.ENGLISH));
        if(flags.get("StopTimeout")) {
            builder.append(" " + ".StopTimeout".toLowerCase(Locale.ENGLISH) + " ");
            builder.append(stopTimeout);
        }
        if(flags.get("EnableStopOnInventoryCount") && enableStopOnInventoryCount)
            builder.append(" " + ".EnableStopOnInventoryCount".toLowerCase(Locale.ENGLISH));
        if(flags.get("DisableStoponInventoryCount") && disableStopOnInventoryCount)
            builder.append(" " + ".DisableStoponInventoryCount".toLowerCase(Locale.ENGLISH));
        if(flags.get("StopInventoryCount")) {
            builder.append(" " + ".StopInventoryCount".toLowerCase(Locale.ENGLISH) + " ");
            builder.append(stopInventoryCount);
        }
        // Lower-casing makes the key's casing irrelevant on the wire, so this goes out as
        // ".enablestoponaccesscount".
        if(flags.get("enableStopOnAccessCount") && enableStopOnAccessCount)
            builder.append(" " + ".enableStopOnAccessCount".toLowerCase(Locale.ENGLISH));
        if(flags.get("DisableStopOnAccessCount") && disableStopOnAccessCount)
            builder.append(" " + ".DisableStopOnAccessCount".toLowerCase(Locale.ENGLISH));
        if(flags.get("StopAccessCount")) {
            builder.append(" " + ".StopAccessCount".toLowerCase(Locale.ENGLISH) + " ");
            builder.append(stopAccessCount);
        }
        return builder.toString();
    }

    /**
     * set the stop inventory count of Stop Trigger<BR>
     * 
     * @param val
     *            stop inventory count of Stop Trigger
     */
    public void setStopInventoryCount(long val)
    {
        flags.put("StopInventoryCount",true);
        this.stopInventoryCount = val;
    }
    /**
     * set the disable stop on tag count of Stop Trigger<BR>
     * 
     * @param val
     *            disable stop on tag count of Stop Trigger
     */
    public void setDisableStopOnTagCount(boolean val)
    {
        flags.put("DisableStopOntagcount",true);
        this.disableStopOnTagCount = val;
    }
    /**
     * set the enable stop on timeout of Stop Trigger<BR>
     * 
     * @param val
     *            enable stop on timeout of Stop Trigger
     */
    public void setEnableStopOnTimeout(boolean val)
    {
        flags.put("EnableStopOnTimeout",true);
        this.enableStopOnTimeout = val;
    }
    /**
     * set the disable stop on timeout of Stop Trigger<BR>
     * 
     * @param val
     *            disable stop on timeout of Stop Trigger
     */
    public void setDisableStopOnTimeout(boolean val)
    {
        flags.put("DisableStopOnTimeout",true);
        this.disableStopOnTimeout = val;
    }
    /**
     * set the enable stop on inventory count of Stop Trigger<BR>
     * 
     * @param val
     *            enable stop on inventory count of Stop Trigger
     */
    public void setEnableStopOnInventoryCount(boolean val)
    {
        flags.put("EnableStopOnInventoryCount",true);
        this.enableStopOnInventoryCount = val;
    }
    /**
     * set the disable stop inventory count of Stop Trigger<BR>
     * 
     * @param val
     *            disable stop inventory count of Stop Trigger
     */
    public void setDisableStopOnInventoryCount(boolean val) {
        // The key uses the "Stopon" spelling seeded in the constructor and read by encode.
        flags.put("DisableStoponInventoryCount",true);
        this.disableStopOnInventoryCount = val;
    }
    /**
     * set the enable stop on access count of Stop Trigger<BR>
     * 
     * @param val
     *            enable stop access count of Stop Trigger
     */
    public void setEnableStopOnAccessCount(boolean val) {
        flags.put("enableStopOnAccessCount",true);
        this.enableStopOnAccessCount = val;
    }

}
