package com.zebra.command;

/**
 * The event of a "Notification:BatchModeEvent" line.
 */
public class BatchModeEvent extends Event {
    public static BatchModeEvent parse(String line) {
        return fill(line, new BatchModeEvent());
    }
}
