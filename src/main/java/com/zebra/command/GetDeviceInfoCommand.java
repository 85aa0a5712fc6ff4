/*
 * Builds and reads the device info request, which asks for up to three bare switches: battery,
 * temperature and power. Parse and the setters feed the same fields, and each switch has a map
 * entry that records whether it was ever set. Encode writes a switch only when its entry is marked
 * and its field is true, always in the order battery, temperature, power.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetDeviceInfoCommand extends Command {

    private boolean battery;
    private boolean temperature;
    private boolean power;

    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Seeding all three entries false means encode's unboxing of flags.get never meets null.
     */
    public GetDeviceInfoCommand() {
        flags.put("battery", false);
        flags.put("temperature", false);
        flags.put("power", false);
    }

    @Override
    public void parse(String cmd){
        //split the command and arguments
        String[] argv= cmd.split(",")[0].split("\\.");

        /* Store flag */
        if (ArgumentUtils.hasParameter(argv, "battery")) {
            flags.put("battery", true);
            battery = true;
        } else {
            // Absent switches are cleared, so parse overrides an earlier setter value of true.
            battery = false;
        }
        /* Store flag */
        if (ArgumentUtils.hasParameter(argv, "temperature")) {
            flags.put("temperature", true);
            temperature = true;
        } else {
            temperature = false;
        }
        /* Store flag */
        if (ArgumentUtils.hasParameter(argv, "power")) {
            flags.put("power", true);
            power = true;
        } else {
            power = false;
        }
    }

    /**
     * Passing false still marks the entry, yet encode omits the switch because the field is false.
     */
    public void setBattery(final boolean value) {
        flags.put("battery", true);
        battery = value;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_GETDEVICEINFO;
    }

    public void setTemperature(final boolean value) {
        flags.put("temperature", true);
        temperature = value;
    }

    @Override
    public String encode() {
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("GetDeviceInfo".toLowerCase(Locale.ENGLISH));
        /* Append battery flag */
        if (flags.get("battery") && battery) {
            cmd.append(" " + ".battery".toLowerCase(Locale.ENGLISH));
        }
        /* Append temperature flag */
        if (flags.get("temperature") && temperature) {
            cmd.append(" " + ".temperature".toLowerCase(Locale.ENGLISH));
        }
        /* Append power flag */
        if (flags.get("power") && power) {
            // With battery and power set, this gives "getdeviceinfo .battery .power".
            cmd.append(" " + ".power".toLowerCase(Locale.ENGLISH));
        }
        return cmd.toString();
    }

    public void setPower(final boolean value) {
        flags.put("power", true);
        power = value;
    }

}
