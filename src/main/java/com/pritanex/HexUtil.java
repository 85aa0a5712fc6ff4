/*
 * Formats bytes as uppercase two-digit hex separated by spaces, e.g. {1, -1} gives "01 FF".
 */
package com.pritanex;

public class HexUtil {
    public static String toHexString(byte... data) {
        if (data == null) {
            return "null";
        }
        if (data.length == 0) {
            return "";
        }
        StringBuffer out = new StringBuffer((data.length * 3) - 1);
        for (int i = 0; i < data.length; i++) {
            if (i != 0) {
                out.append(" ");
            }
            // Adding 256 forces three digits, e.g. 10 becomes "10a", and substring(1) keeps "0a".
            out.append(Integer.toString((data[i] & 255) + 256, 16).substring(1).toUpperCase());
        }
        return out.toString();
    }
}
