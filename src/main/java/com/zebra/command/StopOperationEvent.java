package com.zebra.command;

/**
 * The event of a "Notification:StopOperation" line.
 */
public class StopOperationEvent extends Event {
    public static StopOperationEvent parse(String line) {
        return fill(line, new StopOperationEvent());
    }
}
