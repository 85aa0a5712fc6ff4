package com.zebra.command;

/**
 * The event of a "Notification:PowerEvent" line.
 */
public class PowerEvent extends Event {
    public static PowerEvent parse(String line) {
        return fill(line, new PowerEvent());
    }
}
