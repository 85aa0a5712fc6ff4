package com.zebra.command;

/**
 * The event of a "Notification:TriggerEvent" line.
 */
public class TriggerEvent extends Event {
    public static TriggerEvent parse(String line) {
        return fill(line, new TriggerEvent());
    }
}
