package com.zebra.command;

import java.util.Locale;

/**
 * Picks the tag a command acts on by its EPC: the option ".epc" with the EPC in hex. The code
 * names no option for it, so that name is a guess. Commands append its text straight after their
 * name, so the text is empty or begins with " .".
 */
public class EpcSelection {
    private String epc;

    public EpcSelection() {
    }

    // Reads the option from the first comma field of the whole command line.
    public void parse(String line) {
        String value = ArgumentUtils.findValue(line.split(",")[0].split("\\."), "Epc");
        if (!ArgumentUtils.isEmpty(value))
            epc = value;
    }

    public String toCommandString() {
        return epc == null ? "" : " " + ".Epc".toLowerCase(Locale.ENGLISH) + " " + epc;
    }
}
