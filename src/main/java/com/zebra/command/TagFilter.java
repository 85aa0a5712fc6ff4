package com.zebra.command;

import java.util.Locale;

/**
 * Limits a command to the tags whose EPC matches a hex pattern: the option ".mask". The code names
 * no option for it, so that name is a guess. Its text is empty or begins with " .".
 */
public class TagFilter {
    private String mask;

    public TagFilter() {
    }

    // Reads the option from the first comma field of the whole command line.
    public void parse(String line) {
        String value = ArgumentUtils.findValue(line.split(",")[0].split("\\."), "Mask");
        if (!ArgumentUtils.isEmpty(value))
            mask = value;
    }

    public String toCommandString() {
        return mask == null ? "" : " " + ".Mask".toLowerCase(Locale.ENGLISH) + " " + mask;
    }
}
