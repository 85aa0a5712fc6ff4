package com.zebra.command;

/**
 * The event of a "Notification:BatteryEvent" line.
 */
public class BatteryEvent extends Event {
    public static BatteryEvent parse(String line) {
        return fill(line, new BatteryEvent());
    }
}
