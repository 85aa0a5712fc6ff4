// Stand-in for com.zebra.rfid.api3.av of the Zebra RFID API3 SDK for Android (a vendor SDK that no
// registry serves), under the obfuscated name the app calls. It is compiled with the app, not part
// of it, and has the members the app calls (zebra/ZebraRfidReader, ZebraRfidListener): the
// exception for an operation that failed (e.g. no connection).
package com.zebra.rfid.api3;

public class av extends Exception {

	av(String message) {
		super(message);
	}

	public String b() {
		return getMessage();
	}
}
