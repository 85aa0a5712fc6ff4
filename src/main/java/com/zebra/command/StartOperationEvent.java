package com.zebra.command;

/**
 * The event of a "Notification:StartOperation" line.
 */
public class StartOperationEvent extends Event {
    public static StartOperationEvent parse(String line) {
        return fill(line, new StartOperationEvent());
    }
}
