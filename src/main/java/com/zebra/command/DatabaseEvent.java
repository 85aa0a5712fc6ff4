package com.zebra.command;

/**
 * The event of a "Notification:DatabaseEvent" line.
 */
public class DatabaseEvent extends Event {
    public static DatabaseEvent parse(String line) {
        return fill(line, new DatabaseEvent());
    }
}
