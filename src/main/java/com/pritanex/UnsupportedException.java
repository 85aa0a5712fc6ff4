/*
 * Checked PritanexException with a fixed "not supported" message.
 */
package com.pritanex;

public class UnsupportedException extends PritanexException {
    public UnsupportedException() {
        super("This function is not supported");
    }
}
