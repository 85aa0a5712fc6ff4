package com.zebra.command;

import java.util.regex.Pattern;

/**
 * Helpers for the options of a command line and the values in reply columns. Commands split their
 * first comma field on '.', so token 0 is the command name and each other token is "name" or
 * "name value", often with trailing spaces. encode writes names in lower case while parse asks
 * for them in mixed case, so a name matches a token's whole first word, ignoring case.
 */
class ArgumentUtils {

    // The trimmed token whose first word is name, or null. Token 0, the command name, is skipped.
    private static String findToken(String[] tokens, String name) {
        for (int i = 1; i < tokens.length; i++) {
            String token = tokens[i].trim();
            if (token.split("\\s+", 2)[0].equalsIgnoreCase(name))
                return token;
        }
        return null;
    }

    /**
     * The value after option name, trimmed: "" for a bare option, null when it is absent.
     */
    static String findValue(String[] tokens, String name) {
        String token = findToken(tokens, name);
        return token == null ? null : token.substring(name.length()).trim();
    }

    /**
     * Whether option name is present, so "norepeat" does not count as "repeat".
     */
    static boolean hasParameter(String[] tokens, String name) {
        return findToken(tokens, name) != null;
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Converts text to the boxed type named: "byte", "short", "int" and "long" (decimal, or hex
     * when format is "Hex"), "boolean" ("true"/"1" or "false"/"0"), "String" (unchanged) and
     * "byteArray" (hex digits, an odd last nibble padded with 0). Bad text throws.
     */
    static Object convert(String value, String type, String format) {
        String text = value.trim();
        int radix = "Hex".equals(format) ? 16 : 10;
        switch (type) {
            case "byte":
                return Byte.parseByte(text, radix);
            case "short":
                return Short.parseShort(text, radix);
            case "int":
                return Integer.parseInt(text, radix);
            case "long":
                return Long.parseLong(text, radix);
            case "boolean":
                if (text.equalsIgnoreCase("true") || text.equals("1"))
                    return true;
                if (text.equalsIgnoreCase("false") || text.equals("0"))
                    return false;
                throw new IllegalArgumentException("Not a boolean: " + value);
            case "String":
                return value;
            case "byteArray":
                return HexUtil.hexToBytesPadded(text);
        }
        throw new IllegalArgumentException("Unknown type " + type);
    }

    static Object convert(String value, String type) {
        return convert(value, type, "");
    }

    /**
     * Writes bytes as hex, two digits each: the inverse of convert(text, "byteArray", "Hex").
     */
    static String formatBytes(byte[] value, String type, String format) {
        return HexUtil.bytesToHexNibbles(value);
    }

    /**
     * Splits text at each match of regex, ignoring case, as encoders write record markers in lower
     * case. Piece 0 is the text before the first marker.
     */
    static String[] split(String text, String regex) {
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).split(text);
    }
}
