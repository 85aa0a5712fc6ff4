/*
 * Unchecked exception with no message, outside the checked PritanexException family.
 */
package com.pritanex;

public class PritanexRuntimeException extends RuntimeException {
    public PritanexRuntimeException() {
        super();
    }
}
