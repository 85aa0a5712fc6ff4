// Stand-in for com.zebra.rfid.api3.m of the Zebra RFID API3 SDK for Android (a vendor SDK that no
// registry serves), under the obfuscated name the app calls. It is compiled with the app, not part
// of it, and has the members the app calls (zebra/ZebraRfidReader, ZebraRfidListener): a reader
// setting the app applies (be.h); what it selects is not known from the app, so the stand-in only
// keeps it.
package com.zebra.rfid.api3;

public enum m {
	a
}
