package com.zebra.command;

/**
 * The event of a "Notification:TemperatureEvent" line.
 */
public class TemperatureEvent extends Event {
    public static TemperatureEvent parse(String line) {
        return fill(line, new TemperatureEvent());
    }
}
