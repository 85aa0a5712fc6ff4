/*
 * Wraps a single EpcSelection. parse replaces it with a fresh instance that parses the whole
 * message.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetReportConfigCommand extends Command {
    public EpcSelection reportConfig;
    private Map<String, Boolean> flags = new HashMap();
    
    @Override
    public void parse(String message) {
        message.split(",")[0].split("\\.");
        reportConfig = new EpcSelection();
        reportConfig.parse(message);
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_SETREPORTCONFIG;
    }

    @Override
    public String encode() {
        StringBuilder builder = new StringBuilder();
        builder.append("SetReportConfig".toLowerCase(Locale.ENGLISH));
        // The selection's string is appended directly, with no separator added here. With no
        // selection, the output is just the name.
        if(reportConfig != null)
            builder.append(reportConfig.toCommandString());
        return builder.toString();
    }
}
