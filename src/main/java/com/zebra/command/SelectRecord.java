package com.zebra.command;

import java.util.Locale;

/**
 * One ".SelectRecord" of setselectrecords. parse gets the text after the marker; the record's own
 * fields are not named in the code, so the text up to the next comma is kept and written back
 * after the marker. SetSelectRecordsCommand adds the leading " .".
 */
public class SelectRecord {
    private String parameters = "";

    public SelectRecord() {
    }

    public void parse(String text) {
        parameters = text.split(",")[0].trim();
    }

    public String toCommandString() {
        String name = "SelectRecord".toLowerCase(Locale.ENGLISH);
        return parameters.isEmpty() ? name : name + " " + parameters;
    }
}
