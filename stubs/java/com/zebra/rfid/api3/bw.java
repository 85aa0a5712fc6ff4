// Stand-in for com.zebra.rfid.api3.bw of the Zebra RFID API3 SDK for Android (a vendor SDK that no
// registry serves), under the obfuscated name the app calls. It is compiled with the app, not part
// of it, and has the members the app calls (zebra/ZebraRfidReader, ZebraRfidListener): the kinds of
// status event.
package com.zebra.rfid.api3;

public enum bw {
	/** the handheld trigger was pressed or released (t.q.k) */
	l,
	/** a battery report (t.q.p) */
	r
}
