// Stand-in for com.zebra.rfid.api3.ap of the Zebra RFID API3 SDK for Android (a vendor SDK that no
// registry serves), under the obfuscated name the app calls. It is compiled with the app, not part
// of it, and has the members the app calls (zebra/ZebraRfidReader, ZebraRfidListener): the memory
// bank read with each tag in an inventory.
package com.zebra.rfid.api3;

public enum ap {
	/** the user bank */
	d
}
