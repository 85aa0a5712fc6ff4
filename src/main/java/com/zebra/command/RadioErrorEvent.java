package com.zebra.command;

/**
 * The event of a "Notification:RadioerrorEventNotify" line.
 */
public class RadioErrorEvent extends Event {
    public static RadioErrorEvent parse(String line) {
        return fill(line, new RadioErrorEvent());
    }
}
