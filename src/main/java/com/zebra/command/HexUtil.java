package com.zebra.command;

class HexUtil {
    static String bytesToHex(byte[] bytes) {
        StringBuffer $sb = new StringBuffer(bytes.length);
        for (int $c = 0; $c < bytes.length; $c++)
            $sb.append(Integer.toHexString((0xff & bytes[$c])));
        return $sb.toString().toUpperCase();
    }

    /**
     * Each character becomes one byte holding its digit value, so "A3" gives {10, 3}. A non-hex
     * character gives -1.
     */
    static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len];
        for (int i = 0; i < len; ++i) {
            data[i] = (byte) Character.digit(s.charAt(i), 16);
        }
        return data;
    }

    /*
     * This method differs from above one in that it will pad a missing nibble The hex string is padded with a missing
     * nibble if any. example: ACD would be padded to ACD0
     */
    public static Object hexToBytesPadded(String s) {
        StringBuffer $s = new StringBuffer(s);
        int len;
        if (s.length() % 2 != 0) {
            $s.append('0');
        }
        len = $s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // The high nibble comes from the even position and the low nibble from the odd one, so
            // "ACD0" gives {0xAC, 0xD0}.
            data[i / 2] = (byte) ((Character.digit($s.charAt(i), 16) << 4) + Character.digit($s.charAt(i + 1), 16));
        }
        return data;
    }

    /*
     * Writes each byte as two hex digits, high nibble first.
     */
    static String bytesToHexNibbles(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xF0 before the shift keeps the result in 0..15, even for negative
            // bytes.
            sb.append(Integer.toHexString((0xF0 & bytes[i]) >> 4));
            sb.append(Integer.toHexString(0xF & bytes[i]));
        }
        return sb.toString().toUpperCase();
    }

    // Splits each byte into two bytes holding its high and low nibble.
    public static Object bytesToNibbles(byte[] mask) {
        // The output is twice as long as the input, so {0x9C} gives {9, 12}.
        byte[] value = new byte[mask.length * 2];
        int j = 0;
        for (int i = 0; i < mask.length; i++) {
            value[j++] = (byte) ((0xF0 & mask[i]) >> 4);
            value[j++] = (byte) (0xF & mask[i]);
        }
        return value;
    }
}
