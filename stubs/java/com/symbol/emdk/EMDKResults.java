// Stand-in for com.symbol.emdk.EMDKResults of the Zebra (Symbol) EMDK for Android, a device SDK
// that no registry serves. It is compiled with the app, not part of it, and has the members the
// app calls (emdk/EmdkScanner).
package com.symbol.emdk;

public class EMDKResults {

	public enum STATUS_CODE {
		SUCCESS, UNKNOWN, NULL_POINTER, FAILURE, EMPTY_PROFILENAME, EMDK_NOT_OPENED, CHECK_XML
	}

	public STATUS_CODE statusCode;
	private final String statusString;

	EMDKResults(STATUS_CODE statusCode, String statusString) {
		this.statusCode = statusCode;
		this.statusString = statusString;
	}

	public String getStatusString() {
		return statusString;
	}
}
