/*
 * Checked base exception for the SDK, built with or without a message.
 */
package com.pritanex;

public class PritanexException extends Exception {
    public PritanexException() { }

    public PritanexException(String msg) {
        super(msg);
    }
}
