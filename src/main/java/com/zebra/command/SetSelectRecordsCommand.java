/*
 * Holds select records parsed from a message. parse splits the text at each ".SelectRecord" marker
 * and builds one record per piece after the first.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetSelectRecordsCommand extends Command {
	public SelectRecord[] selectRecords;
    private Map<String, Boolean> flags = new HashMap();
    
    @Override
    public void parse(String message) {
        message.split(",")[0].split("\\.");

        String[] selectRecordTokens = ArgumentUtils.split(message, "\\.SelectRecord");
        if (selectRecordTokens != null && selectRecordTokens.length > 1) {
            // Piece 0 is the text before the first marker, so n markers give n records. For
            // example, three pieces yield two records.
            selectRecords = new SelectRecord[selectRecordTokens.length - 1];
            for (int i = 1; i < selectRecordTokens.length; i++) {
            	selectRecords[i - 1] = new SelectRecord();
                selectRecords[i - 1].parse(selectRecordTokens[i]);
            }
        }
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_SETSELECTRECORDS;
    }

    @Override
    public String encode() {
        StringBuilder builder = new StringBuilder();
        builder.append("SetSelectRecords".toLowerCase(Locale.ENGLISH));
        for (int i = 0 ; selectRecords != null && i < selectRecords.length; i++)
        {
            // Null slots are skipped. Each record is written after " .".
            if (selectRecords[i] != null) {
                builder.append(" ." + selectRecords[i].toCommandString());
            }
        }
        return builder.toString();
    }
}
