/*
 * Checked PritanexException carrying a fixed message about missing exclusive access.
 */
package com.pritanex;

public class AccessDeniedException extends PritanexException {
    public AccessDeniedException() {
        super("Exclusive access to Pritanex has not been acquired.");
    }
}
