package com.zebra.command;

/**
 * The event of a "Notification:OperEndSummary" line.
 */
public class OperEndSummaryEvent extends Event {
    public static OperEndSummaryEvent parse(String line) {
        return fill(line, new OperEndSummaryEvent());
    }
}
