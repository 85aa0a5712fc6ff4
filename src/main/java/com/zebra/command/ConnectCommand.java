/*
 * Builds and reads the connect command, which has two bare switches, override and disableLowPower,
 * and a string password. Parse sets the switches from their presence before the first comma and
 * copies the password text unchanged; only the password has a setter. Encode writes the switches
 * that are both marked and true, then the password, in that fixed order.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConnectCommand extends Command {

    private boolean override;
    private boolean disableLowPower;
    private String password;

    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Entries start false so encode's flags.get calls never unbox null.
     */
    public ConnectCommand() {
        flags.put("override", false);
        flags.put("disableLowPower", false);
        flags.put("password", false);
    }

    @Override
    public void parse(String cmd){
        //split the command and arguments
        String[] argv= cmd.split(",")[0].split("\\.");

        /* Store flag */
        if (ArgumentUtils.hasParameter(argv, "override")) {
            flags.put("override", true);
            override = true;
        } else {
            // An absent switch clears the field but leaves its map entry, so a later encode omits
            // it because both checks must pass.
            override = false;
        }
        /* Store flag */
        if (ArgumentUtils.hasParameter(argv, "disableLowPower")) {
            flags.put("disableLowPower", true);
            disableLowPower = true;
        } else {
            disableLowPower = false;
        }
        /* Store string password */
        String val = ArgumentUtils.findValue(argv, "password");
        if(!ArgumentUtils.isEmpty(val)) {
            password = val;
            flags.put("password", true);
        }
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_CONNECT;
    }

    public void setPassword(final String value) {
        flags.put("password", true);
        password = value;
    }

    @Override
    public String encode() {
        final StringBuilder cmd = new StringBuilder();
        /* Add command */
        cmd.append("Connect".toLowerCase(Locale.ENGLISH));
        /* Append override flag */
        if (flags.get("override") && override) {
            cmd.append(" " + ".override".toLowerCase(Locale.ENGLISH));
        }
        /* Append disableLowPower flag */
        if (flags.get("disableLowPower") && disableLowPower) {
            cmd.append(" " + ".disableLowPower".toLowerCase(Locale.ENGLISH));
        }
        /* Append password flag */
        if (flags.get("password")) {
            cmd.append(" " + ".password".toLowerCase(Locale.ENGLISH) + " ");
            // With override on and password "abc" this gives "connect .override .password abc".
            cmd.append(password);
        }
        return cmd.toString();
    }
}
