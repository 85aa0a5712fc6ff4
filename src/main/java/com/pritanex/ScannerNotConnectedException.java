/*
 * Signals that the scanner is not connected, e.g. when the service died.
 */
package com.pritanex;

public class ScannerNotConnectedException extends PritanexException {
    public ScannerNotConnectedException() {
        super("Pritanex Not Connected");
    }
}
