/*
 * Converts text messages to and from objects. parse asks parseHeader to classify a message by its
 * prefix, then hands the message to the matching factory or parser. buildCommand and toMessage go
 * the other way and produce newline-terminated command strings.
 */
package com.zebra.command;

import java.util.Locale;

public class CommandCodec {


    /**
     * Any exception thrown by classification or by a handler, including the UNKNOWN case, is
     * wrapped in a RuntimeException "Error in parsing". Input that ArgumentUtils.isEmpty rejects
     * fails before the try, so it escapes unwrapped as IllegalArgumentException.
     */
    public static Response parse(String message, DataSink sink) {
        if (ArgumentUtils.isEmpty(message))
            throw new IllegalArgumentException("Mesage String cannot be null");
        try {
            TypedMessage msg = CommandCodec.parseHeader(message);
            Response ret = null;
            Command cmd = null;
            switch (msg.kind) {

                case GET_SETTINGS:
                    // payload is the command name taken from the header. If the factory returns
                    // null, parse is skipped and parse returns null.
                    cmd = CommandFactory.createCommand(msg.payload);
                    if (cmd != null)
                        cmd.parse(message);
                    ret =  cmd;
                    break;
                case METADATA:
                    ret =  HeaderParser.parse(msg.payload , message);
                    break;
                case DATA:
                    ret = ResponseFactory.create(message, sink);
                    break;
                case STATUS:
                    ret = Status.parse(message);
                    break;
                case NOTIFY:
                    ret = EventFactory.createEvent(msg.payload, message);
                    break;
                case UNKNOWN:
                    // This throw is caught below and rethrown inside the wrapping
                    // RuntimeException.
                    throw new Exception("Incorrect Message Format");

            }
            return ret;
        } catch (Exception exc) {
            throw new RuntimeException("Error in parsing", exc);
        }

    }

    // Classifies a raw message by its prefix and extracts the name that follows the ':'
    private static TypedMessage parseHeader(String message) {
        TypedMessage msg = new TypedMessage();
        try {
            String payload = null;
            String[] tokens;

            // Checks run in order: ".noexec" anywhere wins, then more than two comma pieces, then
            // status. For example, "Command:abc .noexec,x" gives GET_SETTINGS with payload "abc";
            // "Command:abc,x,y" gives METADATA "abc"; "Command:abc,x" gives STATUS "abc". A header
            // with no ':' throws ArrayIndexOutOfBoundsException.
            if (message.startsWith("Command")) {
                if (message.indexOf(".noexec") != -1) {
                    msg.kind = MessageKind.GET_SETTINGS;
                    tokens = message.split(",");
                    payload = tokens[0].split(":")[1].split(" ")[0];
                } else if (message.split(",").length > 2) {
                    msg.kind = MessageKind.METADATA;
                    tokens = message.split(",");
                    payload = tokens[0].split(":")[1];
                } else {
                    msg.kind = MessageKind.STATUS;
                    tokens = message.split(",");
                    payload = tokens[0].split(":")[1];
                }
            } else if (message.startsWith("Notification")) {
                msg.kind = MessageKind.NOTIFY;
                tokens = message.split(",");
                payload = tokens[0].split(":")[1];
            } else if (message.indexOf(",") != -1) {
                msg.kind = MessageKind.DATA;
            } else {
                msg.kind = MessageKind.UNKNOWN;
            }
            msg.payload = payload;
        } catch (Exception exc) {
            throw exc;
        }
        return msg;
    }

    /**
     * Drops everything up to and including the first '_' of the type's string form, lowercases the
     * rest and appends " .noexec". The DEFAULT scope adds " .defaults". A string form of
     * COMMAND_SETREGULATORY yields "setregulatory .noexec\n".
     */
    public static String buildCommand(CommandType cmdType, ConfigScope cfgType) {
        if (cmdType == null || cfgType == null)
            throw new IllegalArgumentException("The argument cannot be null");
        if (CommandType.NON_CONFIG == cmdType)
            throw new IllegalArgumentException("COMMAND_TYPE.NON_CONFIG is not allowed for this call");

        String str = cmdType.toString();
        StringBuilder builder = new StringBuilder();
        builder.append(str.substring(str.indexOf("_") + 1).toLowerCase(Locale.ENGLISH) + " .noexec");
        if (ConfigScope.DEFAULT == cfgType) {
            builder.append(" .defaults");
        }
        return (builder.toString() + "\n");
    }

    /**
     * The trailing newline terminates the message on the wire, as it does in buildCommand.
     */
    public static String toMessage(Command cmd) {
        if (cmd == null)
            throw new NullPointerException("Command argument cannot be null");
        return cmd.encode() + "\n";
    }

}
