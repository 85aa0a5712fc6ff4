package com.zebra.command;

import java.util.Locale;

/**
 * One ".AccessFilterRecord" of setaccesscriteria. parse gets the text after the marker; the
 * record's own fields are not named in the code, so the text up to the next comma is kept and
 * written back after the marker. SetAccessCriteriaCommand adds the leading " .".
 */
public class AccessFilter {
    private String parameters = "";

    public AccessFilter() {
    }

    public void parse(String text) {
        parameters = text.split(",")[0].trim();
    }

    public String toCommandString() {
        String name = "AccessFilterRecord".toLowerCase(Locale.ENGLISH);
        return parameters.isEmpty() ? name : name + " " + parameters;
    }
}
