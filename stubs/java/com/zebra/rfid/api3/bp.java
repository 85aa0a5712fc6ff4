// Stand-in for com.zebra.rfid.api3.bp of the Zebra RFID API3 SDK for Android (a vendor SDK that no
// registry serves), under the obfuscated name the app calls. It is compiled with the app, not part
// of it, and has the members the app calls (zebra/ZebraRfidReader, ZebraRfidListener): a tag read
// event.
package com.zebra.rfid.api3;

public class bp {

	private final t.o data;

	bp(t.o data) {
		this.data = data;
	}

	public t.o a() {
		return data;
	}
}
