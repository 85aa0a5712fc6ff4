// Stand-in for com.zebra.rfid.api3.bo of the Zebra RFID API3 SDK for Android (a vendor SDK that no
// registry serves), under the obfuscated name the app calls. It is compiled with the app, not part
// of it, and has the members the app calls (zebra/ZebraRfidReader, ZebraRfidListener): the listener
// of a reader's events.
package com.zebra.rfid.api3;

public interface bo {
	/** a tag was read */
	void a(bp readEvent);

	/** a status event */
	void a(bq statusEvent);
}
