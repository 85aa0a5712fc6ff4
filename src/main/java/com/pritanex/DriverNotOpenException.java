/*
 * Unchecked error for a failed remote call to the scanner service.
 */
package com.pritanex;

public class DriverNotOpenException extends RuntimeException {
    public DriverNotOpenException() {
        super("The pritanex driver is not open");
    }
}
