/*
 * Formats bytes as hex text and passes log messages on to Android's Log.
 */
package com.zebra.bluetooth;

import android.util.Log;

class Logger {
	public static enum LogLevel {
		TYPE_DEBUG,
		TYPE_ERROR
	};

	public static boolean enabled = true;

    /**
     * Each byte becomes "0x", two uppercase hex digits and a space, so {1, -1} gives "0x01 0xFF "
     * with a trailing space.
     */
    public static String toHexString( final byte [] buffer ) {
        final StringBuilder sb = new StringBuilder();
        for ( int i = 0; i < buffer.length; ++i ) {
            sb.append( "0x" + String.format("%02X", buffer[i]) + " " );
        }
        return sb.toString();
    }
	
	public static void log( LogLevel type, String id, String data ) {
        Log.i(id, data);
	}
}
