package com.pritanex;

/**
 * Checked exception declared by Pritanex.open() through the bind call in its constructor. It has a
 * fixed message.
 */
public class DriverMissingException extends PritanexException {
    public DriverMissingException() {
        super("The pritanex driver is not installed on the android device");
    }
}
